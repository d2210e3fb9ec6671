/*
 * Loads images by URL, returning a bitmap drawable from an in-memory LRU cache or the on-disk
 * cache file when possible, and otherwise a placeholder DynamicDrawable that is filled in when a
 * background download ends. getDownloadTask keeps one DownloadTask per URL at the head of a queue
 * and submits this manager to a four-thread pool, each run taking the newest task. A finished task
 * caches the full-size bitmap, updates waiting placeholders on the UI thread and passes the raw
 * bytes to a single-thread executor that writes the cache file. Task map and queue are guarded by
 * the manager's lock.
 */
package com.talnemex.storage;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.util.Log;

import com.talnemex.app.Application;
import com.talnemex.utils.BaseDownload;
import com.talnemex.utils.imagemanager.DynamicDrawable;
import com.talnemex.utils.FileUtil;
import com.talnemex.utils.StreamBuffer;
import com.talnemex.utils.Util;

import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

public class ImageManager implements Runnable {

    public static final int SCALE_TYPE_FIT_XY = 0;
    public static final int SCALE_TYPE_CENTER_INSIDE = 1;
    
	/**
	 * Scale type used by the five-argument getDrawable.
	 */
	private final static int SCALE_TYPE_DEFAULT = SCALE_TYPE_CENTER_INSIDE;
	
	private final static String TAG = "ImageManager";
	/**
	 * LruCache counts entries here, so it holds at most 128 bitmaps whatever their byte size.
	 */
	private final Cache mCache = new Cache();
	/**
	 * Pending tasks, newest request first; run() always takes the head, so the most recently
	 * requested image is downloaded next.
	 */
	private final LinkedList<DownloadTask> mTaskQueue = new LinkedList<DownloadTask>();
	/**
	 * Holds tasks not yet completed; entries are removed in completeDownload, so after a failed
	 * download the next request for that URL starts a new download.
	 */
	private final HashMap<String, DownloadTask> mTaskMap = new HashMap<String, DownloadTask>(16);
	/**
	 * Each submit of this manager pops exactly one queued task, so submissions and queued tasks
	 * stay paired.
	 */
	private final ThreadPoolExecutor mDownloadExecutor = new ThreadPoolExecutor(4, 4, 10, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
	/**
	 * One writer thread, so cache-file writes run one at a time.
	 */
	private final ThreadPoolExecutor mWriteExecutor = new ThreadPoolExecutor(1, 1, 10, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());

	public ImageManager() {
		Application.handleAllowCoreThreadTimeOut(mDownloadExecutor);
		Application.handleAllowCoreThreadTimeOut(mWriteExecutor);
	}

	/**
	 * Ids of 0 give no progress or failure drawable, since getDrawable(int) returns null for them.
	 */
	public Drawable getDrawable(String imageUrl) {
		return getDrawable(imageUrl, 0, 0, 0, 0);
	}

	/**
	 * An empty URL returns the failure drawable without touching the cache; a cache miss returns
	 * the download task's drawable, which is a placeholder until the download finishes.
	 */
	public Drawable getDrawable(String imageUrl, int cx, int cy, int idProgress, int idFail) {
		final long tStart = System.currentTimeMillis();
		try {
			if (TextUtils.isEmpty(imageUrl)) {
				return getDrawable(idFail);
			}
			final Drawable drawable = mCache.getDrawable(imageUrl, cx, cy, SCALE_TYPE_DEFAULT);
			if (null != drawable) {
				return drawable;
			}
			final DownloadTask dlTask = getDownloadTask(imageUrl);
			return dlTask.getDrawable(cx, cy, idProgress, idFail, SCALE_TYPE_DEFAULT);
		}
		finally {
			Log.i(TAG, "getDrawable: " + Long.toString(System.currentTimeMillis() - tStart) + "ms ->" + imageUrl);
		}
	}
	
    public Drawable getDrawable(String imageUrl, int cx, int cy, int idProgress, int idFail, int scaleType) {
        final long tStart = System.currentTimeMillis();
        try {
            if (TextUtils.isEmpty(imageUrl)) {
                return getDrawable(idFail);
            }
            final Drawable drawable = mCache.getDrawable(imageUrl, cx, cy, scaleType);
            if (null != drawable) {
                return drawable;
            }
            final DownloadTask dlTask = getDownloadTask(imageUrl);
            return dlTask.getDrawable(cx, cy, idProgress, idFail, scaleType);
        }
        finally {
            Log.i(TAG, "getDrawable: " + Long.toString(System.currentTimeMillis() - tStart) + "ms ->" + imageUrl);
        }
    }

	private static String getCacheFilePath(String imageUrl) {
		// encode unicode
		imageUrl = Uri.encode(imageUrl.substring(7));
		return Application.getCacheFile(imageUrl).getPath();
	}

	private static Drawable getDrawable(int imageId) {
		return (imageId > 0) ? Application.getAppResources().getDrawable(imageId) : null;
	}

	/**
	 * A known task is moved to the queue head so a repeated request raises its priority; if remove
	 * fails, a worker already took it and nothing moves. A new task is queued first and one
	 * executor run is submitted for it.
	 */
	private synchronized DownloadTask getDownloadTask(String url) {
		DownloadTask task = mTaskMap.get(url);
		if (null == task) {
			task = new DownloadTask(url);
			mTaskMap.put(url, task);
			mTaskQueue.addFirst(task);
			mDownloadExecutor.submit(this);
		} else {
			if (mTaskQueue.size() > 0 && mTaskQueue.getFirst() != task && mTaskQueue.remove(task)) {
				mTaskQueue.addFirst(task);
			}
		}
		return task;
	}

	/**
	 * The key's base and display size both become the bitmap's own size, so later sized lookups
	 * match it through Key.equals and scale from it. A null result only clears the map entry.
	 */
	private synchronized void completeDownload(String url, Bitmap result) {
		mTaskMap.remove(url);
		if (null != result) {
			Cache.Key key = new Cache.Key(url, 0, 0);
			key.setRealSize(0, 0, result, SCALE_TYPE_FIT_XY);
			mCache.put(key, result);
		}
	}

	@Override
	public void run() {
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_LESS_FAVORABLE);
		final DownloadTask task;
		synchronized (this) {
			// Guards against an empty queue when a run finds nothing to take.
			if (mTaskQueue.size() <= 0) {
				return;
			}
			task = mTaskQueue.removeFirst();
		}
		task.run();
	}
	
	/**
	 * In-memory copy of a downloaded response; once handed to the write executor it writes its
	 * bytes to the URL's cache file and closes itself.
	 */
	private static final class ImageBuffer extends StreamBuffer implements Runnable {
	    
	    private String mUrl;

	    ImageBuffer(int bufferSize) {
	        super(bufferSize);
	    }

	    void save(ExecutorService executor, String url) {
	        mUrl = url;
	        executor.submit(this);
	    }

	    @Override
	    public void run() {
	        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_LOWEST);
	        FileOutputStream fos = null;
	        try {
	            final String path = getCacheFilePath(mUrl);
	            fos = new FileOutputStream(path);
	            // Write errors are swallowed; the finally block still closes the stream and the
	            // buffer.
	            fos.write(getBuffer(), 0, size());
	        } catch (Throwable t) {
	            // failing to write the cache file is not critical
	            return;
	        } finally {
	            FileUtil.closeSilent(fos);
	            FileUtil.closeSilent(this);
	        }
	    }
	}

	private static final class Cache extends LruCache<Cache.Key, Bitmap> {

		Cache() {
			super(128);
		}
		
		/**
		 * Lookup order: exact size in memory; then the full-size bitmap in memory, scaled and
		 * stored under the requested size; then the cache file, decoded, stored at full size and
		 * also stored scaled if the size differs. Returns null only when the file is missing or
		 * can't be decoded.
		 */
		Drawable getDrawable(String imageUrl, int cx, int cy, int scaleType) {
			Resources res = Application.getAppResources();
			BitmapDrawable bd;
			Key key = new Key(imageUrl, cx, cy);			
			Bitmap bitmap = get(key);
			if (null != bitmap) {
				bd = new BitmapDrawable(res, bitmap);
			} else {
				// With no requested size the first lookup already searched for the full-size
				// entry, so this second lookup is skipped.
				if (cx > 0 || cy > 0) {
					key.resetSize();
					bitmap = get(key);
					if (null != bitmap) {
						key.setRealSize(cx, cy, bitmap, scaleType);
						bitmap = Bitmap.createScaledBitmap(bitmap, key.mCx, key.mCy, true);
						put(key, bitmap);
						return new BitmapDrawable(res, bitmap);
					}
				}
				bitmap = BitmapFactory.decodeFile(getCacheFilePath(imageUrl));
				if (null == bitmap) {
					return null;
				}
				Log.i(TAG + ".Cache", "decodeFile: " + imageUrl);
				key.setRealSize(0, 0, bitmap, scaleType);
				put(key, bitmap);
				// Example: a 400x200 image requested at cx=100, cy=0 gives a 100x50 key that
				// differs, so a scaled copy is cached; cx=cy=0 gives null and the full bitmap is
				// returned.
				final Key kk = key.newResizedKey(cx, cy, scaleType);
				if (null != kk) {
					bitmap = Bitmap.createScaledBitmap(bitmap, kk.mCx, kk.mCy, true);
					put(kk, bitmap);
				}
				bd = new BitmapDrawable(res, bitmap);
			}
			return bd;
		}
		
		/**
		 * Names a cached bitmap by URL and display size mCx x mCy; mCxBase and mCyBase hold the
		 * full image size once a bitmap is known. Sizes are kept as short.
		 */
		private static final class Key {

			private final String mUrl;
			private short mCxBase;
			private short mCyBase;
			private short mCx;
			private short mCy;

			Key(String url, int cx, int cy) {
				mUrl = url;
				mCx = (short)cx;
				mCy = (short)cy;
			}

			public void resetSize() {
				mCx = mCy = 0;
			}

			public void setRealSize(int cx, int cy, Bitmap bitmap, int scaleType) {
				setRealSize(cx, cy, bitmap.getWidth(), bitmap.getHeight(), scaleType);
			}
			
			/**
			 * Unknown scale types fall back to fill.
			 */
			private void setRealSize(int cx, int cy, int cxImage, int cyImage, int scaleType) {
				switch (scaleType) {
	                case SCALE_TYPE_FIT_XY:
	                    setRealSizeFill(cx, cy, cxImage, cyImage);
	                    break;
	                case SCALE_TYPE_CENTER_INSIDE:
	                    setRealSizeCenterInside(cx, cy, cxImage, cyImage);
	                    break;
	                default:
	                    setRealSizeFill(cx, cy, cxImage, cyImage);
                }
			}

            private void setRealSizeFill(int cx, int cy, int cxImage, int cyImage) {
                mCxBase = (short)cxImage;
                mCyBase = (short)cyImage;
                // A missing side comes from the image's aspect ratio, e.g. a 300x150 image with
                // cy=50 gives cx=divRound(300*50,150)=100; when both sides are given they are used
                // as is, stretching the image.
                if (cx <= 0 && cy <= 0) {
                    mCx = mCxBase;
                    mCy = mCyBase;
                } else if (cx <= 0 && cy > 0) {
                    mCy = (short)cy;
                    mCx = (short)Util.divRound(cxImage * cy, cyImage);
                } else if (cx > 0 && cy <= 0) {
                    mCy = (short)Util.divRound(cyImage * cx, cxImage);
                    mCx = (short)cx;
                } else {
                    mCx = (short)cx;
                    mCy = (short)cy;
                }
            }
	        
            private void setRealSizeCenterInside(int cx, int cy, int cxImage, int cyImage) {
                mCxBase = (short)cxImage;
                mCyBase = (short)cyImage;
                if (cx <= 0 && cy <= 0) {
                    mCx = mCxBase;
                    mCy = mCyBase;
                } else if (cx <= 0 && cy > 0) {
                    mCy = (short)cy;
                    mCx = (short)Util.divRound(cxImage * cy, cyImage);
                } else if (cx > 0 && cy <= 0) {
                    mCy = (short)Util.divRound(cyImage * cx, cxImage);
                    mCx = (short)cx;
                } else {
                    // Scales by the smaller ratio so the whole image fits: 400x200 into 100x100
                    // gives min(0.25, 0.5)=0.25, so 100x50.
                    final float xx = (float) cx / (float) mCxBase;
                    final float yy = (float) cy / (float) mCyBase;
                    final float scale = Math.min(xx, yy);
                    mCx = (short) (mCxBase * scale);
                    mCy = (short) (mCyBase * scale);
                }
                
            }

			/**
			 * Treats this key's display size as the image size and returns a key for the requested
			 * size, or null when that equals the current size and no scaled copy is needed.
			 */
			public Key newResizedKey(int cx, int cy, int scaleType) {
				Key key = new Key(mUrl, cx, cy);
				key.setRealSize(cx, cy, mCx, mCy, scaleType);
				return ((mCx != key.mCx) || (mCy != key.mCy)) ? key : null;
			}

			@Override
			public int hashCode() {
				// Only the URL is hashed, so every size of one image falls in the same bucket and
				// equals() decides by size; this lets a request key with no base size find stored
				// keys.
				return mUrl.hashCode();
			}

			@Override
			public boolean equals(Object o) {
				try {
					Key key = (Key)o;
					// Sizes are compared from the side that knows its base size: stored keys have
					// mCxBase set, new request keys do not. A null or non-Key argument throws
					// inside the try and yields false.
					return key.mUrl.equals(mUrl) ? ((mCxBase > 0) ? sizeEquals(key) : key.sizeEquals(this)) : false;
				} catch (Throwable t) {
				}
				return false;
			}

			/**
			 * Resolves the other key's requested size against this key, filling a missing side:
			 * 0x0 means the base size, and cx=0, cy=50 on a 300x150 base gives cx=100. Matches
			 * when the result equals this key's display size.
			 */
			private final boolean sizeEquals(Key key) {
				int cx = key.mCx;
				int cy = key.mCy;
				if (cx <= 0) {
					if (cy <= 0) {
						cx = mCxBase;
						cy = mCyBase;
					} else if (cy == mCy) {
						cx = mCx;
					} else {
						cx = Util.divRound(mCxBase * cy, mCyBase);
					}
				} else if (cy <= 0) {
					if (cx == mCx) {
						cy = mCy;
					} else {
						cy = Util.divRound(mCyBase * cx, mCxBase);
					}
				}
				return (mCx == cx && mCy == cy);
			}
		}
	}

	/**
	 * Weak link to a placeholder given to a caller, with the size and resources it asked for; if
	 * the caller drops the placeholder, nothing is loaded or set for it.
	 */
	private static final class AwaitingDrawable extends WeakReference<DynamicDrawable> {

		private Drawable mResult;
		private final int mCx;
		private final int mCy;
		private final int mIdFail;
		private final int mIdProgress;
		private final int mScaleType;

		AwaitingDrawable(DynamicDrawable dd, int cx, int cy, int idProgress, int idFail, int scaleType) {
			super(dd);
			mCx = cx;
			mCy = cy;
			mIdProgress = idProgress;
			mIdFail = idFail;
			mScaleType = scaleType;
		}
		
		/**
		 * Returns whether the placeholder must be updated. A cache hit counts; otherwise the
		 * failure drawable is used, unless the progress and failure ids are equal, in which case
		 * the placeholder already shows that image and is left alone.
		 */
		boolean loadFromCache(Cache cache, String url) {
			boolean runOnUiThread = false;
			if (null != get()) {
				if (null != url) {
					mResult = cache.getDrawable(url, mCx, mCy, mScaleType);
					if (null != mResult) {
						return true;
					}
				}
				if (mIdProgress != mIdFail) {
					mResult = getDrawable(mIdFail);
					runOnUiThread = true;
				}
			}
			return runOnUiThread;
		}
		
		void run() {
			final DynamicDrawable dd = get();
			if (null != dd) {
				dd.setDrawable(mResult);
			}
		}
	}
	
	/**
	 * All placeholders waiting on one download; lookups run on the download thread, and setting
	 * the drawables is posted to the UI thread once if any of them need it.
	 */
	private static final class AwaitingDrawables extends ArrayList<AwaitingDrawable> implements Runnable {

		AwaitingDrawables() {
			super(2);
		}
		
		void loadFromCache(Cache cache, String url) {
			boolean runOnUiThread = false;
			for (AwaitingDrawable ad: this) {
				runOnUiThread |= ad.loadFromCache(cache, url);
			}
			if (runOnUiThread) {
				Application.getInstance().runOnUiThread(this);
			}
		}
		
		@Override
		public void run() {
			for (AwaitingDrawable ad: this) {
				ad.run();
			}
		}
	}

	/**
	 * One download per URL, with the placeholders requested before it finished.
	 */
	private final class DownloadTask {

		private final String mUrl;
		private volatile boolean mCompleted;
		private final AwaitingDrawables mClients = new AwaitingDrawables(); 

		DownloadTask(String url) {
			mUrl = url;
		}

		/**
		 * Before completion, returns a new placeholder showing the progress drawable and registers
		 * it; after completion, reads the cache directly and uses the failure drawable on a miss.
		 */
		synchronized Drawable getDrawable(int cx, int cy, int idProgress, int idFail, int scaleType) {
			Drawable result;
			if (mCompleted) {
				result = mCache.getDrawable(mUrl, cx, cy, scaleType);
				if (null == result) {
					result = ImageManager.getDrawable(idFail);
				}
			} else {
				final DynamicDrawable dd = new DynamicDrawable(ImageManager.getDrawable(idProgress));
				result = dd;
				mClients.add(new AwaitingDrawable(dd, cx, cy, idProgress, idFail, scaleType));
			}
			return result;
		}

		private void run() {
			Bitmap image = null;
			ImageBuffer buffer = null;
			final HttpClient client = BaseDownload.GetHttpClient();
			try {
			    // For UTF-8 chars
			    final String techChars = ":/?=&#+";
			    // Percent-encodes every character but URL delimiters, so non-ASCII paths are sent
			    // encoded while the URL structure stays intact.
			    final String encodedUrl = Uri.encode(mUrl, techChars);
				final HttpGet httpRequest = new HttpGet(encodedUrl);
				final HttpResponse response = client.execute(httpRequest);
				final StatusLine statusLine = response.getStatusLine();
				if (null != statusLine && 200 == statusLine.getStatusCode()) {
					final HttpEntity entity = response.getEntity();
					buffer = new ImageBuffer((int)entity.getContentLength());
					entity.writeTo(buffer);
					entity.consumeContent();
					// Undecodable data gives a null bitmap, handled the same as a failed request.
					image = BitmapFactory.decodeByteArray(buffer.getBuffer(), 0, buffer.size());
				}
			} catch (Throwable t) {
				image = null;
				Log.e(TAG, "URL : " + mUrl + ". Error: " + t);
			}
			// Set under the task lock, so each getDrawable call either registers its placeholder
			// before this point and is notified below, or sees completion and reads the cache
			// itself.
			synchronized (this) {
				mCompleted = true;
			}
			// The bitmap is cached before clients load, so their cache lookups find it.
			completeDownload(mUrl, image);
			if (null == image) {
			    Log.e(TAG, "Image = null. URL : " + mUrl);
				// A null cache and URL skip the lookup, so waiting placeholders get their failure
				// drawable.
				mClients.loadFromCache(null, null);
			} else {
				mClients.loadFromCache(mCache, mUrl);
				// Only successful downloads are written to the cache file, on the writer thread.
				buffer.save(mWriteExecutor, mUrl);
			}
		}
	}

}
