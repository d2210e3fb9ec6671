/*
 * Shared base for the market action bars. On attach it casts the activity to a click listener and
 * a search listener; if a cast fails, it only logs an error and the field stays null. Clicks on
 * the search button either start a search or submit one, depending on mIsSearchActive. Clicks on
 * the query field are ignored, and every other click goes to the activity. An Enter key-down
 * submits the search. Subclasses supply the title, search start and submit behaviour.
 */
package com.talnemex.tv.market.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.talnemex.R;

public abstract class MarketActionBarAbstract extends BaseFragment implements
        View.OnClickListener,
        View.OnKeyListener {
    private static final String TAG = "MarketActionBarAbstract";

    public interface OnSearchQuery {
        public void onSearchQuery(String query);
    }

    /**
     * Set and cleared by subclasses; onClick reads it to choose between starting and submitting a
     * search.
     */
    protected boolean mIsSearchActive;
    /**
     * Stays null if the activity does not implement OnSearchQuery.
     */
    protected OnSearchQuery mSearchQueryListener;
    protected View.OnClickListener mClickListener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            mClickListener = (View.OnClickListener) activity;
        } catch (ClassCastException e) {
            Log.e(TAG, activity.toString() + " must implement OnClickListener");
        }

        try {
            mSearchQueryListener = (OnSearchQuery) activity;
        } catch (ClassCastException e) {
            Log.e(TAG, activity.toString() + " must implement OnSearchQuery");
        }
    }

    public abstract void setTitle(String text);

    protected abstract void initSearch();

    protected abstract void handleSearchQuery();

    /**
     * Uses getActivity(), so it needs the fragment to be attached.
     */
    protected void showSoftKeyoard(View view) {
        InputMethodManager imm =
                (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, 0);
    }

    protected void hideSoftKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                                         Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Acting only on ACTION_DOWN handles each Enter press once; returning false lets the event
        // continue to the view's own handling.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
            case KeyEvent.KEYCODE_ENTER:
                handleSearchQuery();
                break;
            }
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.action_bar_search_button:
            // The same button toggles: the first click opens the search field, and the next click
            // submits the query.
            if (mIsSearchActive)
                handleSearchQuery();
            else
                initSearch();
            break;
        // Clicks on the query field itself are consumed without any action.
        case R.id.action_bar_search_query:
            break;
        default:
            mClickListener.onClick(v);
            break;
        }
    }
}
