/*
 * Image view that reloads its URL over and over. startRefreshing loads in a background AsyncTask
 * through ImageManager.loadDrawable, shows any non-null result, and, while refreshing and
 * refreshTime is positive, schedules the next load refreshTime milliseconds later. stopRefreshing
 * or detaching from the window ends the cycle.
 */
package com.talnemex.widgets;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.AttributeSet;

import com.talnemex.utils.imagemanager.ImageManager;

public class RefreshableUrlImageView extends UrlImageView {
	/**
	 * Delay in milliseconds between loads; zero or less means a single load.
	 */
	private int refreshTime;
	private String url;
	private boolean refreshing;
	private Handler handler = new Handler();
	private Runnable refreshTask = new Runnable() {
		@Override
		public void run() {
			startRefreshing();
		}
	};

	public RefreshableUrlImageView(final Context context) {
		super(context);
	}

	public RefreshableUrlImageView(final Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RefreshableUrlImageView(final Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public void setRefreshTime(int refreshTime){
		this.refreshTime = refreshTime;
	}
	
	@Override
	public void setImageUrl(String imageUrl){
		// Kept so each refresh reloads the latest URL.
		this.url = imageUrl;
		super.setImageUrl(imageUrl);
	}
	
	public void startRefreshing(){
		refreshing = true;
		new AsyncTask<Void, Void, Drawable>(){

			@Override
			protected Drawable doInBackground(Void... params) {
				if(url != null){
					// Passing false skips the memory cache, so each cycle downloads again unless a
					// task for the URL is already in progress.
					return mManager.loadDrawable(url, getWidth(), getHeight(),0 , 0, ImageManager.SCALE_TYPE_CENTER_INSIDE, false);
				}
				return null;
			}

			@Override
			protected void onPostExecute(Drawable result) {
				if(result != null){
					setImageDrawable(result);
				}
				// Checking refreshing stops a load that finishes after stopRefreshing from
				// scheduling another one.
				if(refreshTime > 0 && refreshing){
					// Clearing first leaves at most one pending refresh if startRefreshing runs
					// again.
					handler.removeCallbacks(refreshTask);
					handler.postDelayed(refreshTask, refreshTime);
				}
			}
			
		}.execute();
	}

	public void stopRefreshing(){
		refreshing = false;
		handler.removeCallbacks(refreshTask);
	}
	
	@Override
	protected void onDetachedFromWindow() {
		stopRefreshing();
		super.onDetachedFromWindow();
	}
	
	@Override
	protected Drawable getDrawable(String imageUrl) {
		// Passes false so this view skips the memory cache.
		return mManager.getDrawable(imageUrl, getWidth(), getHeight(), 0, 0, ImageManager.SCALE_TYPE_CENTER_INSIDE, false);
	}
}
