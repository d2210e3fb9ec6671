/*
 * Rating block with header text, a rating bar and a clickable container that reports back through
 * OnReviewListener.
 */
package com.talnemex.tv.market.ui.viewbinders;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.talnemex.R;

public class ReviewBlockBinder extends BaseBinder {
	private final float mRating;
	private final String mHeaderText;
	private final String mChannelId;
	private final int mMaxRating;
	private OnReviewListener mOnReviewListener;

	public ReviewBlockBinder(int parentLayoutId, int maxRating, float rating, String headerText, String channelId) {
		super(parentLayoutId, R.layout.market_details_reviewblock);
		mMaxRating = maxRating;
		// Caps the rating at maxRating: with a max of 5, a rating of 7.5 is stored as 5. Lower
		// values, negatives included, pass through unchanged.
		if (rating > maxRating) {
			mRating = maxRating;
		} else {
			mRating = rating;
		}
		mHeaderText = headerText;
		mChannelId = channelId;
	}
	
	public void setOnReviewListener(OnReviewListener listener) {
		mOnReviewListener = listener;
	}

	@Override
	public void bindData(View v, LayoutInflater inflater) {
		TextView header = (TextView) v.findViewById(R.id.market_details_reviewblock_header);
		header.setText(mHeaderText);
		RatingBar rating = (RatingBar) v.findViewById(R.id.market_details_reviewblock_rating);
		rating.setMax(mMaxRating);
		rating.setRating(mRating);
		// The listener is read when bindData runs, so it must be set before bindView. If it is set
		// later, the container gets no click handler.
		if (mOnReviewListener != null) {
			View container = v.findViewById(R.id.market_details_reviewblock_container);
			container.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Passes the stored, capped rating, then mMaxRating, then the channel id.
					mOnReviewListener.onReview(mRating, mMaxRating, mChannelId);
				}
			});
		}
	}
}
