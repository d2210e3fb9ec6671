/*
 * Shows a rating dialog for one channel, with a star bar placed inside the AlertDialog's
 * single-choice list, and reports the chosen rating to the host activity when OK is pressed. The
 * factory stores the starting rating, star count and channel id in the arguments. onCreate copies
 * them into fields, onCreateDialog builds the dialog, and onStart then sets whether OK is enabled.
 * The host activity must implement OnRateChannelListener, because onAttach casts it and throws
 * otherwise.
 */
package com.talnemex.tv.fragments.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;

import com.talnemex.R;
import com.talnemex.tv.fragments.dialogs.BaseDialog;

public class DialogRate extends BaseDialog {
	private AlertDialog mAlertDialog;
	public final static String KEY_CHANNEL_ID = "channelId";
	public final static String KEY_REVIEW = "review";
	public final static String KEY_MAX_REVIEW = "maxreview";
	private OnRateChannelListener mListener;
	private int mMaxReview = 5;
	private float mRating = 0;
	private String mChannelId;

	/**
	 * Packs the three values under the KEY_ constants so onCreate can read them back; the Bundle
	 * overload instead takes arguments already keyed that way.
	 */
	public static DialogRate newInstance(float rate, int maxRate,
			String channelId) {
		Bundle args = new Bundle();
		args.putFloat(KEY_REVIEW, rate);
		args.putInt(KEY_MAX_REVIEW, maxRate);
		args.putString(KEY_CHANNEL_ID, channelId);
		DialogRate rd = new DialogRate();
		rd.setArguments(args);
		return rd;
	}

	public static DialogRate newInstance(Bundle args) {
		DialogRate rd = new DialogRate();
		rd.setArguments(args);
		return rd;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Bundle args = getArguments();
		// Missing keys fall back to 5 stars and a rating of 0, and a rating of 0 leaves OK
		// disabled.
		mMaxReview = args.getInt(KEY_MAX_REVIEW, 5);
		mRating = args.getFloat(KEY_REVIEW, 0f);
		mChannelId = args.getString(KEY_CHANNEL_ID);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onStart() {
		super.onStart();
		// getButton returns the OK button only once the dialog has been created, which is true by
		// onStart but not inside onCreateDialog.
		syncOkButton();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.rate_channel);
		builder.setCancelable(true);
		builder.setPositiveButton(android.R.string.ok,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (mListener != null) {
							// The rating is capped at the star count and then cast to int, which
							// drops any fraction: 3.5 becomes 3.
							if (mRating > mMaxReview)
								mRating = mMaxReview;
							mListener.channelRate(mChannelId, (int) mRating);
							dismiss();
						}
					}
				});
		builder.setNegativeButton(android.R.string.cancel, null);
		// A one-row adapter with no item checked (-1) and no click listener; the list only hosts
		// the rating bar row.
		builder.setSingleChoiceItems(new MyDialogContentAdapter(), -1, null);
		mAlertDialog = builder.create();
		return mAlertDialog;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			mListener = (OnRateChannelListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnRateChannelListener");
		}
	}

	/**
	 * OK is disabled while mRating is 0 and enabled for any other value.
	 */
	private void syncOkButton() {
		if (mRating == 0)
			mAlertDialog.getButton(DialogInterface.BUTTON_POSITIVE)
					.setEnabled(false);
		else
			mAlertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(
					true);
	}

	private class MyDialogContentAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return 1;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = getActivity().getLayoutInflater();
			View view = inflater.inflate(R.layout.dialog_rate, parent, false);
			RatingBar rb = (RatingBar) view.findViewById(R.id.dialog_rate_rate);
			rb.setRating(mRating);
			rb.setNumStars(mMaxReview);
			rb.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

				@Override
				public void onRatingChanged(RatingBar ratingBar, float rating,
						boolean fromUser) {
					// Only the change from 0 to a positive value re-syncs the OK button; every
					// other change just stores the new rating for the OK handler.
					if (mRating == 0 && rating > 0) {
						DialogRate.this.mRating = rating;
						syncOkButton();
					} else
						DialogRate.this.mRating = rating;
				}
			});
			return view;
		}
	}

	public interface OnRateChannelListener {
		public void channelRate(String channelId, int rating);
	}

}
