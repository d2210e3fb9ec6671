package com.talnemex.tv.market.ui.grid.items;

import android.content.res.Resources;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talnemex.R;
import com.talnemex.app.Application;
import com.talnemex.tv.market.items.VodVideo;
import com.talnemex.tv.market.ui.grid.MarketGridItemType;

/**
 * Grid item for a video: its preview and name, and its description when asked for; a click opens
 * the video's page.
 */
public class ItemVodVideo extends BaseItemWithImage {

	private final VodVideo mVideo;
	private final boolean mWithDescription;

	public ItemVodVideo(VodVideo item, boolean withDescription) {
		super(item.mPreview != null ? item.mPreview.mUrl : "", item.getBrowseHref());
		mVideo = item;
		mWithDescription = withDescription;
		initSize(Application.getAppResources());
	}

	/** Sets the item's span in cells; a plain video takes two cells by one, as content does. */
	protected void initSize(final Resources resources) {
		setCellSize(2, 1);
	}

	@Override
	public void bind(ViewGroup cell, boolean isRebinding) {
		super.bind(cell, isRebinding);
		((TextView) cell.findViewById(R.id.market_item_title)).setText(mVideo.mName);
		if (mWithDescription) {
			((TextView) cell.findViewById(R.id.market_item_content_description)).setText(mVideo.mDescription);
		}
	}

	@Override
	public int getItemType() {
		return MarketGridItemType.VOD_VIDEO;
	}

	@Override
	public int getLayoutId() {
		return R.layout.market_item_content;
	}
}
