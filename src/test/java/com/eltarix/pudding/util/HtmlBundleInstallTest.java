/*
 * Checks under Robolectric that htmlAndImageFileCopy unpacks the bundled HTML zip into the
 * directory getCurrentHtmlSroageDir names, then deletes the copied zip.
 */
package com.eltarix.pudding.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.eltarix.pudding.PuddingPreference;
import com.eltarix.pudding.PuddingSettings;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * First start: the HTML pages shipped as assets/HTMLFiles.zip are unpacked where the web screens
 * load them from.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class HtmlBundleInstallTest {

	@Test
	public void htmlZipFromAssetsIsUnpackedForTheWebScreens() {
		Context context = RuntimeEnvironment.getApplication();
		// Both getInstance calls come first, so the static PuddingSettings calls below run with
		// the singletons already built for this context.
		PuddingPreference.getInstance(context);
		PuddingSettings.getInstance(context);

		PuddingSettings.htmlAndImageFileCopy(context);

		// LoginNativeActivity loads getCurrentHtmlSroageDir() + "/logIn.html"
		String htmlDir = PuddingSettings.getCurrentHtmlSroageDir().substring("file://".length());
		assertTrue(new File(htmlDir, "logIn.html").isFile());
		// the copied zip itself is removed after unpacking
		assertFalse(new File(PuddingSettings.CACHE_ROOT_DIR + "/puddingTo/" + PuddingSettings.HTML_ZIP_FILE_NAME).exists());
	}
}
