/*
 * Gallery adapter that shows one logo per string in the list, fetched through the application's
 * image manager. Each new cell is an ImageView subclass with a selector background that paints a
 * shared glare drawable over its image. The cell layout params and the glare are built once, on
 * the first cell created, then reused by every cell. Items and ids are just positions, and each
 * view is tagged with its position.
 */
package com.talnemex.tv.market.ui.fragments;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.talnemex.R;
import com.talnemex.app.Application;
import com.talnemex.utils.imagemanager.ImageManager;

import java.util.List;

public class ChannelsListAdapter extends BaseAdapter {

    private final Resources mRes;
    private final List<String> mLogos;
    private final ImageManager mManager;
    /**
     * mGlare and mItemLayout stay null until getView first creates a cell; after that every cell
     * shares them.
     */
    private Drawable mGlare;
    private Gallery.LayoutParams mItemLayout;
    /**
     * Subtracted from the glare's intrinsic size to get the size requested for each logo.
     */
    private final int mLogoPadding;

    public ChannelsListAdapter(Context ctx, List<String> logos) {
        mRes = ctx.getResources();
        mLogoPadding = (int) mRes.getDimension(R.dimen.channels_list_logo_padding);
        mLogos = logos;
        mManager = Application.getInstance().GetImageManager();
    }

    @Override
    public int getCount() {
        return mLogos.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the logo string.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Drawable logo = null;
        if (convertView == null) {
            // The selector's intrinsic size becomes the cell size when the shared layout is first
            // built.
            final Drawable selectorDrawable = mRes.getDrawable(R.drawable.gallery_logo_background_selector);
            if (mItemLayout == null) {
                mItemLayout = new android.widget.Gallery.LayoutParams(selectorDrawable.getIntrinsicWidth(),
                                                selectorDrawable.getIntrinsicHeight());
                mGlare = Application.getAppResources().getDrawable(R.drawable.gallery_logo_glare);
                // Centres the glare on the cell: for a 120x80 glare on a 100x70 cell, xDiff is 20
                // and yDiff is 10, giving bounds (10, 5, 90, 65); an odd difference puts the extra
                // pixel on the right or bottom.
                final int xDiff = mGlare.getIntrinsicWidth() - mItemLayout.width;
                final int yDiff = mGlare.getIntrinsicHeight() - mItemLayout.height;
                mGlare.setBounds(xDiff / 2, yDiff / 2, mItemLayout.width - (xDiff + 1) / 2, mItemLayout.height - (yDiff + 1) / 2);
            }
            GlareImageView imageView = new GlareImageView(parent.getContext());
            imageView.setLayoutParams(mItemLayout);
            imageView.setScaleType(ImageView.ScaleType.CENTER);
            imageView.setBackgroundDrawable(selectorDrawable);
            convertView = imageView;
        }
        // mGlare is already set here because a recycled view only exists after a first cell was
        // created; a 120x80 glare with padding 10 asks for a 110x70 logo.
        logo = mManager.getDrawable(mLogos.get(position), mGlare.getIntrinsicWidth() - mLogoPadding,
                                    mGlare.getIntrinsicHeight() - mLogoPadding, android.R.drawable.stat_notify_sync, android.R.drawable.stat_notify_error,
                                    1);
        ((ImageView) convertView).setImageDrawable(logo);
        // Stores the position so code holding only the view can read back which item it shows.
        convertView.setTag(Integer.valueOf(position));
        return convertView;
    }

    /**
     * Draws the adapter's shared glare after the normal image drawing, so it sits on top using the
     * bounds set in getView.
     */
    private class GlareImageView extends ImageView {

        public GlareImageView(Context context) {
            super(context);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            mGlare.draw(canvas);
        }
    }

}
