/*
 * Shows a preview image with a text and a progress bar, and forwards clicks on the whole view to
 * the host via OnPreviewClickListener. A bitmap can arrive through setImage at any time and is
 * kept in a field. While an activity is attached, the bitmap is applied on the UI thread. If the
 * view has not been built yet, onCreateView applies the stored bitmap when it creates the image
 * view.
 */
package com.talnemex.tv.market.ui.fragments;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talnemex.R;
import com.talnemex.utils.LogTv;

public class AccountPreviewFragment extends com.talnemex.baselib.fragment.BaseBroadcastFragment implements View.OnClickListener {

	private static final String TAG = "PreviewFragment";

	private OnPreviewClickListener mClickListener = null;
	private ImageView mImage;
	private TextView mText;
	private ProgressBar mProgress;
	private Bitmap mImageBitmap;

	/** Callback for external refreshing of image. */
	public void setImage(Bitmap bitmap) {
		LogTv.d(TAG, "Scheduling bitmap");
		mImageBitmap = bitmap;

		final Activity aa = getActivity();
		if (aa != null && mUpdateImage != null) {
			aa.runOnUiThread(mUpdateImage);
		}
		LogTv.d(TAG, "Scheduled bitmap");
	}

	/**
	 * Runs on the UI thread and does nothing until onCreateView has set mImage. A null bitmap
	 * clears the image.
	 */
	private final Runnable mUpdateImage = new Runnable() {
		@Override
		public void run() {
			LogTv.d(TAG, "Setting bitmap");
			if (mImage != null) {
				mImage.setImageBitmap(mImageBitmap);
				LogTv.d(TAG, "Bitmap set. is null: " + (mImageBitmap == null));
			}
		}
	};

	// ----- fragment instance management
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		LogTv.d(TAG, "Preview attached");
		try {
			// If the host does not implement the interface, the failure is logged and the listener
			// stays null, so no click handler is wired.
			mClickListener = (OnPreviewClickListener) activity;
		} catch (ClassCastException e) {
			LogTv.e(TAG, activity.toString() + " must implement OnPreviewClickListener");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, 
	                         Bundle savedInstanceState) {
		LogTv.d(TAG, "onCreate");
		View view = inflater.inflate(R.layout.main_preview_image, container, false);
		// The click handler is registered only when a listener exists, so onClick never runs with
		// a null listener.
		if (mClickListener != null) {
			view.setOnClickListener(this);
		}
		mImage = (ImageView) view.findViewById(R.id.preview_image);
		// Applies a bitmap that arrived before the view existed.
		mImage.setImageBitmap(mImageBitmap);
		mText = (TextView) view.findViewById(R.id.preview_text);
		mProgress = (ProgressBar) view.findViewById(R.id.preview_progress_bar);
		return view;
	}

	@Override
	public void onClick(View v) {
		mClickListener.onPreviewClick();
	}

	// ----- public listener interface
	public interface OnPreviewClickListener {
		public void onPreviewClick();
	}
}
