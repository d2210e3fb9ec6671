/*
 * Grid cell for a movie video that uses its own layout and a width set so that movie_cells_per_row
 * cells share the featured width.
 */
package com.talnemex.tv.market.ui.grid.items;

import android.content.res.Resources;

import com.talnemex.R;
import com.talnemex.tv.market.items.VodVideo;

public class ItemMovieVideo extends ItemVodVideo {

    public ItemMovieVideo(VodVideo item) {
        super(item, false);
    }

    @Override
    public int getLayoutId() {
        return R.layout.market_item_movie_video;
    }

    @Override
    protected void initSize(final Resources resources) {
        // Multiplies before dividing so integer truncation happens once; for example, 16 * 12 / 4
        // gives 48.
        final int width = resources.getInteger(R.integer.market_item_aspect_width)
                * resources.getInteger(R.integer.featured_items_width)
                / resources.getInteger(R.integer.movie_cells_per_row);
        setCellSize(width, resources.getInteger(R.integer.market_video_aspect_height));
    }
}
