/*
 * Builds a dialog whose NumberPicker columns each edit one field of mTime, a Calendar copied from
 * the initial value. onCreate calls addSliders, which subclasses extend, and then updateViews.
 * Each picker change goes through setField into mTime and back out through updateViews to every
 * column and the title line. The columns exist only after onCreate, so setField before then
 * changes mTime alone, and updateViews allows for the title view not being found yet.
 */
package com.eltarix.pudding.util;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.eltarix.pudding.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Dialog that picks a date on scrolling columns, month and day; the year stays that of the initial
 * date. The title line shows the picked value. OK closes and then hands a copy of it to the listener, which may show the dialog again;
 * Cancel only closes. Subclasses add more columns in addSliders and say how the title shows the
 * value in formatTime.
 */
public class DateSlider extends Dialog {

	public interface OnDateSetListener {
		public void onDateSet(DateSlider view, Calendar selectedDate);
	}

	protected OnDateSetListener onDateSetListener;
	protected Calendar mTime;
	protected TextView mTitleText;

	/** The columns, each bound to one Calendar field. */
	private final List<Slider> mSliders = new ArrayList<Slider>();

	public DateSlider(Context context, OnDateSetListener l, Calendar initialTime) {
		super(context);
		onDateSetListener = l;
		mTime = Calendar.getInstance();
		// Only the instant is copied, so later picks never change the caller's Calendar; the copy
		// uses the default time zone.
		mTime.setTimeInMillis(initialTime.getTimeInMillis());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dateslider);

		mTitleText = (TextView) findViewById(R.id.dateSliderTitleText);
		LinearLayout mainLayout = (LinearLayout) findViewById(R.id.dateSliderMainLayout);
		addSliders(mainLayout);

		Button okButton = (Button) findViewById(R.id.dateSliderOkButton);
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismissed before the listener runs; in the other order, a listener that shows
				// the dialog again would have it closed at once.
				dismiss();
				if (onDateSetListener != null) {
					onDateSetListener.onDateSet(DateSlider.this, getTime());
				}
			}
		});
		Button cancelButton = (Button) findViewById(R.id.dateSliderCancelButton);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		// Sets every column and the title from mTime once all columns exist.
		updateViews();
	}

	/**
	 * Month and day columns.
	 */
	protected void addSliders(LinearLayout layout) {
		String[] months = new String[12];
		Calendar c = Calendar.getInstance();
		// Day 1 keeps each set(MONTH) from rolling over, as the 31st in February would.
		c.set(Calendar.DAY_OF_MONTH, 1);
		for (int i = 0; i < 12; i++) {
			c.set(Calendar.MONTH, i);
			// %tb gives the default locale's short month name, e.g. "Jan".
			months[i] = String.format("%tb", c);
		}
		addSlider(layout, Calendar.MONTH, 0, 11, months);
		// 31 is only a starting maximum; updateViews cuts it to the length of the picked month.
		addSlider(layout, Calendar.DAY_OF_MONTH, 1, 31, null);
	}

	/**
	 * Adds a column for the Calendar field over min..max. labels, when given, name each value from
	 * min on; otherwise values show as two digits.
	 */
	protected void addSlider(LinearLayout layout, int field, int min, int max, String[] labels) {
		NumberPicker picker = new NumberPicker(getContext());
		picker.setMinValue(min);
		picker.setMaxValue(max);
		if (labels != null) {
			// setDisplayedValues needs at least max - min + 1 labels; the month names give 12 for
			// 0..11.
			picker.setDisplayedValues(labels);
		} else {
			picker.setFormatter(new NumberPicker.Formatter() {
				@Override
				public String format(int value) {
					return String.format("%02d", value);
				}
			});
		}
		final Slider slider = new Slider(field, picker);
		picker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				setField(slider.field, newVal);
			}
		});
		mSliders.add(slider);
		// Width 0 with weight 1 shares the row equally among all columns.
		layout.addView(picker, new LinearLayout.LayoutParams(0,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
	}

	/**
	 * Sets one field of the picked value. A day past the end of the month is pulled back to its
	 * last day, so March 31 moved to February gives February 28 or 29.
	 */
	protected void setField(int field, int value) {
		if (field == Calendar.MONTH) {
			int day = mTime.get(Calendar.DAY_OF_MONTH);
			// The day goes to 1 before the month changes, so the calendar cannot roll over: with
			// day 31, a move to February would otherwise land in March.
			mTime.set(Calendar.DAY_OF_MONTH, 1);
			mTime.set(Calendar.MONTH, value);
			mTime.set(Calendar.DAY_OF_MONTH, Math.min(day, mTime.getActualMaximum(Calendar.DAY_OF_MONTH)));
		} else {
			// Other fields are set as given; the day column's maximum already matches the month,
			// so a day past its end cannot be picked.
			mTime.set(field, value);
		}
		updateViews();
	}

	/**
	 * Brings the columns and the title line in line with the picked value.
	 */
	protected void updateViews() {
		for (Slider slider : mSliders) {
			if (slider.field == Calendar.DAY_OF_MONTH) {
				// The maximum is set before the value, so setValue always gets a value within the
				// picker's range.
				slider.picker.setMaxValue(mTime.getActualMaximum(Calendar.DAY_OF_MONTH));
			}
			slider.picker.setValue(mTime.get(slider.field));
		}
		// Null only when updateViews runs before onCreate has found the title view.
		if (mTitleText != null) {
			mTitleText.setText(getContext().getString(R.string.dateSliderTitle) + " " + formatTime(mTime));
		}
	}

	/**
	 * The picked value as the title line shows it, for example "Jun 26".
	 */
	protected String formatTime(Calendar time) {
		// %te is the day with no leading zero, so June 6 shows as "Jun 6".
		return String.format("%tb %te", time, time);
	}

	/**
	 * A copy of the picked value.
	 */
	public Calendar getTime() {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(mTime.getTimeInMillis());
		return c;
	}

	/**
	 * Pairs a picker with the Calendar field it edits; the change listener and updateViews both go
	 * through it.
	 */
	private static class Slider {
		final int field;
		final NumberPicker picker;

		Slider(int field, NumberPicker picker) {
			this.field = field;
			this.picker = picker;
		}
	}
}
