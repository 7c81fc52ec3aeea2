/*
 * Holds one friend found on an external site: ids, names, profile picture path, follow and invite
 * states, the site, a decoded profile bitmap and a loading flag.
 */
package com.eltarix.pudding.data;

import android.graphics.Bitmap;

public class ExternalFriends extends BaseObject
{
	private String id   = null;
	private int  start  = 0;
	private String username = null;
	private String realname = null;
	private String profile_picture = null;
	/**
	 * Starts at 2, not 0; invited uses the same starting value.
	 */
	private int    follow  = 2;
	/**
	 * Null until a caller stores a decoded image; the object only holds the reference.
	 */
	private Bitmap profileBitmap = null;
	private String site = null;
	/**
	 * Starts false; the name is used as it stands by isLoding and setLoding.
	 */
	private boolean loding = false;
	private int invited = 2;
	
	public int getStart()
	{
		return start;
	}
	public void setStart(int start)
	{
		this.start = start;
	}
	public String getId()
	{
		return id;
	}
	public void setId(String id)
	{
		this.id = id;
	}
	public String getUsername()
	{
		return username;
	}
	public void setUsername(String username)
	{
		this.username = username;
	}
	public String getRealname()
	{
		return realname;
	}
	public void setRealname(String realname)
	{
		this.realname = realname;
	}
	public String getProfile_picture()
	{
		return profile_picture;
	}
	public void setProfile_picture(String profile_picture)
	{
		this.profile_picture = profile_picture;
	}
	public int getFollow()
	{
		return follow;
	}
	public void setFollow(int follow)
	{
		this.follow = follow;
	}
	public Bitmap getProfileBitmap()
	{
		return profileBitmap;
	}
	public void setProfileBitmap(Bitmap profileBitmap)
	{
		this.profileBitmap = profileBitmap;
	}
	public String getSite()
	{
		return site;
	}
	public void setSite(String site)
	{
		this.site = site;
	}
	public int getInvited()
	{
		return invited;
	}
	public void setInvited(int invited)
	{
		this.invited = invited;
	}
	public boolean isLoding()
	{
		return loding;
	}
	public void setLoding(boolean loding)
	{
		this.loding = loding;
	}
	
}
