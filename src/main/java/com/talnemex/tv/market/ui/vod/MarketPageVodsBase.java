package com.talnemex.tv.market.ui.vod;

import com.talnemex.tv.fragments.behave.VodChannelLoader;
import com.talnemex.tv.market.items.ItemsUtils;
import com.talnemex.tv.market.items.interfaces.ItemUi;
import com.talnemex.tv.market.ui.fragments.MarketBaseUiFragment;
import com.talnemex.utils.PreferenceUtil;

import java.util.List;

/**
 * Base of the market's VOD pages: they receive a category's videos and remember, per category, the
 * video last chosen.
 */
public abstract class MarketPageVodsBase extends MarketBaseUiFragment implements VodChannelLoader.OnNewVodVideosListener {

	protected String getPreferedVideoId(String categoryId) {
		return PreferenceUtil.getVideoForCategory(categoryId);
	}

	protected void savePreferedVideoId(String categoryId, String videoId) {
		PreferenceUtil.setVideoIdForCategory(categoryId, videoId);
	}

	/**
	 * Position of the category's saved video in videos, 0 when none is saved or it is gone.
	 */
	protected int getPreferedVideoPosition(String categoryId, List<? extends ItemUi> videos) {
		return Math.max(0, ItemsUtils.searchItemById(videos, getPreferedVideoId(categoryId), 0));
	}
}
