/*
 * Drives the album and photo gallery screens against an in-memory images table that MediaProvider
 * serves. setUp fills that table with three one-colour JPEGs written under external storage. Each
 * test builds an activity and then polls with waitFor, which advances the main looper so that
 * results from background loads get posted. It then checks adapters, row images and the colours of
 * decoded pixels. Thumbnail lookups walk the view tree for SquareImageViews whose PhotoToLoad tag
 * matches a position, and they tell placeholders from decoded bitmaps by the bitmap config. The
 * provider must be registered before insertPhoto runs, because inserts go through the content
 * resolver.
 */
package com.eltarix.pudding.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.eltarix.gallery.data.MediaFolder;
import com.eltarix.gallery.data.MediaItem;
import com.eltarix.gallery.data.PhotoToLoad;
import com.eltarix.gallery.view.KgridView;
import com.eltarix.gallery.view.SquareImageView;
import com.eltarix.pudding.GalleryAlbumActivity;
import com.eltarix.pudding.GalleryPhotoActivity;
import com.eltarix.pudding.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowMediaStore;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The gallery screens over MediaStore rows that point at real JPEG files. Robolectric has no media
 * provider, so MediaProvider below plays it: an images table that honours the "distinct" and
 * "limit" query parameters.
 */
@RunWith(RobolectricTestRunner.class)
public class GalleryScreensTest {
	/**
	 * Bucket ids are stored as TEXT in bucket_id. The photo screen tests pass CAMERA_BUCKET as the
	 * album id extra, so only the two Camera rows match.
	 */
	private static final String CAMERA_BUCKET = "1001";
	private static final String TRIP_BUCKET = "2002";

	/**
	 * Set in setUp and used for the content resolver and for building intents.
	 */
	private Context mContext;

	@Before
	public void setUp() throws Exception {
		mContext = RuntimeEnvironment.getApplication();
		// Must come before any insert so that the resolver calls in insertPhoto, and the screens'
		// later queries, reach this provider.
		Robolectric.buildContentProvider(MediaProvider.class).create(MediaStore.AUTHORITY);
		// Camera holds red taken at 1000 and blue taken at 2000. The photo screen test expects
		// blue first, that is, newest first within a bucket.
		insertPhoto("DCIM/Camera/red.jpg", CAMERA_BUCKET, "Camera", Color.RED, 1000L);
		insertPhoto("DCIM/Camera/blue.jpg", CAMERA_BUCKET, "Camera", Color.BLUE, 2000L);
		// The newest photo is in Trip, yet Camera is listed first.
		insertPhoto("Pictures/Trip/green.jpg", TRIP_BUCKET, "Trip", Color.GREEN, 3000L);
	}

	@Test
	public void albumScreenListsEachBucketWithCameraFirstAndItsThumbnail() throws Exception {
		// Robolectric's MediaStore thumbnail call cannot open a provider's file (no java.io access
		// for its decoder), so the thumbnail it answers is set here.
		final Bitmap thumbnail = Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888);
		// Every thumbnail request now returns this one instance, which is why the check below
		// compares by identity with ==.
		ShadowMediaStore.setStubBitmapForThumbnails(thumbnail);

		// setup() runs create, start, resume and visible, so the list adapter can be read straight
		// away.
		GalleryAlbumActivity activity = Robolectric.buildActivity(GalleryAlbumActivity.class).setup().get();
		final ListView albumList = (ListView) activity.findViewById(R.id.album_list);

		// Three rows fall into two distinct buckets. Each name carries its photo count: Camera has
		// 2 and Trip has 1.
		assertEquals(2, albumList.getAdapter().getCount());
		assertEquals("Camera (2)", ((MediaFolder) albumList.getAdapter().getItem(0)).getName());
		assertEquals("Trip (1)", ((MediaFolder) albumList.getAdapter().getItem(1)).getName());

		// The thumbnail is loaded in the background and then shown in the row.
		waitFor(new BooleanSupplier() {
			// True only once a row is laid out and its image view holds the very stub bitmap, not
			// a placeholder or an empty view.
			public boolean getAsBoolean() {
				return albumList.getChildCount() > 0
						&& bitmapOf((ImageView) albumList.getChildAt(0).findViewById(R.id.album_image)) == thumbnail;
			}
		});
	}

	@Test
	public void photoScreenShowsTheAlbumsPhotosWithThumbnailsDecodedFromTheirFiles() throws Exception {
		Intent intent = new Intent(mContext, GalleryPhotoActivity.class);
		// The album name and bucket id select the rows the photo screen reads.
		intent.putExtra("ALBUM_STRING_EXTRA", "Camera");
		intent.putExtra("EXTRA_SELECT_ALBUM_ID", CAMERA_BUCKET);
		GalleryPhotoActivity activity = Robolectric.buildActivity(GalleryPhotoActivity.class, intent).setup().get();
		final KgridView grid = (KgridView) activity.findViewById(R.id.picGridview);

		// The photo list is read in the background; the adapter arrives with it.
		waitFor(new BooleanSupplier() {
			public boolean getAsBoolean() {
				return grid.getAdapter() != null;
			}
		});
		// The grid wraps its adapter in a HeaderViewListAdapter, so the photo adapter is taken
		// from inside it.
		ListAdapter photoAdapter = ((HeaderViewListAdapter) grid.getAdapter()).getWrappedAdapter();
		MediaItem newest = (MediaItem) photoAdapter.getItem(0);
		// Blue was taken at 2000 and red at 1000, so blue comes first. The path doubles as the
		// failure message.
		assertTrue(newest.getPath(), newest.getPath().endsWith("blue.jpg"));
		assertTrue(((MediaItem) photoAdapter.getItem(1)).getPath().endsWith("red.jpg"));

		waitFor(new BooleanSupplier() {
			public boolean getAsBoolean() {
				return thumbnailAt(grid, 0) != null && thumbnailAt(grid, 1) != null;
			}
		});
		// Thumbnails are expected to be a third of the display width and square. For example, a
		// 480-pixel-wide display gives 160x160, cut from the 400x300 JPEG.
		int cell = activity.getWindowManager().getDefaultDisplay().getWidth() / 3;
		assertEquals(cell, thumbnailAt(grid, 0).getWidth());
		assertEquals(cell, thumbnailAt(grid, 0).getHeight());
		// assertColor samples the centre pixel, away from JPEG edge artefacts.
		assertColor(Color.BLUE, thumbnailAt(grid, 0));
		assertColor(Color.RED, thumbnailAt(grid, 1));
	}

	@Test
	public void photoScreenLeftBeforeItsPhotosLoadCloses() throws Exception {
		// The photo list is still being read when the user leaves: its background read waits here.
		ShadowPausedAsyncTask.overrideExecutor(new PausedExecutorService());
		Intent intent = new Intent(mContext, GalleryPhotoActivity.class);
		intent.putExtra("ALBUM_STRING_EXTRA", "Camera");
		intent.putExtra("EXTRA_SELECT_ALBUM_ID", CAMERA_BUCKET);
		ActivityController<GalleryPhotoActivity> controller = Robolectric.buildActivity(GalleryPhotoActivity.class, intent).setup();
		GalleryPhotoActivity activity = controller.get();
		assertNull(((KgridView) activity.findViewById(R.id.picGridview)).getAdapter());

		// Back is pressed while the read is still queued. The screen must finish and go through
		// pause, stop and destroy without the read ever completing.
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
		controller.pause().stop().destroy();
		assertTrue(activity.isDestroyed());
	}

	/** The decoded bitmap shown for photo index aPosition, or null while the placeholder shows. */
	private static Bitmap thumbnailAt(ViewGroup aGroup, int aPosition) {
		// Positions come from each view's PhotoToLoad tag rather than from child order.
		List<SquareImageView> views = new ArrayList<SquareImageView>();
		collectSquareViews(aGroup, views);
		for (SquareImageView view : views) {
			// The first view tagged with the position decides the result. If no view carries that
			// position yet, the method returns null.
			if (view.getTag() instanceof PhotoToLoad && ((PhotoToLoad) view.getTag()).mPosition == aPosition) {
				Bitmap bitmap = bitmapOf(view);
				// The gray placeholders are RGB_565; decoded thumbnails are not.
				return bitmap != null && bitmap.getConfig() != Bitmap.Config.RGB_565 ? bitmap : null;
			}
		}
		return null;
	}

	/**
	 * Depth-first walk. A SquareImageView is collected and not searched further.
	 */
	private static void collectSquareViews(ViewGroup aGroup, List<SquareImageView> aViews) {
		for (int i = 0; i < aGroup.getChildCount(); i++) {
			View child = aGroup.getChildAt(i);
			if (child instanceof SquareImageView) {
				aViews.add((SquareImageView) child);
			} else if (child instanceof ViewGroup) {
				collectSquareViews((ViewGroup) child, aViews);
			}
		}
	}

	private static Bitmap bitmapOf(ImageView aView) {
		Drawable d = aView.getDrawable();
		// Anything other than a BitmapDrawable, including no drawable at all, counts as no bitmap.
		return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
	}

	private static void assertColor(int aExpected, Bitmap aBitmap) {
		// Each channel at the centre may differ by at most 15. For example, an expected red of
		// 0xFF accepts 0xF1 through 0xFF.
		int pixel = aBitmap.getPixel(aBitmap.getWidth() / 2, aBitmap.getHeight() / 2);
		String message = Integer.toHexString(aExpected) + " vs " + Integer.toHexString(pixel);
		assertTrue(message, Math.abs(Color.red(pixel) - Color.red(aExpected)) < 16);
		assertTrue(message, Math.abs(Color.green(pixel) - Color.green(aExpected)) < 16);
		assertTrue(message, Math.abs(Color.blue(pixel) - Color.blue(aExpected)) < 16);
	}

	private static void waitFor(BooleanSupplier aCondition) throws InterruptedException {
		// Up to 100 rounds of 20 ms real sleep plus 20 ms of looper time, about 2 s of each. The
		// sleep lets worker threads run, and the idle delivers what they posted.
		for (int i = 0; i < 100 && !aCondition.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
		// The condition is checked once more after the loop, so a condition met during the final
		// round still passes.
		assertTrue("timed out", aCondition.getAsBoolean());
	}

	/** Writes a 400x300 JPEG of one colour and inserts its MediaStore row. */
	private void insertPhoto(String aPath, String aBucketId, String aBucketName, int aColor, long aDateTaken) throws Exception {
		// mkdirs creates folders such as DCIM/Camera before the file is opened, since
		// FileOutputStream does not create parent folders.
		File file = new File(Environment.getExternalStorageDirectory(), aPath);
		file.getParentFile().mkdirs();
		Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(aColor);
		FileOutputStream os = new FileOutputStream(file);
		// Quality 95 keeps the flat colours within assertColor's tolerance.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 95, os);
		os.close();

		ContentValues values = new ContentValues();
		// The DATA column holds the absolute path, which the photo screen decodes its thumbnails
		// from. _id comes from AUTOINCREMENT.
		values.put(MediaStore.Images.ImageColumns.DATA, file.getAbsolutePath());
		values.put(MediaStore.Images.ImageColumns.BUCKET_ID, aBucketId);
		values.put(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, aBucketName);
		values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, aDateTaken);
		values.put(MediaStore.Images.ImageColumns.ORIENTATION, 0);
		mContext.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
	}

	/**
	 * Answers only insert and query on a single images table. update and delete change nothing and
	 * return 0, and getType returns null.
	 */
	public static class MediaProvider extends ContentProvider {
		private SQLiteDatabase mDb;

		@Override
		public boolean onCreate() {
			// A null path gives a database with no file, so its rows live only as long as this
			// provider instance.
			mDb = SQLiteDatabase.create(null);
			// The column names match the MediaStore constants that insertPhoto fills.
			mDb.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, bucket_id TEXT,"
					+ " bucket_display_name TEXT, datetaken INTEGER, orientation INTEGER)");
			return true;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// Returns the given uri with the new row id appended. A failed insert yields -1, which
			// is appended as is.
			return ContentUris.withAppendedId(uri, mDb.insert("images", null, values));
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
			qb.setTables("images");
			// DISTINCT applies only when the distinct parameter is exactly "true"; any other value
			// or its absence means no DISTINCT.
			qb.setDistinct("true".equals(uri.getQueryParameter("distinct")));
			// The limit parameter is passed through as text, and null when it is absent, which
			// means no limit. Grouping and having are never applied.
			return qb.query(mDb, projection, selection, selectionArgs, null, null, sortOrder, uri.getQueryParameter("limit"));
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
			return 0;
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			return 0;
		}
	}
}
