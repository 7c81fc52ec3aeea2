/*
 * Holds the app's photo filter catalogue and the lookups that map filter ids to it. Loading the
 * class builds the static FilterList through CREATE_FILTER_LIST. The name lookups turn an id into
 * a row index with getIndexByFilterId, using the ranges in filterIdList, and then read that row of
 * FilterList, so list positions and table rows must stay aligned. getFilterIdByIndex keeps static
 * state, beginFilterId, that every caller shares between calls.
 */
package com.eltarix.pudding.data;

import com.eltarix.pudding.R;

import java.util.ArrayList;

public class FilterData {
	private int filterId;
	private int imageResourceId = -1;
	private boolean isLockFilter = false;
	private String filterName = null;
	private int selectPosition = 0;
	
	/**
	 * Built once when the class loads; its positions 0..12 line up with the rows of filterIdList.
	 */
	public static ArrayList<FilterData> FilterList = CREATE_FILTER_LIST();
	
	/**
	 * Last id returned by getFilterIdByIndex, shared by every caller; it lets repeated calls for
	 * the same row step through that row's ids.
	 */
	private static int beginFilterId = 0;
	/**
	 * Each row is an inclusive [first, last] id range, and the row number is the FilterList index;
	 * rows 0..11 cover one id each, while row 12 covers 12..14, so ids 12, 13 and 14 all resolve
	 * to index 12.
	 */
	private static final int filterIdList[][] = {{0, 0}, {1, 1}, {2, 2}, {3, 3}, {4, 4},
	                                             {5, 5}, {6, 6}, {7, 7}, {8, 8}, {9, 9},
	                                             {10, 10}, {11, 11}, {12, 14}};
	
	public FilterData() {
	    
	}
	
	/**
	 * selectPosition is not set here and keeps its default of 0.
	 */
	public FilterData(int nId, int nImage, String nFilterName, boolean nIsLock) {
		this.filterId = nId;
		this.imageResourceId = nImage;
		this.isLockFilter = nIsLock;
		this.filterName = nFilterName;
	}
	
	/**
	 * Uses the id without shifting it: id 2 gives index 2, "Bohemian"; an id outside 0..14, such
	 * as 15 or -1, gives -1 and so null.
	 */
	public static String getFilterName(int nFilter) {
	    int nIndex = getIndexByFilterId(nFilter);
        String name = null;
        if (nIndex != -1) {
            name = FilterData.FilterList.get(nIndex).getFilterName();
        }
        return name;
	}
	
	/**
	 * Subtracts one from any nonzero id before the range lookup, while 0 is used as is, so ids 0
	 * and 1 both give "Original" and id 5 gives index 4, "Disco"; an id with no matching range
	 * returns null.
	 */
	public static String getFilterNameByFilterId(int nFilter) {
	    String nFilterName = null;
	    int nFilterIdx;
	    if (nFilter != 0) { nFilterIdx = nFilter - 1; }
	    else { nFilterIdx = nFilter; }
	    
	    int index = getIndexByFilterId(nFilterIdx);
	    if (index != -1) {
	        nFilterName = FilterData.FilterList.get(index).getFilterName();
	    }
	    
	    return nFilterName;
	}
	
	public int getFilterId() {
		return filterId;
	}
	public void setFilterId(int filterId) {
		this.filterId = filterId;
	}
	public int getImageResourceId() {
		return imageResourceId;
	}
	public void setImageResourceId(int imageResourceId) {
		this.imageResourceId = imageResourceId;
	}
	public String getFilterName() {
		return filterName;
	}
	public void setFilterName(String filterName) {
		this.filterName = filterName;
	}
	public boolean isLockFilter() {
		return isLockFilter;
	}
	public void setLockFilter(boolean isLockFilter) {
		this.isLockFilter = isLockFilter;
	}
	
	/**
	 * Linear scan that returns the first row whose inclusive range contains id, or -1 when none
	 * does, for example for 15 or any negative id.
	 */
	public static int getIndexByFilterId(int id) {
	    int ret = -1;
	    
	    int cnt = filterIdList.length;
	    for (int index = 0; index < cnt; index++) {
	        if (filterIdList[index][0] <= id && id <= filterIdList[index][1]) {
	            ret = index;
	            break;
	        }
	    }
	    
	    return ret;
	}
	
	/**
	 * nIndex must be 0..12, or the array access throws ArrayIndexOutOfBoundsException. When the
	 * previous result lies inside this row's range, the method returns the next id in the range
	 * and wraps to its first id at the end; otherwise it returns the first id. Trace for row 12,
	 * starting from 0: 12, then 13, then 14, then 15 > 14 wraps back to 12.
	 */
	public static int getFilterIdByIndex(int nIndex) {
	    int ret = 0;
	    int f = filterIdList[nIndex][0];
	    int l = filterIdList[nIndex][1];
	    
	    if (f <= beginFilterId && l >= beginFilterId) {
	        ret = beginFilterId + 1;
	        // On a single-id row the step always passes the end, so the method keeps returning
	        // that id: for row 3 with beginFilterId 3, 4 > 3 gives 3.
	        if (ret > l) {
	            ret = f;
	        }
	    } else {
	        ret = f;
	    }
	    
	    // Stored for the next call, which is why the result depends on what any earlier caller
	    // asked for.
	    beginFilterId = ret;
	    return ret;
	}
	
	/**
	 * Each entry's filterId is one more than its list position, ids 1..13 at positions 0..12;
	 * entries with true as the last argument start locked.
	 */
	public static ArrayList<FilterData> CREATE_FILTER_LIST() {
	    ArrayList<FilterData> ret = new ArrayList<FilterData>();
        ret.add(new FilterData(1, R.drawable.default_filter, "Original", false));
        ret.add(new FilterData(2, R.drawable.im17, "I'm 17", false));
        ret.add(new FilterData(3, R.drawable.bohemian, "Bohemian", true));
        
        ret.add(new FilterData(4, R.drawable.venice, "Venice", false));
        ret.add(new FilterData(5, R.drawable.disco, "Disco", false));
        ret.add(new FilterData(6, R.drawable.default_filter, "Pop Art", false));
        
        ret.add(new FilterData(7, R.drawable.americano, "Americano", false));
        ret.add(new FilterData(8, R.drawable.memory, "Memory", false));
        ret.add(new FilterData(9, R.drawable.mohito, "Mojito", false));
        
        ret.add(new FilterData(10, R.drawable.fantasia, "Fantasia", true));
        ret.add(new FilterData(11, R.drawable.satin, "Satin", false));
        ret.add(new FilterData(12, R.drawable.charcoal, "Charcoal", false));
        ret.add(new FilterData(13, R.drawable.bokeh, "Bokeh", false));
        
        return ret;
	}
	
}
