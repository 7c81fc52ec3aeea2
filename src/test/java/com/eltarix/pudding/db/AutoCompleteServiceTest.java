/*
 * Exercises AutoCompleteService on the application context. Each insertAtFromFile call replaces
 * the stored @ list, getAtList returns the newest first, and deleteOldAt keeps only the 1000
 * newest.
 */
package com.eltarix.pudding.db;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AutoCompleteServiceTest {

	@Test
	public void atListIsReplacedFromFileNewestFirstAndTrimmedTo1000() throws Exception {
		AutoCompleteService service = new AutoCompleteService(RuntimeEnvironment.getApplication());
		service.insertAtFromFile(Arrays.asList("old"));
		// The second insert replaces the list rather than adding to it: "old" is gone, and the
		// later name comes first.
		service.insertAtFromFile(Arrays.asList("amy", "bob"));
		assertEquals(Arrays.asList("bob", "amy"), service.getAtList());

		List<String> many = new ArrayList<String>();
		for (int i = 0; i < 1200; i++) many.add("user" + i);
		service.insertAtFromFile(many);
		service.deleteOldAt();
		List<String> kept = service.getAtList();
		assertEquals(1000, kept.size());
		assertEquals("user1199", kept.get(0));
		// With 1200 names newest first, indexes 0 to 999 hold user1199 down to user200, so user0
		// to user199 were dropped.
		assertEquals("user200", kept.get(999));
	}
}
