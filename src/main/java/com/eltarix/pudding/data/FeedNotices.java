/*
 * Holds one feed notice with its type, URL, id and message text, all kept as strings and null
 * until set.
 */
package com.eltarix.pudding.data;

public class FeedNotices extends BaseObject
{
	private String notice_type = null;
	private String notice_url  = null;
	private String fnid = null;
	private String message = null;
	
	public String getNotice_type() 
	{
		return notice_type;
	}
	public void setNotice_type(String notice_type)
	{
		this.notice_type = notice_type;
	}
	public String getNotice_url() 
	{
		return notice_url;
	}
	public void setNotice_url(String notice_url)
	{
		this.notice_url = notice_url;
	}
	public String getFnid() 
	{
		return fnid;
	}
	public void setFnid(String fnid)
	{
		this.fnid = fnid;
	}
	public String getMessage() 
	{
		return message;
	}
	public void setMessage(String message) 
	{
		this.message = message;
	}
}
