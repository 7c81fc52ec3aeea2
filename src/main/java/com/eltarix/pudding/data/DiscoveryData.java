/*
 * Holds one discovery group: a type, a name, a locale, its photos and a dummy flag that starts
 * true until setDummyFlag(false) is called.
 */
package com.eltarix.pudding.data;

import java.util.ArrayList;
import java.util.List;

public class DiscoveryData extends BaseObject
{
	private int type = 0;
	
	private String name = "";
	private String locale = "";
	
	private List<Photo> photos = null;
	
	private boolean mDummyFlag = true;
	
	public boolean isDummyFlag()
	{
		return mDummyFlag;
	}

	public void setDummyFlag(boolean aDummyFlag)
	{
		this.mDummyFlag = aDummyFlag;
	}

	public String getName() 
	{
		return name;
	}

	public void setName(String aName) 
	{
		name = aName;
	}

	public int getType() 
	{
		return type;
	}

	public void setType(int type)
	{
		this.type = type;
	}

	public String getLocale() 
	{
		return locale;
	}

	public void setLocale(String locale)
	{
		this.locale = locale;
	}

	public List<Photo> getPhotos()
	{
		// Creates the list on first access, so callers can add photos without a null check;
		// setPhotos(null) brings back this lazy creation.
		if (photos == null)
			photos = new ArrayList<Photo>();
		return photos;
	}

	public void setPhotos(List<Photo> photos)
	{
		this.photos = photos;
	}
	
}
