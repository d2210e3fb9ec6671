/*
 * Callback that a review block invokes when its container is clicked.
 */
package com.talnemex.tv.market.ui.viewbinders;

public interface OnReviewListener {
	public abstract void onReview(float oldRating, int ratingsNumber, String channelId);
}
