/*
 * Holds four application version and update strings, each starting as an empty string, so a getter
 * returns null only if its setter was given null.
 */
package com.eltarix.pudding.data;

public class AppInfo extends BaseObject
{
	String html_version = "";
	String app_version  = "";
	String html_update  = "";
	String html_download = "";
	
	public String getHtml_version()
	{
		return html_version;
	}
	public void setHtml_version(String aHtml_version)
	{
		html_version = aHtml_version;
	}
	public String getApp_version()
	{
		return app_version;
	}
	public void setApp_version(String aApp_version)
	{
		app_version = aApp_version;
	}
	public String getHtml_update()
	{
		return html_update;
	}
	public void setHtml_update(String aHtml_update)
	{
		html_update = aHtml_update;
	}
	public String getHtml_download()
	{
		return html_download;
	}
	public void setHtml_download(String aHtml_download)
	{
		html_download = aHtml_download;
	}
	
	
	
}
