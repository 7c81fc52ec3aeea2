/*
 * Pairs an emotion id with a drawable resource and a localized name; CREATE_FILTER_LIST builds the
 * full set of fifteen entries for a picker.
 */
package com.eltarix.pudding.data;

import android.content.Context;

import com.eltarix.pudding.R;
import com.eltarix.pudding.util.PuddingUtil;

import java.util.ArrayList;

public class FeelingData {
	/**
	 * -1 marks "no drawable set"; the no-argument constructor leaves it at -1, with feelId 0 and a
	 * null name.
	 */
	private int imageResourceId = -1;
	private int feelId = 0;
	private String feelName = null;

	public FeelingData() {

	}

	/**
	 * fid, resId and name are stored as given; no check ties the id to the resource.
	 */
	public FeelingData(int fid, int resId, String name) {
		feelId = fid;
		imageResourceId = resId;
		feelName = name;
	}

	public int getImageResourceId() {
		return imageResourceId;
	}

	public void setImageResourceId(int imageResourceId) {
		this.imageResourceId = imageResourceId;
	}

	public int getFeelId() {
		return feelId;
	}

	public void setFeelId(int feelId) {
		this.feelId = feelId;
	}

	public String getFeelName() {
		return feelName;
	}

	public void setFeelName(String feelName) {
		this.feelName = feelName;
	}

	/**
	 * 감정 타입 리스트
	 * @return
	 */
	public static ArrayList<FeelingData> CREATE_FILTER_LIST(Context context) {
		// Builds a new list on every call, in ascending id order 1 to 15, so a caller may change
		// it without affecting other callers.
		ArrayList<FeelingData> feelingDataList = new ArrayList<FeelingData>();
		FeelingData fd;
		// Each entry uses the same number for its id, its vi_feel01 drawable and the name lookup;
		// e.g. id 3 pairs with vi_feel01_03 and getEmotionName(context, 3).
		fd = new FeelingData(1, R.drawable.vi_feel01_01,
				PuddingUtil.getEmotionName(context, 1));
		feelingDataList.add(fd);

		fd = new FeelingData(2, R.drawable.vi_feel01_02,
				PuddingUtil.getEmotionName(context, 2));
		feelingDataList.add(fd);

		fd = new FeelingData(3, R.drawable.vi_feel01_03,
				PuddingUtil.getEmotionName(context, 3));
		feelingDataList.add(fd);

		fd = new FeelingData(4, R.drawable.vi_feel01_04,
				PuddingUtil.getEmotionName(context, 4));
		feelingDataList.add(fd);

		fd = new FeelingData(5, R.drawable.vi_feel01_05,
				PuddingUtil.getEmotionName(context, 5));
		feelingDataList.add(fd);

		fd = new FeelingData(6, R.drawable.vi_feel01_06,
				PuddingUtil.getEmotionName(context, 6));
		feelingDataList.add(fd);

		fd = new FeelingData(7, R.drawable.vi_feel01_07,
				PuddingUtil.getEmotionName(context, 7));
		feelingDataList.add(fd);

		fd = new FeelingData(8, R.drawable.vi_feel01_08,
				PuddingUtil.getEmotionName(context, 8));
		feelingDataList.add(fd);

		fd = new FeelingData(9, R.drawable.vi_feel01_09,
				PuddingUtil.getEmotionName(context, 9));
		feelingDataList.add(fd);

		fd = new FeelingData(10, R.drawable.vi_feel01_10,
				PuddingUtil.getEmotionName(context, 10));
		feelingDataList.add(fd);

		fd = new FeelingData(11, R.drawable.vi_feel01_11,
				PuddingUtil.getEmotionName(context, 11));
		feelingDataList.add(fd);

		fd = new FeelingData(12, R.drawable.vi_feel01_12,
				PuddingUtil.getEmotionName(context, 12));
		feelingDataList.add(fd);

		fd = new FeelingData(13, R.drawable.vi_feel01_13,
				PuddingUtil.getEmotionName(context, 13));
		feelingDataList.add(fd);

		fd = new FeelingData(14, R.drawable.vi_feel01_14,
				PuddingUtil.getEmotionName(context, 14));
		feelingDataList.add(fd);

		fd = new FeelingData(15, R.drawable.vi_feel01_15,
				PuddingUtil.getEmotionName(context, 15));
		feelingDataList.add(fd);

		// Always holds fifteen entries, with ids 1 to 15 at indexes 0 to 14.
		return feelingDataList;
	}

}
