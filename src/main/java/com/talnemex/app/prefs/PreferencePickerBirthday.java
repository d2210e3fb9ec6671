/*
 * A dialog preference that stores a birthday as one long value of epoch milliseconds. A single
 * date picker dialog is built at construction, and showDialog reloads the stored value into it.
 * onDateSet copies the picked date into mCurrentDate, and the positive button persists that date.
 * A nested dialog subclass forwards button clicks back to the preference, so the preference learns
 * which button was pressed.
 */
package com.talnemex.app.prefs;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.widget.DatePicker;

import java.util.Calendar;

public class PreferencePickerBirthday extends DialogPreference implements DatePickerDialog.OnDateSetListener {

	private Calendar mCurrentDate;
	private MyDatePickerDialog mDialog;

	private static final int DEFAULT_AGE = 25;

	private static class MyDatePickerDialog extends DatePickerDialog {

		private OnClickListener mClickListener;

		public MyDatePickerDialog(Context context, OnDateSetListener callBack, int year, int monthOfYear, int dayOfMonth) {
			super(context, callBack, year, monthOfYear, dayOfMonth);
		}

		public void setDialogOnClickListener(OnClickListener listener) {
			mClickListener = listener;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// The picker's own click handling runs first, so the date-set callback has updated
			// mCurrentDate before the forwarded listener persists it.
			super.onClick(dialog, which);
			if (mClickListener != null) {
				mClickListener.onClick(dialog, which);
			}
		}
	}

	public PreferencePickerBirthday(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize();
	}

	public PreferencePickerBirthday(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize();
	}

	private void initialize() {
		// Required for persistLong to write the value and for getPersistedLong to read it.
		setPersistent(true);

		mCurrentDate = Calendar.getInstance();
		// Falls back to the current time, so with nothing stored the picker opens on today.
		final long msec = getPersistedLong(mCurrentDate.getTimeInMillis());
		mCurrentDate.setTimeInMillis(msec);
		// The dialog is built once; showDialog refreshes its date from the stored value.
		mDialog = new MyDatePickerDialog(getContext(), this, mCurrentDate.get(Calendar.YEAR),
				mCurrentDate.get(Calendar.MONTH), mCurrentDate.get(Calendar.DAY_OF_MONTH));
		mDialog.setDialogOnClickListener(this);
	}

	@Override
	protected void showDialog(Bundle state) {
		mCurrentDate.setTimeInMillis(getPersistedLong(mCurrentDate.getTimeInMillis()));
		mDialog.updateDate(mCurrentDate.get(Calendar.YEAR), mCurrentDate.get(Calendar.MONTH),
				mCurrentDate.get(Calendar.DAY_OF_MONTH));
		mDialog.show();
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		super.onDialogClosed(positiveResult);
		if (positiveResult) {
			final long year = mCurrentDate.getTimeInMillis();
			persistLong(year);
		}
	}

	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		// Only year, month and day change; the time of day already in mCurrentDate carries over
		// into the stored milliseconds.
		mCurrentDate.set(year, monthOfYear, dayOfMonth);
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		super.onClick(dialog, which);
		if (which == DialogInterface.BUTTON_POSITIVE) {
			final long millis = mCurrentDate.getTimeInMillis();
			persistLong(millis);
		}
	}

}
