/*
 * Supplies channel logo tiles to a Gallery. Each ItemData holds a logo URL and a locked flag.
 * getView reuses the recycled view, or builds a FastImageView sized to the background selector's
 * intrinsic size. setImage then loads the logo through the app-wide ImageManager. For locked
 * channels it draws the lock icon onto a copy of the logo.
 */
package com.talnemex.tv.market.ui.fragments;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.talnemex.R;
import com.talnemex.app.Application;
import com.talnemex.utils.imagemanager.ImageManager;
import com.talnemex.widgets.FastImageView;

import java.util.List;

public class AdapterChannels extends BaseAdapter {

	public static class ItemData {
		public String logoUrl;
		public boolean locked;

		public ItemData(String _logoUrl, boolean _locked) {
			logoUrl = _logoUrl;
			locked = _locked;
		}
	}

	private final Resources mRes;
	private final List<ItemData> mLogos;
	private final ImageManager mManager;
	/**
	 * Decoded once in the constructor and drawn onto every locked logo.
	 */
	private Bitmap mLock;

	public AdapterChannels(Context ctx, List<ItemData> logos) {
		mRes = ctx.getResources();
		mLogos = logos;
		mManager = Application.getInstance().getImageManager();
		mLock = BitmapFactory.decodeResource(mRes, R.drawable.closed);
	}

	@Override
	public int getCount() {
		return mLogos.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than the ItemData.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Created lazily from the first background's intrinsic size and shared by every tile this
	 * adapter builds.
	 */
	private Gallery.LayoutParams mItemLayout;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			final Drawable background = mRes.getDrawable(R.drawable.gallery_logo_background_selector);
			if (mItemLayout == null) {
				mItemLayout = new Gallery.LayoutParams(background.getIntrinsicWidth(), background.getIntrinsicHeight());
			}
			final ImageView imageView = new FastImageView(parent.getContext());
			imageView.setLayoutParams(mItemLayout);
			imageView.setScaleType(ImageView.ScaleType.CENTER);
			imageView.setBackgroundDrawable(background);
			convertView = imageView;
		}

		setImage((ImageView)convertView, mLogos.get(position));
		// The tag holds the position currently shown and is rewritten whenever the view is
		// recycled.
		convertView.setTag(position);
		return convertView;
	}

	public void setImage(ImageView dest, ItemData data) {
		final Drawable logo = mManager.getDrawable(
			data.logoUrl,
			0, 0,
			android.R.drawable.stat_notify_sync,
			android.R.drawable.stat_notify_error,
			1
		);
		
		// Only a BitmapDrawable with a non-null bitmap gets the lock overlay. Any other drawable,
		// or null, falls through to the plain assignment at the end.
		if (data.locked && logo != null && logo instanceof BitmapDrawable) {
			final Bitmap blogo = ((BitmapDrawable)logo).getBitmap();
			if (blogo != null) {
				int nWidth = blogo.getWidth( );
				int nHeight = blogo.getHeight( );
				// Drawing goes into a new bitmap of the same size and config, so the bitmap
				// obtained from the manager is left unchanged.
				final Bitmap bmOverlay = Bitmap.createBitmap( nWidth, nHeight, blogo.getConfig( ) );
				
				final Canvas canvas = new Canvas( bmOverlay );
				final Matrix matrix = new Matrix( );
				canvas.drawBitmap( blogo, matrix, null );
				// The lock sits at the bottom-left with a 1/16 inset. For a 160x120 logo and a
				// 24px-high lock: x = 160/16 = 10, y = 120 - 120/16 - 24 = 120 - 7 - 24 = 89,
				// using integer division.
				canvas.drawBitmap(mLock, nWidth/16, nHeight - nHeight/16 - mLock.getHeight(), null);
				
				dest.setImageDrawable(new BitmapDrawable(mRes, bmOverlay));
				return;
			}
		}
		
		dest.setImageDrawable(logo);
	}
}
