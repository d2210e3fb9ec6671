/*
 * Content tile that fills a title, description, price and rating bar from its constructor values.
 * The logo and click navigation come from BaseItemWithImage.
 */
package com.talnemex.tv.market.ui.grid.items;

import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.talnemex.R;

public class ItemContent extends BaseItemWithImage {
	public static final int ITEM_TYPE = 3;
	private final String mTitle;
	private final String mDescription;
	private final String mPrice;
	private final float mRating;

	public ItemContent(final String logoUrl, final String title, final String description, final String price, final float rating, final String navUrl) {
		super(logoUrl, navUrl);
		mTitle = title;
		mPrice = price;
		mDescription = description;
		mRating = rating;
		// Width 2 and height 1, the same cell size as the category tiles.
		setCellSize(2, 1);
	}
	
	@Override
	public void bind(ViewGroup cell, boolean isRebinding) {
		// super.bind runs first, so the cell is recorded and the overlay wired before these fields
		// are written.
		super.bind(cell, isRebinding);
		TextView title = (TextView) cell.findViewById(R.id.market_item_title);
		title.setText(mTitle);
		
		TextView description = (TextView) cell.findViewById(R.id.market_item_content_description);
		description.setText(mDescription);
		
		TextView price = (TextView) cell.findViewById(R.id.market_item_content_price);
		price.setText(mPrice);	
		
		RatingBar rating = (RatingBar) cell.findViewById(R.id.market_item_content_rating);
		// The rating goes in unchanged; nothing here limits it to the bar's range.
		rating.setRating(mRating);
		
	}

	@Override
	public int getItemType() {
		return ITEM_TYPE;
	}

	@Override
	public int getLayoutId() {
		return R.layout.market_item_content;
	}

}
