/*
 * Action bar with back, icon and search buttons, a title and a query field that takes the title's
 * place while a search is active. The base class turns search-button clicks and the Enter key into
 * initSearch or handleSearchQuery. A non-empty query is passed to the activity's search listener,
 * and setting a title always ends an open search.
 */
package com.talnemex.tv.market.ui.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.talnemex.R;

public class MarketActionBar extends MarketActionBarAbstract implements
								  View.OnClickListener,
								  View.OnKeyListener {
	private static final String TAG = "MarketActionBar";

	private TextView mTitle;
	
	private View mSearchButton;
	private EditText mSearchQuery;

	@Override
	public void setTitle(String text) {
		// Ending the search restores the title's visibility, so the new text is seen.
		mTitle.setText(text);
		if (mIsSearchActive)
			hideSearch();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.action_bar_market, container, false);
		
		// These ids reach the default branch of the base onClick, which forwards them to the
		// activity.
		view.findViewById(R.id.action_bar_back).setOnClickListener(this);
		view.findViewById(R.id.action_bar_icon).setOnClickListener(this);
		
		mSearchButton = view.findViewById(R.id.action_bar_search_button);
		mSearchButton.setOnClickListener(this);
		
		mSearchQuery = (EditText)view.findViewById(R.id.action_bar_search_query);
		// The base onKey turns an Enter key-down in this field into handleSearchQuery.
		mSearchQuery.setOnKeyListener(this);
		
		mTitle = ((TextView)view.findViewById(R.id.action_bar_title));
		
		return view;
	}

	@Override
	protected void handleSearchQuery() {
		// Read before hideSearch clears the field; an empty query just closes the search without
		// notifying anyone.
		String query = mSearchQuery.getText().toString();
		hideSearch();
		if (!TextUtils.isEmpty(query))
			mSearchQueryListener.onSearchQuery(query);
	}
	
	@Override
	protected void initSearch() {
		mSearchQuery.setText(new String());
		mSearchQuery.setVisibility(View.VISIBLE);
		mTitle.setVisibility(View.GONE);
		
		// With the flag set, the next search-button click submits the query instead of reopening
		// the search.
		mIsSearchActive = true;
		
		mSearchQuery.requestFocus();
		showSoftKeyoard(mSearchQuery);
	}
	
	/**
	 * Undoes initSearch: it clears the flag and the text, shows the title again and dismisses the
	 * keyboard.
	 */
	private void hideSearch()
	{
		mIsSearchActive = false;
		
		mSearchQuery.setText(new String());
		mSearchQuery.setVisibility(View.GONE);
		mTitle.setVisibility(View.VISIBLE);
		
		hideSoftKeyboard(mSearchQuery);
	}
}
