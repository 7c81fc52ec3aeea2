/*
 * A text field that reports the back key to an optional listener before the soft keyboard consumes
 * it. onKeyPreIme sees key events ahead of the input method, which is why the back key can be
 * caught here while the keyboard is showing. The listener is notified only on key-up, and the
 * event then goes on to the default handling.
 */
package com.eltarix.pudding.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.MultiAutoCompleteTextView;

/**
 * 소프트 키보드가 떠 있을 때 누른 백키(키보드 내림)를 리스너에 알려주는 MultiAutoCompleteTextView.
 */
public class InputMultiAutoCompleteTextView extends MultiAutoCompleteTextView {
	
	/**
	 * Null until a listener is set; setting null stops the notifications.
	 */
	OnInputBackKeyListener mOnInputBackKeyListener = null;
	
	public InputMultiAutoCompleteTextView(Context context) {
		super(context);
	}
	
	public InputMultiAutoCompleteTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public InputMultiAutoCompleteTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public void setOnInputBackKeyListener(OnInputBackKeyListener listener) {
		mOnInputBackKeyListener = listener;
	}
	
	/**
	 * 백키가 올라올 때 한 번 알린다. 키 처리는 기본 동작(키보드 내림)을 그대로 따른다.
	 */
	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
			if (mOnInputBackKeyListener != null) {
				mOnInputBackKeyListener.onKeyBoardDown();
			}
		}
		// The super result is returned unchanged, so the listener never blocks the default back
		// handling.
		return super.onKeyPreIme(keyCode, event);
	}
	
	public interface OnInputBackKeyListener {
		public void onKeyBoardDown();
	}
}
