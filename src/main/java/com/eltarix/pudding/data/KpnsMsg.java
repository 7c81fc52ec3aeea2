/*
 * Carries one message with an action string, a nested KpnsAps payload and a blog URL. All three
 * stay null until their setters run.
 */
package com.eltarix.pudding.data;

public class KpnsMsg extends BaseObject {
	
	private static final long serialVersionUID = 8866285777416669259L;
	private String action;
	private KpnsAps aps;
	private String blogurl ;
	
	public String getAction() {
		return action;
	}
	public void setAction(String action) {
		this.action = action;
	}
	public KpnsAps getAps() {
		return aps;
	}
	public void setAps(KpnsAps aps) {
		this.aps = aps;
	}
	public String getBlogurl() {
		return blogurl;
	}
	public void setBlogurl(String blogurl) {
		this.blogurl = blogurl;
	}
	
}
