/*
 * Turns image URLs into Drawables, using an in-memory Cache first and otherwise one shared
 * DownloadTask per URL, kept in a map and a newest-first queue guarded by the manager's lock. Each
 * submit to the four-thread pool runs the manager once, which pops the front task and fetches it
 * over HTTP. The decoded bitmap goes into the cache, and the task's waiting placeholders load from
 * it and are refreshed on the main thread. When the task was created with the cache-file flag, the
 * raw bytes are handed to a single writer thread. Callers get a cached drawable, a fail drawable,
 * or a placeholder that changes once the download ends.
 */
package com.talnemex.utils.imagemanager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.text.TextUtils;

import com.talnemex.baselib.app.ApplicationBase;
import com.talnemex.utils.LogTv;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

public class ImageManager implements Runnable {
	public final static int SCALE_TYPE_FIT_XY = 0;
	public final static int SCALE_TYPE_CENTER_INSIDE = 1;

	private final static String TAG = "ImageManager";
	private final static int SCALE_TYPE_DEFAULT = SCALE_TYPE_CENTER_INSIDE;

	private final Cache mCache;
	/**
	 * Pending tasks, most recently requested first; read and changed only while holding this
	 * manager's lock.
	 */
	private final LinkedList<DownloadTask> mTaskQueue = new LinkedList<DownloadTask>();
	/**
	 * Holds a task from creation until completeDownload, so repeated requests for a URL join the
	 * queued or running task instead of starting another download.
	 */
	private final HashMap<String, DownloadTask> mTaskMap = new HashMap<String, DownloadTask>(16);
	private final ThreadPoolExecutor mDownloadExecutor = new ThreadPoolExecutor(4, 4, 10, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
	/**
	 * Single thread given to ImageBuffer.save for writing cache files.
	 */
	private final ThreadPoolExecutor mWriteExecutor = new ThreadPoolExecutor(1, 1, 10, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
	/**
	 * Bound to the main looper so waiting drawables are refreshed on the UI thread.
	 */
	private final Handler mUiHandler;

	public ImageManager(Context ctx) {
		mCache = new Cache(ctx.getResources());
		ApplicationBase.handleAllowCoreThreadTimeOut(mDownloadExecutor);
		ApplicationBase.handleAllowCoreThreadTimeOut(mWriteExecutor);
		mUiHandler = new Handler(Looper.getMainLooper());
	}

	/**
	 * @return nullable
	 */
	public Drawable getDrawable(String imageUrl) {
		return getDrawable(imageUrl, 0, 0, 0, 0, SCALE_TYPE_DEFAULT);
	}

	public Drawable getDrawable(String imageUrl, int cx, int cy, int idProgress, int idFail) {
		return getDrawable(imageUrl, cx, cy, idProgress, idFail, SCALE_TYPE_DEFAULT);
	}


	/**
	 * With bUseCacheFile false the memory cache is skipped. If a task already exists for the URL,
	 * it is reused and keeps the flag it was created with.
	 */
	public Drawable getDrawable(String imageUrl, int cx, int cy, int idProgress, int idFail, int scaleType, boolean bUseCacheFile) {
		if (bUseCacheFile) {
			return getDrawable(imageUrl, cx, cy, idProgress, idFail, scaleType);
		} else {
			final long llStart = System.currentTimeMillis();
			try {
				if (!TextUtils.isEmpty(imageUrl)) {
					final DownloadTask downloadTask = getDownloadTask(imageUrl, false);
					return downloadTask.getDrawable(cx, cy, idProgress, idFail, scaleType);
				}
				return getDrawable(idFail);
			} finally {
				LogTv.i(TAG, "getDrawable: " + Long.toString(System.currentTimeMillis() - llStart) + "ms ->" + imageUrl);
			}
		}


	}

	/**
	 * @param idProgress
	 *            0 for none
	 * @param idFail
	 *            0 for none
	 * @return nullable
	 */
	public Drawable getDrawable(String imageUrl, int cx, int cy, int idProgress, int idFail, int scaleType) {
		final long llStart = System.currentTimeMillis();
		try {
			if (TextUtils.isEmpty(imageUrl)) {
				return getDrawable(idFail);
			}
			// A cache hit returns at once without creating or reordering any task.
			final Drawable result = mCache.getDrawable(imageUrl, cx, cy, scaleType);
			if (result != null) {
				return result;
			}
			final DownloadTask downloadTask = getDownloadTask(imageUrl, true);
			return downloadTask.getDrawable(cx, cy, idProgress, idFail, scaleType);
		} finally {
			LogTv.i(TAG, "getDrawable: " + Long.toString(System.currentTimeMillis() - llStart) + "ms ->" + imageUrl);
		}
	}

	/**
	 * Drops the first seven characters of the URL, so a URL shorter than seven characters throws
	 * here.
	 */
	static String getCacheFilePath(String url) {
		return ApplicationBase.getCacheFile(Uri.encode(url.substring(7))).getPath();
	}

	private static Drawable getDrawable(int id) {
		// Ids of zero or below give null, which is how "0 for none" works.
		return id <= 0 ? null : ApplicationBase.getInstance().getResources().getDrawable(id);
	}

	/**
	 * Example: requests for A then B leave the queue as [B, A], and asking for A again makes it
	 * [A, B]. A task already taken by a thread is no longer queued, so remove fails and it is left
	 * alone.
	 */
	private synchronized DownloadTask getDownloadTask(String url, boolean bUseCacheFile) {
		DownloadTask dt = mTaskMap.get(url);

		if (dt == null) {
			dt = new DownloadTask(url, bUseCacheFile);
			mTaskMap.put(url, dt);
			mTaskQueue.addFirst(dt);
			mDownloadExecutor.submit(this);
		} else if (mTaskQueue.size() > 0 && mTaskQueue.getFirst() != dt && mTaskQueue.remove(dt)) {
			// already queued: move it to the front
			mTaskQueue.addFirst(dt);
		}
		return dt;
	}

	/**
	 * The URL is unmapped even on failure, so a later request starts a fresh download.
	 */
	private synchronized void completeDownload(String url, Bitmap bitmap) {
		mTaskMap.remove(url);
		if (bitmap != null) {
			final CacheKey key = new CacheKey(url, 0, 0);
			key.setRealSize(0, 0, bitmap, 0);
			mCache.put(key, bitmap);
		}
	}

	@Override
	public void run() {
		Process.setThreadPriority(Process.THREAD_PRIORITY_LESS_FAVORABLE);
		DownloadTask dt;
		synchronized (this) {
			// loadDrawable can take a task out of the queue before a pool thread gets to it, so a
			// run may find the queue empty and just return.
			if (mTaskQueue.size() <= 0) {
				return;
			}
			dt = mTaskQueue.removeFirst();
		}
		// Runs outside the lock so other threads can look up and queue tasks during the blocking
		// download.
		dt.run();
	}

	/**
	 * Blocks while downloading on the calling thread, so call it off the UI thread. If a download
	 * thread has already taken this URL's task, its placeholder is returned at once instead.
	 */
	public Drawable loadDrawable(String imageUrl, int cx, int cy, int idProgress, int idFail, int scaleType, boolean bUseCacheFile) {
		final DownloadTask downloadTask = getDownloadTask(imageUrl, bUseCacheFile);
		final boolean bQueued;
		synchronized (this) {
			// Removing under the lock decides who runs the task: exactly one of this caller or a
			// pool thread gets it out of the queue.
			bQueued = mTaskQueue.remove(downloadTask);
		}
		if (bQueued) {
			downloadTask.run();
		}
		return downloadTask.getDrawable(cx, cy, idProgress, idFail, scaleType);
	}

	/**
	 * Tries the cache file first, then downloads on the calling thread without touching the memory
	 * cache or the task map.
	 */
	public Bitmap loadBigestImage(String url, boolean bUseCacheFile){
		Bitmap bitmap = BitmapFactory.decodeFile(getCacheFilePath(url));

		if(bitmap == null) {
			final HttpClient hc = ApplicationBase.getInstance().getHttpClient();
			ImageBuffer imageBuffer;
			HttpResponse resp;
			imageBuffer = null;
			try {
				// The listed characters stay unescaped so URL delimiters survive while other
				// characters are percent-encoded.
				HttpGet get = new HttpGet(Uri.encode(url, ":/?=&#+"));
				resp = hc.execute(get);
				final StatusLine st = resp.getStatusLine();
				if (st != null && st.getStatusCode() == HttpStatus.SC_OK) {
					final HttpEntity ent = resp.getEntity();
					imageBuffer = new ImageBuffer((int) ent.getContentLength());
					ent.writeTo(imageBuffer);
					ent.consumeContent();
					bitmap = BitmapFactory.decodeByteArray(imageBuffer.getBuffer(), 0, imageBuffer.size());
				}
			} catch (Throwable ex) {
				bitmap = null;
				LogTv.e(TAG, "URL : " + url + ". Error: " + ex);
			}
			// imageBuffer is set whenever bitmap is non-null here, since a bitmap decoded from the
			// file skips this block.
			if (bitmap != null && bUseCacheFile) {
				imageBuffer.save(mWriteExecutor, url);
			}
		}
		return bitmap;
	}

	public interface DrawableLoadCallback {
		void onLoadComplete(Drawable drawable);
	}

	/**
	 * Clients that ask before completion get placeholders collected in mClients. Later askers read
	 * the cache directly.
	 */
	private final class DownloadTask {
		private final AwaitingDrawables mClients = new AwaitingDrawables();
		private final String mUrl;
		private final boolean mbUseCacheFile;
		private volatile boolean mCompleted;

		DownloadTask(String url, boolean bUseCacheFile) {
			mUrl = url;
			mbUseCacheFile = bUseCacheFile;
		}

		/**
		 * Synchronized with the block that sets mCompleted, so each caller is either added to
		 * mClients before completion or sees mCompleted and reads the cache.
		 */
		synchronized Drawable getDrawable(int cx, int cy, int idProgress, int idFail, int scaleType) {
			if (mCompleted) {
				// A miss after completion means the download failed or the entry is gone, so the
				// fail drawable is returned.
				final Drawable result = mCache.getDrawable(mUrl, cx, cy, scaleType);
				if (result != null) {
					return result;
				}
				return ImageManager.getDrawable(idFail);
			}

			final DynamicDrawable result = new DynamicDrawable(ImageManager.getDrawable(idProgress));
			mClients.add(new AwaitingDrawable(result, cx, cy, idProgress, idFail, scaleType));
			return result;
		}

		private void run() {
			final HttpClient hc = ApplicationBase.getInstance().getHttpClient();
			ImageBuffer imageBuffer;
			HttpResponse resp;
			Bitmap result;
			imageBuffer = null;
			result = null;
			HttpEntity ent = null;
			try {
				HttpGet get = new HttpGet(Uri.encode(mUrl, ":/?=&#+"));
				resp = hc.execute(get);
				// Taken before the status check so the finally block releases the entity on non-OK
				// responses and errors too.
				ent = resp.getEntity();
				final StatusLine st = resp.getStatusLine();
				if (st != null && st.getStatusCode() == HttpStatus.SC_OK) {
					imageBuffer = new ImageBuffer((int) ent.getContentLength());
					ent.writeTo(imageBuffer);
					result = BitmapFactory.decodeByteArray(imageBuffer.getBuffer(), 0, imageBuffer.size());
				}
			} catch (Throwable ex) {
				result = null;
				LogTv.e(TAG, "URL : " + mUrl + ". Error: " + ex);
			} finally {
				if (ent != null) {
					try {
						ent.consumeContent();
					} catch (Throwable ex) {
						LogTv.e(TAG, "URL : " + mUrl + ". Error: " + ex);
					}
				}
			}
			// Completion must be set before mClients is iterated below, so no new client is added
			// during the loop.
			synchronized (this) {
				mCompleted = true;
			}
			// Puts the bitmap into the cache before the clients load from it.
			ImageManager.this.completeDownload(mUrl, result);
			if (result == null) {
				LogTv.e(TAG, "Image = null. URL : " + mUrl);
				// A failed download passes a null cache and URL to every waiting client.
				mClients.loadFromCache(null, null);
			} else {
				mClients.loadFromCache(ImageManager.this.mCache, mUrl);
				if (mbUseCacheFile) {
					imageBuffer.save(mWriteExecutor, mUrl);
				}
			}
		}
	}

	private final class AwaitingDrawables extends ArrayList<AwaitingDrawable> implements Runnable {
		AwaitingDrawables() {
			// Starts with room for two waiting clients.
			super(2);
		}

		void loadFromCache(Cache cache, String url) {
			boolean result = false;
			for (final AwaitingDrawable a : this) {
				// Uses |= rather than || so every client loads even after one returns true.
				result |= a.loadFromCache(cache, url);
			}
			if (result) {
				// Posts itself once so all clients refresh in a single main-thread pass.
				ImageManager.this.mUiHandler.post(this);
			}
		}

        public void run() {
            for(final AwaitingDrawable a : this) {
            	a.run();
            }
        }
	}
}
