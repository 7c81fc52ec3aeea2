/*
 * Callback that hands the page's follow count to the screen as a string.
 */
package com.eltarix.pudding.web;

/**
 * 페이지의 자바스크립트(puddingtoFollow.getFollowSatus)가 알려주는 팔로우 수를 받는 리스너.
 */
public interface FollowCountWebListener {
	
	public void callBack(String count);
}
