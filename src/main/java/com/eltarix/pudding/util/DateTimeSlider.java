/*
 * Extends DateSlider by appending hour and minute columns in addSliders and adding the time to the
 * title in formatTime; both new fields go through the plain set path of setField.
 */
package com.eltarix.pudding.util;

import android.content.Context;
import android.widget.LinearLayout;

import java.util.Calendar;

/**
 * DateSlider that also picks the time of day: hour (00-23) and minute columns after the month and
 * day.
 */
public class DateTimeSlider extends DateSlider {

	public DateTimeSlider(Context context, OnDateSetListener l, Calendar initialTime) {
		super(context, l, initialTime);
	}

	@Override
	protected void addSliders(LinearLayout layout) {
		super.addSliders(layout);
		addSlider(layout, Calendar.HOUR_OF_DAY, 0, 23, null);
		addSlider(layout, Calendar.MINUTE, 0, 59, null);
	}

	/**
	 * For example "Jun 26 07:05".
	 */
	@Override
	protected String formatTime(Calendar time) {
		// %tR is the 24-hour HH:MM form, matching the 00-23 hour column.
		return String.format("%tb %te %tR", time, time, time);
	}
}
