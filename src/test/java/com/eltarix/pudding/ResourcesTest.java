/*
 * Checks, with no server, that resources load in the forms the app relies on. The loading
 * background must come out as an AnimationDrawable, and the emotion images and three placeholder
 * images must decode to non-null bitmaps. Every layout in R.layout must inflate, and the three
 * option menus must carry the item ids the code handles. Each check fails on the first resource
 * that does not match.
 */
package com.eltarix.pudding;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.view.Menu;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.PopupMenu;

/**
 * The resource forms the code relies on: every layout and menu inflates, casts, lookups by name
 * and bitmap decoding.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // real decoding: an XML drawable decodes to null
public class ResourcesTest {

	/**
	 * The application context is enough for views and resource lookups; only the layout test needs
	 * a real Activity.
	 */
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void loadingAnimationBackgroundIsAnAnimationDrawable() {
		// UserCommentListAdapter and FindFriendsImprovementAdapter cast the background to this.
		View v = new View(context);
		v.setBackgroundResource(R.anim.loadinganimation);
		assertTrue(v.getBackground() instanceof AnimationDrawable);
	}

	@Test
	public void drawablesDecodedAsBitmapsDecode() {
		Resources res = context.getResources();
		// TopTitleMenu looks the emotion image up by name and decodes it without a check.
		for (int code = 1; code <= 15; code++) {
			// Codes below 10 are zero-padded to two digits: code 5 gives vi_feel02_05, and code 12
			// gives vi_feel02_12.
			String name = code < 10 ? "vi_feel02_0" + code : "vi_feel02_" + code;
			// The name is passed as the assertion message, so a failure names the image that did
			// not decode.
			int id = res.getIdentifier(name, "drawable", context.getPackageName());
			assertNotNull(name, BitmapFactory.decodeResource(res, id));
		}
		assertNotNull(BitmapFactory.decodeResource(res, R.drawable.profile_default_img));
		assertNotNull(BitmapFactory.decodeResource(res, R.drawable.photo_noimage_default));
		assertNotNull(BitmapFactory.decodeResource(res, R.drawable.music_artist_profile));
	}

	@Test
	public void everyLayoutAndMenuInflatesWithTheIdsTheCodeHandles() throws Exception {
		// The built activity supplies the theme that attributes in the layouts resolve against.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		FrameLayout parent = new FrameLayout(activity);
		// Reflection visits every field of R.layout, so a newly added layout is checked without
		// any change here.
		for (Field layout : R.layout.class.getFields()) {
			try {
				// Passing the parent with attachToRoot false lets layout params resolve without
				// adding each inflated view.
				LayoutInflater.from(activity).inflate(layout.getInt(null), parent, false);
			} catch (RuntimeException e) {
				// Wrapping the error puts the failing layout's name in the message.
				throw new AssertionError("layout " + layout.getName(), e);
			}
		}
		// PopupMenu supplies a working Menu; all three files are inflated into it, so one loop
		// checks every id.
		Menu menu = new PopupMenu(activity, new View(activity)).getMenu();
		activity.getMenuInflater().inflate(R.menu.camera_option, menu);
		activity.getMenuInflater().inflate(R.menu.profile_option, menu);
		activity.getMenuInflater().inflate(R.menu.profile_cancel_option, menu);
		for (int id : new int[] { R.id.contextmenu_camera, R.id.contextmenu_album, R.id.contextmenu_profile_report,
				R.id.contextmenu_profile_block, R.id.contextmenu_profile_block_cancel }) {
			assertNotNull(menu.findItem(id));
		}
	}
}
