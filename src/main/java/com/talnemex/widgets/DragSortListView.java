package com.talnemex.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.ListView;

/**
 * ListView whose items can be moved: while an item is picked (centre key), up and down move it one
 * row and the drop listener reorders the data; the centre key puts it down.
 */
public class DragSortListView extends ListView {

	public interface DropListener {
		void drop(int from, int to);
	}

	private DropListener mDropListener;
	private int mPicked = INVALID_POSITION;

	public DragSortListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDropListener(DropListener listener) {
		mDropListener = listener;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (mDropListener != null) {
			if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
				mPicked = mPicked == INVALID_POSITION ? getSelectedItemPosition() : INVALID_POSITION;
				return true;
			}
			if (mPicked != INVALID_POSITION && (keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN)) {
				final int target = mPicked + (keyCode == KeyEvent.KEYCODE_DPAD_UP ? -1 : 1);
				if (target >= 0 && target < getCount()) {
					mDropListener.drop(mPicked, target);
					mPicked = target;
					setSelection(target);
				}
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
}
