/*
 * Header-and-body text block that is left off the page when its body is empty.
 */
package com.talnemex.tv.market.ui.viewbinders;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.talnemex.R;

public class TextBlockBinder extends BaseBinder {
	private final String mHeader;
	private final String mContent;

	public TextBlockBinder(int parentLayoutId, String header, String content) {
		super(parentLayoutId, R.layout.market_details_textblock);
		mHeader = header;
		// Null content becomes empty here, so bindView treats null and empty alike and skips the
		// block.
		if (content == null) {
			mContent = new String();
		} else {
			mContent = content;
		}
	}

	@Override
	public void bindView(View parent, LayoutInflater inflater) {
		if (!TextUtils.isEmpty(mContent)) {
			super.bindView(parent, inflater);
		}
	}

	@Override
	public void bindData(View v, LayoutInflater inflater) {
		// The header is set as given; only the content decides whether the block appears at all.
		TextView header = (TextView) v.findViewById(R.id.market_details_textblock_header);
		header.setText(mHeader);
		TextView content = (TextView) v.findViewById(R.id.market_details_textblock_content);
		content.setText(mContent);
	}
}
