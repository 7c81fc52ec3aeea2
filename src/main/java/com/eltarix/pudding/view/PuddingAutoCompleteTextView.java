/*
 * An AutoCompleteTextView whose enoughToFilter always returns true, so suggestions are filtered
 * and shown even for empty text or text shorter than the threshold.
 */
package com.eltarix.pudding.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

public class PuddingAutoCompleteTextView extends AutoCompleteTextView {

	public PuddingAutoCompleteTextView(Context context) {
		super(context);
	}
	
	public PuddingAutoCompleteTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public PuddingAutoCompleteTextView(Context context, AttributeSet attrs,
	        int defStyle) {
		    super(context, attrs, defStyle);
	}
	
	@Override
	public boolean enoughToFilter() {
		// Both branches return true; the empty-text check does not change the result.
		if(getText() == null || getText().length() == 0) {
			return true;
		}
		
		return true;
	}

}
