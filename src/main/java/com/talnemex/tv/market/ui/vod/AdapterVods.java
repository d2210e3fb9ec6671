/*
 * Binds a list of VOD items to rows and loads their preview images. Subclasses choose the row
 * layout and the preview size. getView inflates a row only when there is no recycled view to
 * reuse, and it attaches a full VOD view holder to each new row. On later calls it gets the holder
 * back from the view tag and rebinds it to the item at that position.
 */
package com.talnemex.tv.market.ui.vod;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.talnemex.app.Application;
import com.talnemex.tv.market.items.interfaces.ItemUi;
import com.talnemex.utils.imagemanager.ImageManager;

import java.util.ArrayList;

public abstract class AdapterVods extends ArrayAdapter<ItemUi> {

    private final ImageManager mImageManager = Application.getInstance().getImageManager();

    private final LayoutInflater mInflater;
    private OnItemDetailListener mDetaillistener;

    public AdapterVods(Context ctx, ArrayList<ItemUi> data) {
        // The resource ids are 0 because getView inflates each row itself, so ArrayAdapter's
        // default inflation is never used.
        super(ctx, 0, 0, data);
        mInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    protected abstract int getItemLayoutId();

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        VodViewHolderBase itemViewHolder;
        if (convertView == null) {
            convertView = mInflater.inflate(getItemLayoutId(), parent, false);
            // The holder gets whatever detail listener is set when the row is first inflated, so
            // set the listener before the list is drawn.
            itemViewHolder = VodViewHolderFull.newInstance(convertView, mDetaillistener);
        } else {
            // This cast assumes every recycled view came from this adapter and already carries its
            // holder as a tag.
            itemViewHolder = (VodViewHolderBase) convertView.getTag();
        }

        ItemUi v = getItem(pos);
        itemViewHolder.setData(v);
        convertView.setTag(itemViewHolder);
        return convertView;
    }

    protected void setImage(ImageView dest, String url) {
        // Images are requested at the subclass's preview size, with platform sync and error icons
        // as the loading and failure drawables.
        Drawable image = mImageManager.getDrawable(url, getPreviewWidth(), getPreviewHeight(), android.R.drawable.stat_notify_sync, android.R.drawable.stat_notify_error, 1);
        dest.setImageDrawable(image);
    }

    protected abstract int getPreviewWidth();

    protected abstract int getPreviewHeight();

    public void setOnItemDetailListener(OnItemDetailListener listener) {
        this.mDetaillistener = listener;
    }
}
