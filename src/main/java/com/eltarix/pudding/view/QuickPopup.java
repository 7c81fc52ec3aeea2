/*
 * Wraps a PopupWindow sized to its content for one anchor view: the constructor sets it up,
 * setView supplies the content, and dismiss closes it only when it is showing.
 */
package com.eltarix.pudding.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * 기준 뷰(anchor)에 붙어 뜨는 팝업. setView 로 내용을 정하고 dismiss 로 닫는다.
 */
public class QuickPopup {
	
	View mAnchor = null;				// 팝업이 붙을 뷰
	PopupWindow mPopupWindow = null;
	
	public QuickPopup(View anchor) {
		mAnchor = anchor;
		mPopupWindow = new PopupWindow(anchor.getContext());
		mPopupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		mPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// The popup's own content receives touches.
		mPopupWindow.setTouchable(true);
		// 팝업 바깥을 누르면 닫힌다.
		mPopupWindow.setOutsideTouchable(true);
	}
	
	public void setView(View root) {
		mPopupWindow.setContentView(root);
	}
	
	/**
	 * 떠 있지 않으면 아무것도 하지 않는다.
	 */
	public void dismiss() {
		if (mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
		}
	}
}
