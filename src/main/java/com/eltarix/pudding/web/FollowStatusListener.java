/*
 * Callback giving the pressed status, the user, the row position and the friend, so the screen can
 * update that row.
 */
package com.eltarix.pudding.web;

/**
 * 친구찾기 목록에서 누른 팔로우 상태 버튼을 화면에 알리는 리스너.
 * followStatus : "unFollow", "Follow", "invitationTW", "invitationFB"
 */
public interface FollowStatusListener {
	
	public void callBack(String followStatus, String userId, int currrentPosition, String friendId);
}
