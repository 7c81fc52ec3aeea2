/*
 * Checks the native image code through EditPhotoActivity, MultiLayoutEditorActivity and
 * ImageFilterActivity, and also through direct ImageProcLib calls, with native graphics so that
 * decoded pixels are real. Each test paints colour blocks into a bitmap and saves it to the image
 * cache directory. It then drives a screen or the library, decodes the output and checks its size
 * and the colour at chosen pixels. Work that needs a real surface is done by hand: editor fields
 * are set by reflection, or the GL view's callbacks are called directly. waitFor runs the main
 * looper until a worker thread's result lands, failing after 20 seconds.
 */
package com.eltarix.pudding.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.ViewGroup;

import com.eltarix.pudding.EditPhotoActivity;
import com.eltarix.pudding.ImageFilterActivity;
import com.eltarix.pudding.MoodInputAcitivity;
import com.eltarix.pudding.MultiLayoutEditorActivity;
import com.eltarix.pudding.PuddingSettings;
import com.eltarix.pudding.R;
import com.eltarix.pudding.data.SelectImageData;
import com.eltarix.pudding.filter.GLFILTERView;
import com.eltarix.pudding.view.ImageEditorView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

/**
 * The native library (libpudingsns, built into target/native) as the screens use it: the photo
 * crop of the editor and the collage of the filter screen, on real JPEG and PNG files.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageProcLibTest {

	/**
	 * The image cache directory, created in setUp. All test inputs and the direct-call outputs are
	 * written here.
	 */
	private File dir;

	@Before
	public void setUp() {
		dir = new File(PuddingSettings.getImageCacheDir());
		dir.mkdirs();
	}

	@Test
	public void editorCropsTheTurnedZoomedPhotoTo1280Square() throws Exception {
		// 1600x1200: left half red, right half blue, a green band along the top.
		Bitmap photo = Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(photo);
		c.drawColor(Color.RED);
		fill(c, 800, 0, 1600, 1200, Color.BLUE);
		fill(c, 0, 0, 1600, 300, Color.GREEN);
		String path = save(photo, "photo.jpg", Bitmap.CompressFormat.JPEG);

		Intent intent = new Intent().putExtra(EditPhotoActivity.EXTRA_EDIT_PHOTO_PATH, path)
				.putExtra(EditPhotoActivity.EXTRA_SINGLE_PHOTO, true);
		EditPhotoActivity activity = Robolectric.buildActivity(EditPhotoActivity.class, intent).setup().get();

		// What the editor's draw thread (it needs a real surface) leaves when the photo is turned
		// 90 degrees and zoomed 2x: in crop frame units it is shown 1920x2560 and the crop square
		// starts at (320, 640).
		ImageEditorView editor = ReflectionHelpers.getField(activity, "editView");
		// frame converts crop-frame units, where the crop is 1280 across, into screen pixels. On a
		// 480-wide device, frame is 1280/480 ≈ 2.667, so the 1920x2560 image becomes 720x960 on
		// screen and the crop origin becomes (120, 240).
		float frame = 1280f / PuddingSettings.getDeviceWidth();
		// Set directly because the draw thread that would set it never runs here. Math.ceil above
		// rounds the image size up rather than down.
		ReflectionHelpers.setField(editor, "mAngle", 90);
		editor.setImageSize((int) Math.ceil(1920 / frame), (int) Math.ceil(2560 / frame));
		ReflectionHelpers.setField(editor, "crop_position_x", 320 / frame);
		ReflectionHelpers.setField(editor, "crop_position_y", 640 / frame);

		// The click starts the crop on a worker thread, and the screen finishes once the result is
		// saved, hence the wait on isFinishing.
		activity.findViewById(R.id.btn_layout_save).performClick();
		waitFor(activity::isFinishing);

		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		Bitmap crop = BitmapFactory.decodeFile(shadowOf(activity).getResultIntent().getStringExtra("EXTRA_IMAGE_PATH"));
		// Turned, the photo is 1200x1600 and shown 1920 wide, a factor of 1.6. So the 1280 square
		// at (320, 640) covers 800x800 source pixels, from (200, 400) to (1000, 1200), scaled up
		// to 1280.
		assertEquals(1280, crop.getWidth());
		assertEquals(1280, crop.getHeight());
		// The photo's 800x800 middle turned clockwise: its left half on top, the top band right.
		assertColor(Color.RED, crop.getPixel(400, 300));
		assertColor(Color.BLUE, crop.getPixel(400, 1000));
		assertColor(Color.GREEN, crop.getPixel(1250, 300));
	}

	@Test
	public void editorCropOfAPortraitPhotoIsWhatTheCropSquareShowed() throws Exception {
		// 1200x1600: left half red, right half blue.
		Bitmap photo = Bitmap.createBitmap(1200, 1600, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.RED);
		fill(new Canvas(photo), 600, 0, 1200, 1600, Color.BLUE);
		Intent intent = new Intent().putExtra(EditPhotoActivity.EXTRA_EDIT_PHOTO_PATH, save(photo, "portrait.jpg", Bitmap.CompressFormat.JPEG))
				.putExtra(EditPhotoActivity.EXTRA_SINGLE_PHOTO, true);
		EditPhotoActivity activity = Robolectric.buildActivity(EditPhotoActivity.class, intent).setup().get();

		// The editor's draw thread draws on a bitmap: Robolectric's surface gives no canvas.
		ImageEditorView editor = ReflectionHelpers.getField(activity, "editView");
		// The draw thread paints into this editor-sized bitmap, which the assertions read
		// afterwards.
		Bitmap screen = Bitmap.createBitmap(editor.getWidth(), editor.getHeight(), Bitmap.Config.ARGB_8888);
		// lockCanvas hands out a fresh Canvas on the same bitmap each time, so every frame lands
		// in screen.
		SurfaceHolder surface = new ShadowSurfaceView.FakeSurfaceHolder() {
			@Override
			public Canvas lockCanvas(Rect dirty) {
				return new Canvas(screen);
			}
		};
		// Replaced before surfaceCreated, so the draw thread locks this holder.
		ReflectionHelpers.setField(editor, "mHolder", surface);
		editor.surfaceCreated(surface);
		// A nonzero image width shows the editor has loaded the photo, so the save below has
		// something to crop.
		waitFor(() -> editor.getImageWidth() > 0);

		activity.findViewById(R.id.btn_layout_save).performClick();
		waitFor(activity::isFinishing);
		editor.surfaceDestroyed(surface);

		// The editor fills the screen, so the white square drawn behind the photo, centred on the device
		// height, stands on the rows the crop takes, the middle of the editor's surface.
		int top = (editor.getHeight() - editor.getWidth()) / 2;
		assertColor(Color.WHITE, screen.getPixel(2, top + 2));
		assertColor(Color.WHITE, screen.getPixel(2, top + editor.getWidth() - 3));
		assertEquals(0, Color.alpha(screen.getPixel(2, top - 3)));

		// The square showed the photo whole, centred, with white an eighth of its width either side.
		Bitmap crop = BitmapFactory.decodeFile(shadowOf(activity).getResultIntent().getStringExtra("EXTRA_IMAGE_PATH"));
		// The 1200x1600 photo fitted to 1280 high is scaled by 0.8 to 960x1280. That leaves (1280
		// - 960) / 2 = 160 white columns on each side. So x=60 and x=1220 are white, x 160–640 is
		// red and x 640–1120 is blue.
		assertColor(Color.WHITE, crop.getPixel(60, 640));
		assertColor(Color.RED, crop.getPixel(400, 640));
		assertColor(Color.BLUE, crop.getPixel(880, 640));
		assertColor(Color.WHITE, crop.getPixel(1220, 640));
	}

	@Test
	public void filterScreenComposesPickedPhotosAndSavesTheCollageForTheComposeScreen() throws Exception {
		ArrayList<SelectImageData> picked = new ArrayList<SelectImageData>();
		int[] colors = { Color.RED, Color.GREEN, Color.BLUE };
		for (int i = 0; i < colors.length; i++) {
			Bitmap photo = Bitmap.createBitmap(900, 600, Bitmap.Config.ARGB_8888);
			photo.eraseColor(colors[i]);
			// Three 900x600 JPEGs, red, green and blue, in pick order.
			picked.add(new SelectImageData(0, save(photo, "pick" + i + ".jpg", Bitmap.CompressFormat.JPEG)));
		}

		// The layout editor fills in each photo's cell and placement, then opens the filter screen.
		Intent editorIntent = new Intent().putParcelableArrayListExtra("EXTRA_SELECT_PICK_LIST", picked);
		// visible() attaches the window, so the editor's views are laid out before the cells are
		// read.
		MultiLayoutEditorActivity editor = Robolectric.buildActivity(MultiLayoutEditorActivity.class, editorIntent)
				.setup().visible().get();
		// Drains work the editor posted during setup before the complete tap.
		shadowOf(Looper.getMainLooper()).idle();
		editor.findViewById(R.id.tv_layoutEditComplete).performClick();
		// The filter screen is not started. Its intent is taken and replayed by
		// saveOnFilterScreen.
		Intent filterIntent = shadowOf(editor).getNextStartedActivity();

		Bitmap upload = saveOnFilterScreen(filterIntent);
		// Layout 1 for three photos: one across the top, the third below left, the second below
		// right, white between the cells.
		assertColor(Color.RED, upload.getPixel(320, 100));
		assertColor(Color.BLUE, upload.getPixel(200, 430));
		assertColor(Color.GREEN, upload.getPixel(540, 430));
		assertColor(Color.WHITE, upload.getPixel(320, 217));
	}

	@Test
	public void filterScreenCropsTheEditedPhotoAndSavesItForTheComposeScreen() throws Exception {
		Bitmap photo = Bitmap.createBitmap(800, 800, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.RED);
		fill(new Canvas(photo), 400, 0, 800, 800, Color.BLUE);

		// EditPhotoActivity's hand-over for the photo shown whole in the crop square, turned 180.
		Intent filterIntent = new Intent().putExtra("EXTRA_SELECTION_TYPE", "DEVICE_CAPTURE")
				.putExtra("EXTRA_IMAGE_PATH", save(photo, "edited.jpg", Bitmap.CompressFormat.JPEG))
				.putExtra("EXTRA_IMAGE_ANGLE", 180)
				.putExtra("EXTRA_IMAGE_WIDTH", 1280).putExtra("EXTRA_IMAGE_HEIGHT", 1280);
		// The hand-over comes straight from this intent, with the turn of 180 and a 1280x1280
		// size.
		Bitmap upload = saveOnFilterScreen(filterIntent);

		// Turned 180, the red-left, blue-right photo comes out with blue on the left and red on
		// the right of the 640 upload.
		assertColor(Color.BLUE, upload.getPixel(100, 320));
		assertColor(Color.RED, upload.getPixel(540, 320));
	}

	@Test
	public void cropOfAPngLaysItsTransparentPartOnWhite() throws Exception {
		// A new ARGB_8888 bitmap is fully transparent. Only the left half is painted, and the PNG
		// keeps the right half's alpha.
		Bitmap photo = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
		fill(new Canvas(photo), 0, 0, 200, 400, Color.BLUE);
		String path = save(photo, "shot.png", Bitmap.CompressFormat.PNG);
		String result = new File(dir, "crop.jpg").getPath();

		// The 400x400 PNG fills the 1280 output. Its blue half covers x below 640, and the
		// transparent half must come out white, as checked at x=1000.
		ImageProcLib.makeCropImage(path, 0, 1280, 1280, 1280, 1280, 0, 0, result);

		Bitmap crop = BitmapFactory.decodeFile(result);
		assertColor(Color.BLUE, crop.getPixel(300, 640));
		assertColor(Color.WHITE, crop.getPixel(1000, 640));
	}

	@Test
	public void aPhotoThatDidNotDecodeLeavesItsCellWhite() throws Exception {
		// ImageFilterActivity pushes an empty array for such a photo; the next one keeps its cell.
		ImageProcLib.initLayoutImage(2, 3, 1280, 1280, 720);
		ImageProcLib.pushLayoutImageArray(new int[0], 0, 0, 0, 223, 456, 0, 0, 0, 0);
		int[] red = new int[300 * 600];
		Arrays.fill(red, Color.RED);
		// Only this second push carries pixels: 300x600 of solid red.
		ImageProcLib.pushLayoutImageArray(red, 0, 228, 456, 223, 456, 0, 0, 300, 600);
		ImageProcLib.glPushImage();
		ImageProcLib.glSetAngle(0);
		String savePath = new File(dir, "layout.jpg").getPath();

		// glSaveImage must report success for a 640x640 output.
		assertTrue(ImageProcLib.glSaveImage(savePath, 640, 640));

		Bitmap saved = BitmapFactory.decodeFile(savePath);
		// In the 640 output, the left cell's middle stays white and the right cell's middle is
		// red.
		assertColor(Color.WHITE, saved.getPixel(150, 320));
		assertColor(Color.RED, saved.getPixel(480, 320));
	}

	/**
	 * Opens the filter screen, makes its GL thread's calls (they need a real surface), saves and
	 * returns the image handed to the compose screen, after checking the 1280 image kept.
	 */
	private static Bitmap saveOnFilterScreen(Intent filterIntent) throws Exception {
		// setup() starts the screen's crop, and the wait on isCropComplete below holds the GL
		// calls until that field turns true.
		ImageFilterActivity activity = Robolectric.buildActivity(ImageFilterActivity.class, filterIntent).setup().get();
		GLFILTERView view = (GLFILTERView) ((ViewGroup) activity.findViewById(R.id.gl_frame)).getChildAt(0);
		waitFor(() -> ReflectionHelpers.<Boolean>getField(activity, "isCropComplete"));
		// Called here in renderer order — created, changed, then one frame — with no GL object and
		// a 480x480 surface size.
		view.onSurfaceCreated(null, null);
		view.onSurfaceChanged(null, 480, 480);
		view.onDrawFrame(null);

		// The click sets a save path, and the frame drawn after that writes the images. The idle
		// then delivers the compose screen's start.
		activity.findViewById(R.id.btn_layout_save).performClick();
		waitFor(() -> view.getSaveImagePath() != null);
		view.onDrawFrame(null);
		shadowOf(Looper.getMainLooper()).idle();

		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(MoodInputAcitivity.class.getName(), next.getComponent().getClassName());
		// The compose screen gets the 640 upload copy; the 1280 image is kept in PUDDINGTO_DIR.
		Bitmap kept = BitmapFactory.decodeFile(new File(PuddingSettings.PUDDINGTO_DIR,
				new File(view.getSaveImagePath()).getName()).getPath());
		assertEquals(1280, kept.getWidth());
		assertEquals(1280, kept.getHeight());
		Bitmap upload = BitmapFactory.decodeFile(next.getStringExtra("EXTRA_IMAGE_PATH"));
		assertEquals(640, upload.getWidth());
		return upload;
	}

	private static void fill(Canvas c, int left, int top, int right, int bottom, int color) {
		// A new Paint fills by default, so the rectangle is solid. right and bottom are exclusive.
		Paint p = new Paint();
		p.setColor(color);
		c.drawRect(left, top, right, bottom, p);
	}

	private String save(Bitmap bitmap, String name, Bitmap.CompressFormat format) throws Exception {
		File f = new File(dir, name);
		FileOutputStream out = new FileOutputStream(f);
		// Quality 95 applies to JPEG only; PNG compression is lossless and ignores it. The
		// returned path is used as an intent extra or a library argument.
		bitmap.compress(format, 95, out);
		out.close();
		return f.getPath();
	}

	private static void assertColor(int expected, int actual) {
		// Sums the absolute differences of the red, green and blue channels; alpha is ignored. For
		// example, expected 0xFF0000 against 0xF00808 gives 15 + 8 + 8 = 31, which passes.
		int d = Math.abs(Color.red(expected) - Color.red(actual)) + Math.abs(Color.green(expected) - Color.green(actual))
				+ Math.abs(Color.blue(expected) - Color.blue(actual));
		assertTrue(String.format("expected %08x, got %08x", expected, actual), d < 60);
	}

	/** Runs the main looper until a worker thread's result has arrived there. */
	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// A 20-second deadline. A condition that is already true returns without sleeping.
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
			// The idle delivers whatever worker threads posted during the sleep.
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
