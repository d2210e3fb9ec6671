package com.talnemex.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Gallery;

/**
 * Horizontal list of channel logos. Moving right past the last channel is the "plus" that asks for
 * more channels (the market).
 */
public class ChannelsList extends Gallery {

	private View.OnClickListener mPlusClickListener;

	public ChannelsList(Context context) {
		super(context);
	}

	public ChannelsList(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnPlusClickListener(View.OnClickListener listener) {
		mPlusClickListener = listener;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && mPlusClickListener != null
				&& getSelectedItemPosition() == getCount() - 1) {
			mPlusClickListener.onClick(this);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
