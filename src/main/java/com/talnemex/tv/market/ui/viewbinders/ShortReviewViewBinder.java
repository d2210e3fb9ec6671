/*
 * Compact rating summary: a rating bar with the given max and rating, and the number of reviews as
 * text.
 */
package com.talnemex.tv.market.ui.viewbinders;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.talnemex.R;

public class ShortReviewViewBinder extends BaseBinder {
	private final int mMaxRating;
	private final float mRating;
	private final int mNumberOfReviews;

	public ShortReviewViewBinder(int parentLayoutId, int maxRating, float rating, int numberOfReviews) {
		super(parentLayoutId, R.layout.market_details_shortreview);
		mMaxRating = maxRating;
		// Stored as given, with no cap against maxRating, unlike ReviewBlockBinder.
		mRating = rating;
		mNumberOfReviews = numberOfReviews;
	}
		
	@Override
	public void bindData(View v, LayoutInflater inflater) {
		RatingBar rating = (RatingBar) v.findViewById(R.id.market_details_shortreview_rating);
		rating.setMax(mMaxRating);
		rating.setRating(mRating);
		TextView description = (TextView) v.findViewById(R.id.market_details_shortreviewt_description);
		// The count is shown as bare digits, so 42 becomes "42".
		description.setText(String.valueOf(mNumberOfReviews));
		
	}

}
