/*
 * Displays one string in a TextView and lets setText be called from any thread at any point in the
 * fragment's life. The text is kept in mText, saved across recreation, applied when the view is
 * built, and pushed to an existing view on the UI thread.
 */
package com.talnemex.tv.market.ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talnemex.R;
import com.talnemex.baselib.fragment.BaseFragment;

public class TextFragment extends BaseFragment
{
	private static final String KEY_TEXT = "text";

	private TextView mTextView;
	private String mText;

	public static final TextFragment newInstance()
	{
		return new TextFragment();
	}

	public void setText(String text)
	{
		mText = text;
		Activity a = getActivity();
		if (a != null)
		{
			// Without an activity, the text is only stored, and onCreateView applies it later.
			a.runOnUiThread(mSetText);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null)
		{
			// A saved state replaces any text set before onCreate; a missing key yields null,
			// which becomes an empty string below.
			mText = savedInstanceState.getString(KEY_TEXT);
		}
		if (mText == null)
		{
			mText = new String();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		mTextView = (TextView) inflater.inflate(R.layout.fragment_text, container, false);
		mTextView.setText(mText);
		return mTextView;
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		outState.putString(KEY_TEXT, mText);
		super.onSaveInstanceState(outState);
	}

	private final Runnable mSetText = new Runnable()
	{
		@Override
		public void run()
		{
			if (mTextView != null)
			{
				mTextView.setText(mText);
			}
		}
	};
}
