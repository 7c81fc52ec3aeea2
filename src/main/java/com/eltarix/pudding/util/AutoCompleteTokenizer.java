/*
 * Implements the Tokenizer that MultiAutoCompleteTextView calls: findTokenStart and findTokenEnd
 * bound the word being completed, and terminateToken finishes the chosen entry. findTokenStart
 * also stores which mark it met in mCurrentAutoMode, which the adapter reads through
 * getCurrentAutoMode, so that value reflects only the latest lookup.
 */
package com.eltarix.pudding.util;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.widget.MultiAutoCompleteTextView;

import com.eltarix.pudding.adapter.AutoCompleteArrayAdapter;

/**
 * Finds the "@user" or "#tag" word at the cursor of a caption or comment. The token is the text
 * after the "@" or "#" up to the cursor, so "hi @ki|" gives "ki". Finding one also sets the mode
 * the list adapter follows: AUTO_AT_MODE for "@", AUTO_HASH_MODE for "#".
 */
public class AutoCompleteTokenizer implements MultiAutoCompleteTextView.Tokenizer {

	/**
	 * Keeps its last value when a lookup finds no mark; starts in the "@" mode.
	 */
	private int mCurrentAutoMode = AutoCompleteArrayAdapter.AUTO_AT_MODE;

	public int getCurrentAutoMode() {
		return mCurrentAutoMode;
	}

	/**
	 * Walks back from the cursor to the nearest "@" or "#" within the same word and returns the
	 * index after it. With no such mark before a space or the text start it returns cursor, an
	 * empty token, so nothing is offered.
	 */
	@Override
	public int findTokenStart(CharSequence text, int cursor) {
		int i = cursor;
		// The nearest mark wins: in "a #b@c" with the cursor at 6, the walk meets "@" at index 4
		// and returns 5, giving token "c" in the "@" mode.
		while (i > 0) {
			char c = text.charAt(i - 1);
			if (c == '@') {
				mCurrentAutoMode = AutoCompleteArrayAdapter.AUTO_AT_MODE;
				return i;
			} else if (c == '#') {
				mCurrentAutoMode = AutoCompleteArrayAdapter.AUTO_HASH_MODE;
				return i;
			} else if (Character.isWhitespace(c)) {
				break;
			}
			i--;
		}
		return cursor;
	}

	/**
	 * The index of the first space at or after the cursor, or the text length.
	 */
	@Override
	public int findTokenEnd(CharSequence text, int cursor) {
		int i = cursor;
		int len = text.length();
		while (i < len) {
			if (Character.isWhitespace(text.charAt(i))) {
				return i;
			}
			i++;
		}
		return len;
	}

	/**
	 * Ends a chosen entry with a space so typing goes on with a new word; spans are kept.
	 */
	@Override
	public CharSequence terminateToken(CharSequence text) {
		int i = text.length();
		// Already ending in whitespace: returned as is, so no second space is added.
		if (i > 0 && Character.isWhitespace(text.charAt(i - 1))) {
			return text;
		}
		if (text instanceof Spanned) {
			// Spans of the chosen entry are copied onto the longer string so its styling survives
			// the added space.
			SpannableString sp = new SpannableString(text + " ");
			TextUtils.copySpansFrom((Spanned) text, 0, text.length(), Object.class, sp, 0);
			return sp;
		}
		return text + " ";
	}
}
