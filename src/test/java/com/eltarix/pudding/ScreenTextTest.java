/*
 * Renders real screens with native graphics and judges them by drawn pixels, using luminance
 * ratios of at least 4.5 for text and 3 for controls without text. assertInEachState runs a check,
 * presses the control, runs the check again, and requires the pressed colour to differ.
 * assertReadable and assertStandsOut are the checks it runs; both draw into ARGB bitmaps and
 * return a colour. The other tests read texts from inflated views, toasts and an empty feed, and
 * compare the collage workspace with RectImageViewFactory's scaled size.
 */
package com.eltarix.pudding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltarix.pudding.api.ProfileSettingApi;

import com.eltarix.pudding.stub.PuddingServer;
import com.eltarix.pudding.view.RectImageViewFactory;
import com.eltarix.pudding.view.TopTitleMenu;

import java.util.HashSet;
import java.util.Set;
import java.util.function.ToIntFunction;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * What the screens show, drawn as the device draws them: readable text on the placeholder
 * backgrounds, controls without text that stand out from what is behind them, the texts where the
 * code shows them, and the collage workspace's size.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreenTextTest {
	private PuddingServer server;

	@Before
	public void setUp() throws Exception {
		server = AppTests.startApp();
	}

	@After
	public void tearDown() throws Exception {
		AppTests.stopApp(server);
	}

	@Test
	public void startComposeAndCommentTextReadsOnItsBackground() throws Exception {
		Activity start = Robolectric.buildActivity(AppStartActivity.class).setup().get();
		// The start buttons may be missing right after setup, so the loop polls up to 100 times at
		// 100 ms (ten seconds), idling the main looper so that posted work runs.
		for (int i = 0; i < 100 && start.findViewById(R.id.btn_first) == null; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Checked both plain and pressed; the pressed background must give a different colour
		// while the text stays readable.
		assertInEachState(start.findViewById(R.id.btn_first), ScreenTextTest::assertReadable);
		assertInEachState(start.findViewById(R.id.btn_login), ScreenTextTest::assertReadable);

		AppTests.signUp("amy");
		// A text field is never pressed, so only its plain state is checked.
		assertReadable(Robolectric.buildActivity(InputActivity.class).setup().get().findViewById(R.id.txt_content));
		Activity mood = Robolectric.buildActivity(MoodInputAcitivity.class).setup().get();
		assertInEachState(mood.findViewById(R.id.btn_topRightAction), ScreenTextTest::assertReadable);
		Activity comment = Robolectric.buildActivity(CommentActivity.class).setup().get();
		assertReadable(comment.findViewById(R.id.et_commentInput));
		assertInEachState(comment.findViewById(R.id.btn_commentVerify), ScreenTextTest::assertReadable);
	}

	@Test
	@Config(qualifiers = "w360dp-h640dp-xhdpi")
	public void imageOnlyControlsStandOutFromTheirBarsInEachState() throws Exception {
		AppTests.signUp("amy");
		// Links all four sites, so the share toggles on the compose screen start in the on state.
		for (String site : new String[] {"FB", "TW", "TB", "FK"})
			ProfileSettingApi.connectSns(site, "id-" + site, "Amy", "secret", "token");
		Activity profile = Robolectric.buildActivity(ProfileMainActivity.class).setup().get();
		View settings = profile.findViewById(R.id.btn_topRightAction); // own profile: no text, an image
		// Waits for the settings image to be set, after the profile reply has arrived.
		AppTests.waitUntil(() -> shadowOf(settings.getBackground()).getCreatedFromResId() == R.drawable.btn_topsetting);
		assertInEachState(settings, ScreenTextTest::assertStandsOut);
		assertInEachState(profile.findViewById(R.id.btn_photoGraphy), ScreenTextTest::assertStandsOut);

		// Compose screen with all four sites linked: each share toggle starts on; a click turns it off.
		Activity compose = Robolectric.buildActivity(MoodInputAcitivity.class).setup().get();
		Set<Integer> colours = new HashSet<Integer>();
		for (int id : new int[] {R.id.bt_facebook, R.id.bt_twitter, R.id.bt_tumblr, R.id.bt_flicker}) {
			ImageView share = (ImageView) compose.findViewById(id);
			// Waits until the drawable is stateful; otherwise pressing would not change its colour
			// and assertInEachState would fail.
			AppTests.waitUntil(() -> share.getDrawable().isStateful());
			int on = assertInEachState(share, ScreenTextTest::assertStandsOut);
			share.performClick();
			// add returns false on a repeated colour, so the test fails if a toggle looks the same
			// on and off, or if two sites share a colour.
			assertTrue("on and off of each site, apart from the other sites'", colours.add(on) && colours.add(assertStandsOut(share)));
		}
	}

	@Test
	public void textsSayWhatHappened() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		TopTitleMenu title = (TopTitleMenu) LayoutInflater.from(activity).inflate(R.layout.top_title_menu, null);
		title.createMenu("ProfileMainActivity", "amy", 2); // ProfileMainActivity after a follow succeeds
		assertEquals("Following", ((TextView) title.findViewById(R.id.btn_topRightAction)).getText().toString());
		ViewGroup header = (ViewGroup) LayoutInflater.from(activity).inflate(R.layout.follow_agree_header, null);
		// The first child of the header's first child is the text view that holds the request
		// sentence.
		assertEquals("This user wants to follow you.", ((TextView) ((ViewGroup) header.getChildAt(0)).getChildAt(0)).getText().toString());

		Activity search = Robolectric.buildActivity(TagArtistSearchAcitivity.class).setup().get();
		((EditText) search.findViewById(R.id.et_searchTag)).setText(new String(new char[TagArtistSearchAcitivity.MAX_SEARCH_LENGTH]).replace('\0', 'a'));
		// The toast text is also the assertion message, so a failure shows what actually appeared.
		assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("" + TagArtistSearchAcitivity.MAX_SEARCH_LENGTH));

		AppTests.signUp("amy");
		// Nobody has posted, so the feed for emotion code 5 is empty.
		Intent feed = new Intent().putExtra("FROM", TimeLineSideActivity.ACTION_FROM_EMOTION).putExtra("EMOTION_CODE", "5");
		Activity emotion = Robolectric.buildActivity(TimeLineSideActivity.class, feed).setup().get();
		TextView none = (TextView) emotion.findViewById(R.id.tv_photoResultNone);
		// Polls for up to ten seconds, as on the start screen, until the empty-result text is
		// visible.
		for (int i = 0; i < 100 && none.getVisibility() != View.VISIBLE; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("No photos yet.", none.getText().toString());
	}

	@Test
	@Config(qualifiers = "w360dp-h640dp-xhdpi")
	public void collageWorkspaceHoldsTheCellsLaidOutOnIts456Base() {
		Activity editor = Robolectric.buildActivity(MultiLayoutEditorActivity.class).setup().get();
		ViewGroup.LayoutParams workspace = editor.findViewById(R.id.igv_layoutEditorWorkspace).getLayoutParams();
		// Width and height must both equal the scaled value, so the workspace is square.
		int cells = RectImageViewFactory.getAdjustPixelFromScreen(editor, 456); // 684 px at 720 px wide
		assertEquals(cells, workspace.width);
		assertEquals(cells, workspace.height);
	}

	/** check's colour as drawn, then pressed; a pressed control looks apart from the plain one. Returns the plain colour. */
	private static int assertInEachState(View control, ToIntFunction<View> check) {
		int plain = check.applyAsInt(control);
		// Pressing changes the drawable state, and the check is run again to read the new colour.
		control.setPressed(true);
		assertNotEquals(plain, check.applyAsInt(control));
		// The control is released so that later clicks and checks see its plain state.
		control.setPressed(false);
		return plain;
	}

	/** Draws the window with the control and without it and compares the two at its centre: 3:1 at least; returns its colour. */
	private static int assertStandsOut(View control) {
		int[] at = new int[2];
		control.getLocationInWindow(at);
		// The window coordinates of the centre are the control's offset plus half its size: a
		// 48-pixel control at (100, 40) is sampled at (124, 64).
		int drawn = pixel(control.getRootView(), at[0] + control.getWidth() / 2, at[1] + control.getHeight() / 2);
		// INVISIBLE keeps the layout in place, unlike GONE, so the second sample reads what lies
		// behind at the same pixel.
		control.setVisibility(View.INVISIBLE);
		int behind = pixel(control.getRootView(), at[0] + control.getWidth() / 2, at[1] + control.getHeight() / 2);
		control.setVisibility(View.VISIBLE);
		// The ratio divides the lighter luminance by the darker, each plus 0.05: white against
		// black gives 1.05 / 0.05 = 21, and equal colours give 1.
		double a = Color.luminance(drawn) + 0.05, b = Color.luminance(behind) + 0.05;
		assertTrue(control.getResources().getResourceEntryName(control.getId()) + " contrast " + Math.max(a, b) / Math.min(a, b),
				Math.max(a, b) / Math.min(a, b) >= 3);
		return drawn;
	}

	private static int pixel(View root, int x, int y) {
		// A fresh bitmap the size of the root view is drawn on every call, so each sample reflects
		// the current visibility.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		return bitmap.getPixel(x, y);
	}

	/** Draws the view and compares its background (a corner) with its most distinct pixel, the text; returns the background. */
	private static int assertReadable(View view) {
		((TextView) view).setCursorVisible(false);
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		// Pixel (1, 1), just inside the corner, is taken as the background; this assumes the text
		// does not reach the corner.
		int back = bitmap.getPixel(1, 1);
		double contrast = 1;
		// Every pixel is compared with the background and the highest ratio is kept; starting at 1
		// means a view with no text scores 1 and fails.
		for (int x = 0; x < bitmap.getWidth(); x++)
			for (int y = 0; y < bitmap.getHeight(); y++) {
				double a = Color.luminance(back) + 0.05, b = Color.luminance(bitmap.getPixel(x, y)) + 0.05;
				contrast = Math.max(contrast, Math.max(a, b) / Math.min(a, b));
			}
		assertTrue(view.getResources().getResourceEntryName(view.getId()) + " contrast " + contrast, contrast >= 4.5);
		return back;
	}
}
