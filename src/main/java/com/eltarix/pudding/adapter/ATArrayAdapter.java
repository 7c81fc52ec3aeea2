package com.eltarix.pudding.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.List;

public class ATArrayAdapter extends ArrayAdapter<String>
{
	Context mContext = null;
	List<String> mAtList = new ArrayList<String>();

	public ATArrayAdapter(Context context, int textViewResourceId,
			List<String> atList)
	{
		// The list is passed to super, so the base adapter's storage is the same list as
		// mAtList.
		super(context, textViewResourceId, atList);
		mContext = context;
		// Holds the caller's list itself, so addItem and addList also change the caller's list.
		mAtList = atList;
	}

	public void setList(List atList)
	{
		mAtList = atList;
	}

	public void addItem(String toAddId)
	{
		mAtList.add(toAddId);
	}
	
	public void addList(List toAddList)
	{
		mAtList.addAll(toAddList);
	}
}
