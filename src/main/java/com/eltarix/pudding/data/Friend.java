/*
 * A BaseObject carrying two "Y"/"N"-style string flags, both "N" until set.
 */
package com.eltarix.pudding.data;

public class Friend extends BaseObject {
	String myFriend = "N";
	String mayKnow = "N";
	
	public String getMyFriend() {
		return myFriend;
	}
	
	public void setMyFriend(String myFriend) {
		this.myFriend = myFriend;
	}
	
	public String getMayKnow() {
		return mayKnow;
	}
	
	public void setMayKnow(String mayKnow) {
		this.mayKnow = mayKnow;
	}
	
	
	
	

}
