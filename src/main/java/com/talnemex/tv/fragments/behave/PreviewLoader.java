/*
 * Periodically re-downloads preview images for a set of URLs and hands each decoded bitmap to the
 * host activity. startLoading and both stopLoading overloads only record a wanted list and post
 * mStartLoading 500 ms later, so a burst of calls collapses into one reconciliation on the main
 * thread. That runnable keeps the futures for URLs still wanted, schedules new ones and cancels
 * the rest, all held in mCurrentTasks. Pool threads read mCurrentTasks to drop results for URLs
 * that are no longer loaded. onPause shuts the pool down and saves the running set, and onResume
 * builds a new pool and restarts that set.
 */
package com.talnemex.tv.fragments.behave;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import com.talnemex.utils.BaseDownload;
import com.talnemex.utils.LogTv;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

public class PreviewLoader extends BaseBehaveFragment {

    private static final String TAG = "PreviewLoader";

    /**
     * Period between repeated downloads of the same URL, 10000 ms, used until setUpdateInterval
     * gives a positive value.
     */
    private static final int DEFAULT_PREVIEW_UPDATE_PERIOD_MS = 1000 * 10;

    /**
     * Debounce delay for mStartLoading: each request removes the pending post and posts again, so
     * within 500 ms only the last request is applied.
     */
    private static final int DELAY_LOADING_MS = 500;

    /**
     * Created anew in each onResume and shut down in onPause, so scheduling only works between
     * those calls; otherwise scheduleAtFixedRate throws RejectedExecutionException, which is
     * logged below.
     */
    private ScheduledExecutorService mExecutor;
    private OnNewPreviewListener mListener;

    private final Handler mHandler = new Handler();
    /**
     * Runs on the main thread through mHandler and reconciles the running futures with mImageUrls;
     * a null mImageUrls leaves the new map empty, so every future is cancelled.
     */
    private final Runnable mStartLoading = new Runnable() {
        @Override
        public void run() {

            final Map<String, ScheduledFuture<?>> newMap = new ConcurrentHashMap<String, ScheduledFuture<?>>();

            if (mImageUrls != null) {
                // Sorting in place puts equal URLs next to each other, so comparing with prev
                // drops duplicates: {b, a, b} becomes {a, b, b} and only a and b are scheduled.
                // Empty strings sort first and are skipped.
                Arrays.sort(mImageUrls);
                String prev = null;

                for (String imageUrl : mImageUrls) {

                    if (!TextUtils.isEmpty(imageUrl) && !TextUtils.equals(imageUrl, prev)) {

                        prev = imageUrl;
                        // Taking a reused future out of the old map is what spares it from the
                        // cancel loop below; it keeps the period it was scheduled with even if
                        // mUpdateIntervalMs has changed since.
                        ScheduledFuture<?> res = mCurrentTasks.remove(imageUrl);

                        if (res == null)
                            try {

                                // Initial delay 0 starts the first download at once, then it
                                // repeats every mUpdateIntervalMs.
                                res = mExecutor.scheduleAtFixedRate(
                                        new ImageDownloadTask(imageUrl), 0, mUpdateIntervalMs, TimeUnit.MILLISECONDS);
                            } catch (RejectedExecutionException e) {

                                LogTv.e(TAG, e.getMessage());
                                res = null;
                            }

                        if (res != null)
                            newMap.put(imageUrl, res);
                    }
                }
            }

            // Whatever is left in the old map is no longer wanted; cancel(true) also interrupts a
            // download in progress.
            for (ScheduledFuture<?> task : mCurrentTasks.values())
                task.cancel(true);

            // After the swap, URLs that were dropped fail the containsKey checks in
            // ImageDownloadTask, so their late results are discarded.
            mCurrentTasks = newMap;
            // onResume reads this to decide whether to restart loading.
            mIsActive = newMap.size() > 0;

            LogTv.d(TAG, "Loading started. N= " + newMap.size()
                    + ". Update time = " + mUpdateIntervalMs);
        }
    };

    private String[] mImageUrls;

    private volatile Map<String, ScheduledFuture<?>> mCurrentTasks = new ConcurrentHashMap<String, ScheduledFuture<?>>();

    private boolean mIsActive = false;

    private int mUpdateIntervalMs = DEFAULT_PREVIEW_UPDATE_PERIOD_MS;

    /**
     * Zero or negative values are ignored. The new period only reaches futures scheduled later,
     * that is URLs not already loading.
     */
    public void setUpdateInterval(int updateIntervalMs) {

        if (updateIntervalMs > 0) {
            mUpdateIntervalMs = updateIntervalMs;
        }
    }

    /**
     * Replaces the whole wanted set rather than adding to it; the copy keeps the later in-place
     * sort from reordering the caller's array.
     */
    public void startLoading(String... imageUrls) {

        LogTv.d(TAG, "schedule startLoading urls:" + Arrays.toString(imageUrls));

        mHandler.removeCallbacks(mStartLoading);

        final int size = imageUrls.length;
        mImageUrls = new String[size];
        System.arraycopy(imageUrls, 0, mImageUrls, 0, size);

        mHandler.postDelayed(mStartLoading, DELAY_LOADING_MS);
    }

    /**
     * After the delay every future is cancelled and mIsActive becomes false.
     */
    public void stopLoading() {

        LogTv.d(TAG, "schedule stop loading. url: " + Arrays.toString(mImageUrls));

        mHandler.removeCallbacks(mStartLoading);

        mImageUrls = null;

        mHandler.postDelayed(mStartLoading, DELAY_LOADING_MS);
    }

    /**
     * Rebuilds the wanted set from the URLs actually running, discarding any request still
     * pending, and blanks out url so the restart skips it. Returns false when url is not running,
     * and then no restart is posted.
     */
    public boolean stopLoading(String url) {

        LogTv.d(TAG, "schedule stop loading. url: " + url);

        mHandler.removeCallbacks(mStartLoading);

        final Set<String> set = mCurrentTasks.keySet();
        final int size = set.size();
        mImageUrls = set.toArray(new String[size]);

        boolean result = false;

        for (int i = 0; i < size; ++i) {

            if (TextUtils.equals(mImageUrls[i], url)) {

                result = true;
                // empty entries are sortable and skipped when loading restarts
                mImageUrls[i] = "";

                mHandler.postDelayed(mStartLoading, DELAY_LOADING_MS);
                break;
            }
        }

        return result;
    }

    /**
     * The future is cancelled here, so its later runs deliver no more images for url.
     */
    public void removeTask(String url) {

        // Acts at once, without the debounce. mImageUrls is left unchanged, so a later
        // reconciliation that still lists url schedules it again.
        ScheduledFuture<?> task = mCurrentTasks.remove(url);
        if (task != null) {
            task.cancel(true);
        }
    }

    /**
     * If the activity does not implement OnNewPreviewListener, the error is only logged and
     * mListener stays null, so ImageSet then delivers nothing.
     */
    @Override
    public void onAttach(Activity activity) {

        super.onAttach(activity);

        try {

            mListener = (OnNewPreviewListener) activity;
        } catch (ClassCastException e) {

            LogTv.e(TAG, activity.toString() + " must implement OnNewPreviewListener");
        }
    }

    @Override
    public void onResume() {

        super.onResume();

        // One two-thread pool serves all URLs.
        mExecutor = Executors.newScheduledThreadPool(2);

        // Restarts only if loading was active when paused; startLoading still waits the usual 500
        // ms.
        if (mImageUrls != null && mIsActive) {

            startLoading(mImageUrls);
        }
    }

    @Override
    public void onPause() {

        mHandler.removeCallbacks(mStartLoading);

        // A pending stop leaves mImageUrls null; it must not be undone on resume.
        if (mImageUrls == null) {
            mIsActive = false;
        }

        final Set<String> set = mCurrentTasks.keySet();
        // Keeps the running URLs so onResume can schedule them again. mIsActive is otherwise left
        // as it was for that check.
        mImageUrls = set.toArray(new String[set.size()]);

        // Clearing the map makes in-flight tasks fail their containsKey checks, and shutdownNow
        // interrupts them and stops further runs of the periodic futures.
        mCurrentTasks.clear();
        mExecutor.shutdownNow();

        super.onPause();
    }

    /**
     * Called on the main thread, with a null image when a download fails or returns a status other
     * than 200; returning false stops loading that URL.
     */
    public interface OnNewPreviewListener {

        public boolean onNewPreview(String url, Bitmap image);

    }

    /**
     * Runs on a pool thread once per period for one URL.
     */
    private class ImageDownloadTask implements Runnable {

        private final String mImageUrl;

        public ImageDownloadTask(String imageUrl) {

            mImageUrl = imageUrl;
        }

        @SuppressWarnings("deprecation")
        @Override
        public void run() {

            Bitmap image = null;

            HttpClient httpClient = BaseDownload.GetHttpClient();

            HttpResponse respond = null;

            try {

                // Uri.encode escapes everything except letters, digits, a few marks and the listed
                // characters, so the URL's separators survive while spaces and the like are
                // percent-encoded.
                HttpGet httpGet = new HttpGet(Uri.encode(mImageUrl, ":/?=&#+"));
                respond = httpClient.execute(httpGet);
                StatusLine line = respond.getStatusLine();

                if (line != null && line.getStatusCode() == 200) {

                    // Skips decoding when the URL was dropped while the request was in flight.
                    if (!mCurrentTasks.containsKey(mImageUrl)) {
                        return;
                    }

                    HttpEntity entity = respond.getEntity();

                    if (entity != null) {
                        image = BitmapFactory.decodeStream(entity.getContent());
                        entity.consumeContent();
                    }

                }
            } catch (Throwable e) {
                // Any exception or error during the request or decode yields a null image, which
                // is still delivered.
                image = null;
            }

            // getActivity is null once the fragment is detached; the second containsKey check
            // drops results for URLs cancelled during decoding.
            final Activity activity = getActivity();

            if (activity != null && mCurrentTasks.containsKey(mImageUrl)) {
                activity.runOnUiThread(new ImageSet(image, mImageUrl));
            }
        }

    }

    /**
     * Carries one result from a pool thread to the UI thread.
     */
    private class ImageSet implements Runnable {

        private final Bitmap mImage;
        private final String mUrl;

        public ImageSet(Bitmap image, String url) {

            mImage = image;
            mUrl = url;
        }

        @Override
        public void run() {

            LogTv.d(TAG, "image loaded. url: " + mUrl + ". is null = " + (mImage == null));

            if (mListener != null) {

                // A false return goes through the debounced stopLoading(url), so the URL keeps
                // running until that reconciliation about 500 ms later.
                if (!mListener.onNewPreview(mUrl, mImage)) {
                    stopLoading(mUrl);
                }
            }
        }
    }

}
