/*
 * EditText that hands each key event reaching it before the input method to a registered listener,
 * so a screen can react to the back key while the soft keyboard is open. The event is then passed
 * on through normal dispatch.
 */
package com.eltarix.pudding.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

import com.eltarix.pudding.util.PLog;

/**
 * Description : 키보드의 백키를 리스너로 전달해서 hendling 할수 있도록 해주는 EditText
 */
public class SearchEditText extends EditText {
	private static final PLog Log = new PLog("TagListActivity");
	OnSoftKeyboardBackykeyListener mOnSoftKeyboardBackykeyListener = null;
	
	public SearchEditText( Context context ) {
		super( context );
	}
	
	public SearchEditText( Context context, AttributeSet attrs ) {
		super( context, attrs );
	}
	
	public void setOnSoftKeyboardBackykeyListener( OnSoftKeyboardBackykeyListener listener ) {
		mOnSoftKeyboardBackykeyListener = listener;
	}
	

	@Override
	public boolean onKeyPreIme( int keyCode, KeyEvent event ) {
		// The listener's boolean result is not used; the method returns what dispatchKeyEvent
		// returns.
		if( mOnSoftKeyboardBackykeyListener != null ) {
			mOnSoftKeyboardBackykeyListener.onBackPressedOnSoftkeyborard( keyCode, event );
		}
		return super.dispatchKeyEvent( event );
	}
	
	public interface OnSoftKeyboardBackykeyListener {
		public boolean onBackPressedOnSoftkeyborard(int keyCode, KeyEvent event);
	}
	
}
