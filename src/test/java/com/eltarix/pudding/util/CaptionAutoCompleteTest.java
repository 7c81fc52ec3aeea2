/*
 * Builds the compose screens' caption box by hand (a MultiAutoCompleteTextView with an
 * AutoCompleteTokenizer and an AutoCompleteArrayAdapter holding an @ list and a # list). It types
 * into the box and checks which list the tokenizer selects and what the adapter filters to. The
 * tokenizer is shared by the view and the adapter, so its current mode, read after filtering,
 * shows which list was used. Picking a suggestion is replayed by replacing the token around the
 * cursor.
 */
package com.eltarix.pudding.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.text.Editable;
import android.widget.MultiAutoCompleteTextView;

import com.eltarix.pudding.adapter.AutoCompleteArrayAdapter;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The caption box as the compose screens wire it: a MultiAutoCompleteTextView with the
 * AutoCompleteTokenizer and an AutoCompleteArrayAdapter holding the @ and # lists.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CaptionAutoCompleteTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void typingAHashTagOffersMatchingTagsAndPickingOneReplacesTheWord() throws Exception {
		MultiAutoCompleteTextView caption = new MultiAutoCompleteTextView(context);
		AutoCompleteTokenizer tokenizer = new AutoCompleteTokenizer();
		AutoCompleteArrayAdapter adapter = new AutoCompleteArrayAdapter(context,
				android.R.layout.simple_dropdown_item_1line, tokenizer,
				new ArrayList<String>(Arrays.asList("kim", "carl")),
				new ArrayList<String>(Arrays.asList("cafe", "seoul", "Late Cappuccino")));
		caption.setAdapter(adapter);
		caption.setTokenizer(tokenizer);

		// typed into the box, the text change starts the widget's own filtering
		caption.append("sunny @kim #ca");
		waitForFilter();

		assertEquals(AutoCompleteArrayAdapter.AUTO_HASH_MODE, tokenizer.getCurrentAutoMode());
		// "#ca" keeps "cafe" and "Late Cappuccino" but drops "seoul", so matching ignores case and
		// is not limited to the start of the whole entry.
		assertEquals(Arrays.asList("cafe", "Late Cappuccino"), Arrays.asList(adapter.getItem(0), adapter.getItem(1)));
		assertEquals(2, adapter.getCount());

		// what the screens' OnListItemClickListener does with the picked row
		Editable editable = caption.getText();
		int start = tokenizer.findTokenStart(editable, caption.getSelectionEnd());
		int end = tokenizer.findTokenEnd(editable, caption.getSelectionEnd());
		// The token bounds around the cursor cover "ca" after the '#', so the word becomes "#cafe
		// " and keeps its '#'.
		editable.replace(start, end, adapter.getItem(0) + " ");
		assertEquals("sunny @kim #cafe ", caption.getText().toString());

		// back on a mention the @ list is offered again
		caption.append("@k");
		waitForFilter();
		// After an '@' the tokenizer switches back to the @ list.
		assertEquals(AutoCompleteArrayAdapter.AUTO_AT_MODE, tokenizer.getCurrentAutoMode());
		caption.append("i");
		waitForFilter();
		// "@ki" leaves only "kim"; "carl" is dropped.
		assertEquals(1, adapter.getCount());
		assertEquals("kim", adapter.getItem(0));
	}

	/** Filtering runs on the filter thread and publishes on the main looper. */
	private void waitForFilter() throws InterruptedException {
		// Always runs about one second (50 passes of 20 ms), because nothing signals when
		// filtering has finished.
		for (int i = 0; i < 50; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
