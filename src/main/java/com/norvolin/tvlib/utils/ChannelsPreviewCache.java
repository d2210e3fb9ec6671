/*
 * Keeps downloaded logo bitmaps for up to 16 channels in an access-ordered map and repeatedly
 * refreshes the one for the selected channel. selectChannel cancels any scheduled download, finds
 * or creates the channel's item and resets it when its URL changed or it is stale. It then calls
 * the observer at once and schedules run() on the background executor with a fixed ten-second
 * delay. run() reads mSelectedItem on the background thread and sends a conditional GET; on 200 it
 * stores the decoded drawable and posts mNotifier to the main thread, which registers the observer
 * as an idle handler.
 */
package com.norvolin.tvlib.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.MessageQueue;

import com.talnemex.app.shared.IOHelper;
import com.norvolin.tvlib.generic.TvApplication;

import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

public class ChannelsPreviewCache implements Runnable
{
	//
	// Nested types
	//
	
	// Item in cache
	private static final class CacheItem
	{
		final int       mIdChannel;
		String          mUrl;
		String          mModified;
		BitmapDrawable  mDrawable;
		long            mtLastDownload;
		
		private CacheItem(int idChannel)
		{
			mIdChannel = idChannel;
		}
		
		/**
		 * Clearing mModified makes the next request unconditional, and clearing mDrawable makes
		 * getSelectedPreview return null until a new download lands. The same URL within ten
		 * minutes keeps both; a new item always resets because mUrl is null.
		 */
		private void setUrl(String Url)
		{
			if (!Url.equals(mUrl) || System.currentTimeMillis() - mtLastDownload > OUTDATE_TIMEOUT_MILLISEC)
			{
				mUrl = Url;
				// cancel current
				mModified = null;
				mDrawable = null;
			}
		}
	}
	
	//
	// Static constants
	//
	
	private static final int RAM_CACHE_SIZE = 16;
	/**
	 * Period between repeated downloads of the selected item, and also the minimum gap after its
	 * last download before the first one.
	 */
	private static final int CHECK_TIMEOUT_MILLISEC = 10 * 1000; // 10 secs
	private static final int OUTDATE_TIMEOUT_MILLISEC = 10 * 60 * 1000; // 10 mins
	
	//
	// Fields
	//
	
	// Main thread handler
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	
	// Task which waiting until data is useful
	private final Runnable mNotifier = new Runnable()
	{

		@Override
		public void run()
		{
			// Runs on the main thread, so the observer is called only once the main queue has
			// nothing pending, not from the download thread.
			if (mObserver != null)
				Looper.myQueue().addIdleHandler(mObserver);
		}
		
	};
	
	// Items cache
	private final LinkedHashMap<Integer, CacheItem> mCache = new LinkedHashMap<Integer, CacheItem>(RAM_CACHE_SIZE, (float)1.0, true)
	{

		/* (non-Javadoc)
		 * @see java.util.LinkedHashMap#removeEldestEntry(java.util.Map.Entry)
		 */
		@Override
		protected boolean removeEldestEntry(Map.Entry<Integer, CacheItem> eldest)
		{
			// With access order on, the get in selectChannel moves an item to the end, so putting
			// a 17th entry drops the least recently selected channel.
			return size() > RAM_CACHE_SIZE;
		}
		
	};
	
	/**
	 * A single client shared by every scheduled run of this cache.
	 */
	private final HttpClient mHttpClient = FileDownloadUtil.getHttpClient();
	private MessageQueue.IdleHandler mObserver;
	private CacheItem mSelectedItem;
	private ScheduledFuture<?> mDownloadTask;
	
	//
	// Properties
	//
	
	public void setObserver(MessageQueue.IdleHandler observer)
	{
		mObserver = observer;
	}
	
	public void removeObserver(MessageQueue.IdleHandler observer)
	{
		if (observer == mObserver)
		{
			cancelDownload();
			mObserver = null;
		}
	}
	
	public void selectChannel(int idChannel, String LogoUrl)
	{
		cancelDownload();
		if (LogoUrl != null)
		{
			// Reselecting the current channel skips the lookup and keeps the item already held.
			if (mSelectedItem   == null || mSelectedItem.mIdChannel != idChannel)
			{
				Integer key = idChannel;
				mSelectedItem   = mCache.get(key);
				if (mSelectedItem == null)
				{
					mSelectedItem = new CacheItem(idChannel);
					mCache.put(key, mSelectedItem);
				}
			}
			mSelectedItem.setUrl(LogoUrl);
			// Called synchronously before the download so the observer sees the item's current
			// drawable, which is null right after a reset.
			if (mObserver != null)
				mObserver.queueIdle();
			startDownload();
		}
	}
	
	public BitmapDrawable getSelectedPreview()
	{
		return mSelectedItem == null ? null : mSelectedItem.mDrawable;
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public void run()
	{
		// Copied to a local because selectChannel on the main thread may replace mSelectedItem
		// while this download runs.
		CacheItem Item = mSelectedItem;
		if (Item != null)
		{
			InputStream STR = null;
			try
			{
				String Url = Item.mUrl;
				HttpGet request = new HttpGet (Url);
				// If-Modified-Since is sent only once an earlier download saved a Last-Modified
				// value; a 304 reply then takes the else branch and keeps the old drawable.
				FileDownloadUtil.SetRequestModified(Item.mModified, request);
				
				HttpResponse response = mHttpClient.execute(request);
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
				{
					HttpEntity ent = response.getEntity();
					STR = ent.getContent();
					Bitmap bmp = BitmapFactory.decodeStream(STR);
					ent.consumeContent();
					// setUrl may have changed the URL during the request; a result for the old URL
					// is discarded rather than stored under the new one.
					if (Url.equals(Item.mUrl))
					{
						Item.mDrawable = bmp == null ? null : new BitmapDrawable(TvApplication.getInstance().getResources(), bmp);
						Item.mModified = FileDownloadUtil.GetLastModified(response);
						Item.mtLastDownload = System.currentTimeMillis();
					}
					ent.consumeContent();
					// Notifies only if this item is still the selected one.
					if (mObserver != null && Item == mSelectedItem)
						mMainHandler.post(mNotifier);
				}
				else
				{
					HttpEntity ent = response.getEntity();
					if (ent != null)
						ent.consumeContent();
				}
			}
			catch (Throwable e)
			{
				// Every failure is caught so no exception leaves run(); an escaping exception
				// would stop further executions of the fixed-delay task.
				e.printStackTrace(System.err);
			}
			IOHelper.closeSilent(STR);
		}
	}
	
	//
	// Implementation
	//
	
	private void cancelDownload()
	{
		if (mDownloadTask != null)
		{
			// cancel(false) does not interrupt a run in progress, so a running download can still
			// finish and write into its item.
			mDownloadTask.cancel(false);
			mDownloadTask = null;
		}
	}
	
	private void startDownload()
	{
		// Waits until ten seconds after the last download. Example: downloaded four seconds ago
		// gives 10000 - 4000 = 6000 ms; never downloaded (0) gives a negative value, so it starts
		// at once.
		long tWait = mSelectedItem.mtLastDownload - System.currentTimeMillis() + CHECK_TIMEOUT_MILLISEC;
		mDownloadTask = TvApplication.getBackgroundExecutor().scheduleWithFixedDelay(this, tWait > 0 ? tWait : 0, CHECK_TIMEOUT_MILLISEC, TimeUnit.MILLISECONDS);
	}
}
