/*
 * Writes a small JPEG tagged with a camera model and a 90-degree orientation.
 * ExifUtils.addEXIFInfo then copies tags from it, along with a GPS location, into a second
 * untagged JPEG, and the test reads the result back. It checks that the model survives, that the
 * orientation is reset to normal, and that getEXIFInfo returns the coordinates within 1e-5
 * degrees.
 */
package com.eltarix.pudding.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.location.Location;
import android.media.ExifInterface;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The EXIF the filter and caption screens write into the image they upload.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // real JPEG files
public class UploadExifTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void uploadImageGetsTheOriginalsCameraTagsUprightAndThePlace() throws Exception {
		File original = jpeg("original.jpg");
		ExifInterface orgExif = new ExifInterface(original.getPath());
		orgExif.setAttribute(ExifInterface.TAG_MODEL, "SHW-M250S");
		orgExif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
		orgExif.saveAttributes();

		File upload = jpeg("upload.jpg");
		// A freshly compressed bitmap has no GPS tags, so getEXIFInfo gives null; this shows that
		// the location read later came from addEXIFInfo.
		assertNull(ExifUtils.getEXIFInfo(upload.getPath()));

		Location place = new Location("gps");
		// A southern, eastern point, so a negative latitude and a positive longitude must both
		// survive EXIF's unsigned value plus N/S and E/W reference form.
		place.setLatitude(-33.8568);
		place.setLongitude(151.2153);
		ExifUtils.addEXIFInfo(RuntimeEnvironment.getApplication(), new ExifInterface(original.getPath()),
				upload.getPath(), place, false);

		ExifInterface written = new ExifInterface(upload.getPath());
		assertEquals("SHW-M250S", written.getAttribute(ExifInterface.TAG_MODEL));
		// the saved image is already drawn upright
		assertEquals(ExifInterface.ORIENTATION_NORMAL, written.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0));
		Location read = ExifUtils.getEXIFInfo(upload.getPath());
		assertEquals(-33.8568, read.getLatitude(), 1e-5);
		assertEquals(151.2153, read.getLongitude(), 1e-5);
	}

	private File jpeg(String name) throws Exception {
		File f = tmp.newFile(name);
		// An 8x8 ARGB bitmap compressed at quality 90 gives a real JPEG file that ExifInterface
		// can read and write.
		Bitmap b = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		FileOutputStream out = new FileOutputStream(f);
		b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		return f;
	}
}
