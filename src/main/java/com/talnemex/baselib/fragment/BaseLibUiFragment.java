/*
 * UI fragment base that tracks the UI thread, manages local broadcast receivers, and runs deferred
 * image requests when the UI message queue goes idle. onAttach records the UI thread and its
 * queue, which requestIdleHandler and the thread checks in setImageUiThread depend on. Receivers
 * registered through registerLocal are unregistered together in onDestroy. Image requests in
 * mImageRequests are run in queueIdle once their view has a size, and are dropped after a timeout.
 */
package com.talnemex.baselib.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.MessageQueue;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.ImageView;

import com.talnemex.baselib.R;
import com.talnemex.baselib.activity.ActivityUtils;
import com.talnemex.baselib.app.ApplicationBase;
import com.talnemex.baselib.app.BaseSupportActivity;
import com.talnemex.baselib.app.IBaseActivity;
import com.talnemex.utils.DeviceType;
import com.talnemex.utils.LogTv;
import com.talnemex.utils.TvLocalBroadcastManager;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class BaseLibUiFragment extends BaseBroadcastFragment implements MessageQueue.IdleHandler, IImageRequestListener {
    protected Thread mUiThread;

    private TvLocalBroadcastManager mLocalManager;
    private BaseSupportActivity mSupportActivity;

    private MessageQueue mUiThreadQueue;
    private static final boolean DEBUG = LogTv.isLogEnabled();
    private static final int TAG_KEY = R.id.image_view_tag_key;
    protected Handler mHandler = new Handler();

    private final List<BroadcastReceiver> mRecs = new ArrayList<BroadcastReceiver>();

    private boolean mIsViewCreated = false;
    private static final long IMAGE_TASK_TIMEOUT = 5000L;
    private final LinkedList<IImageRequest> mImageRequests = new LinkedList<IImageRequest>();

    protected boolean isViewCreated() {
        return mIsViewCreated;
    }

    @Override
    public void onAttach(final Activity activity) {
        mLocalManager = ApplicationBase.getInstance().getLocalBroadcastManager();
        // Activity.runOnUiThread runs the task at once when called on the UI thread and posts it
        // otherwise. Until it runs, mUiThread and mUiThreadQueue stay null.
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                mUiThread = Thread.currentThread();
                mUiThreadQueue = Looper.myQueue();
            }
        });
        super.onAttach(activity);
        // Null when the host activity is not a BaseSupportActivity; the getters below handle that
        // case.
        mSupportActivity = castActivity(BaseSupportActivity.class);
    }

    public void requestImage(ImageView container, String imageUrl, boolean cacheEnabled) {
        if (!cacheEnabled) {
            // With caching off, the memory cache is skipped for this load; both paths disable the
            // fade-in.
            Picasso.with(getActivity()).load(imageUrl).skipMemoryCache().noFade().into(container);
        } else {
            Picasso.with(getActivity()).load(imageUrl).noFade().into(container);
        }
    }

    @Override
    public void requestImage(ImageView container, String imageUrl) {
        requestImage(container, imageUrl, true);
    }

    @Override
    public boolean queueIdle() {
        if (!mImageRequests.isEmpty()) {

            boolean hasPendingTasks = false;
            // A ready request runs and is removed. A request that is not ready is removed once its
            // timeout has passed and is kept otherwise.
            for (Iterator<IImageRequest> it = mImageRequests.iterator(); it.hasNext();) {
                IImageRequest req = it.next();
                if (req.isReady()) {
                    req.onImageRequest();
                    it.remove();
                    continue;
                } else if (DEBUG) {
                    LogTv.e(this, "Request is not ready to execute : ", req);
                }
                if (req.isInValid()) {
                    it.remove();
                    if (DEBUG) {
                        LogTv.e(this, "Request is invalid : ", req);
                    }
                } else {
                    hasPendingTasks = true;
                }
            }
            // Returning false removes this idle handler after each pass, so it is added again only
            // while requests are still waiting.
            if (hasPendingTasks) {
                requestIdleHandler();
            }
        }
        return false;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mIsViewCreated = true;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mIsViewCreated = false;
    }

    public void registerLocal(BroadcastReceiver rec, IntentFilter filter) {
        mRecs.add(rec);
        mLocalManager.registerReceiver(rec, filter);
    }

    public void registerLocal(BroadcastReceiver rec, IntentFilter filter, int priority) {
        mRecs.add(rec);
        mLocalManager.registerReceiver(rec, filter, priority);
    }

    @Override
    public void onDestroy() {
        if (mRecs != null && mLocalManager != null) {
            // Every receiver added through registerLocal is unregistered in one call, then the
            // list is cleared and pending handler work is dropped.
            mLocalManager.unregisterReceiver(mRecs);
        }
        if (mRecs != null) {
            mRecs.clear();
        }
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void setHasOptionsMenu(boolean hasMenu) {
        super.setHasOptionsMenu(hasMenu);
        Fragment parent = getParentFragment();
        // Only enabling the menu is passed up to the parent fragment; disabling it affects this
        // fragment alone.
        if (parent != null && hasMenu) {
            parent.setHasOptionsMenu(hasMenu);
        }
    }

    protected void requestIdleHandler() {
        // Does nothing until onAttach's UI-thread task has stored the queue.
        if (mUiThreadQueue != null) {
            mUiThreadQueue.addIdleHandler(this);
        }
    }

    protected void dispatchOnDetach(final Iterable<Fragment> fragments) {
        if (fragments != null) {
            final Activity activity = getActivity();
            if (activity != null) {
                // Assumes the host activity implements IBaseActivity. No transaction is made while
                // it is stopped.
                IBaseActivity baseActivity = (IBaseActivity) activity;
                if (!baseActivity.isActivityStopped()) {
                    FragmentManager frMan = baseActivity.getSupportFragmentManager();
                    FragmentTransaction frTr = frMan.beginTransaction();
                    for (Fragment fr : fragments) {
                        if (fr != null) {
                            // The given fragments and this fragment itself are removed in a single
                            // committed transaction.
                            frTr.remove(fr);
                        }
                    }
                    frTr.remove(BaseLibUiFragment.this);
                    frTr.commit();
                }
            }
        }
    }

    protected ActionBar getSupportActionBar() {
        return mSupportActivity == null ? null : mSupportActivity.getSupportActionBar();
    }

    protected BaseSupportActivity getSupportActivity() {
        return mSupportActivity;
    }

    protected boolean isActivityStopped() {
        // Counts as stopped when there is no BaseSupportActivity host.
        return mSupportActivity == null || mSupportActivity.isActivityStopped();
    }

    public boolean isTablet() {
        return DeviceType.calculate(getActivity()).isTablet();
    }

    public <T> T findFragmentByTag(final String tag, final Class<T> frClass) {
        return ActivityUtils.findFragmentByTag(getChildFragmentManager(), tag, frClass);
    }

    protected void setImageUiThread(final ImageView imageView, final Drawable drawable) {
        if (imageView != null) {
            // Clearing the tag makes onConsistentCheck fail for any request that was pending on
            // this view.
            setImageViewTag(imageView, null);
            // Off the UI thread, the drawable is posted to the view instead of being set directly.
            if (Thread.currentThread() != mUiThread) {
                imageView.post(new Runnable() {

                    @Override
                    public void run() {
                        imageView.setImageDrawable(drawable);
                    }
                });
            } else {
                imageView.setImageDrawable(drawable);
            }
        }
    }

    private void setImageViewTag(final ImageView image, final String tag) {
        if (Thread.currentThread() != mUiThread) {
            // Off the UI thread, the tag write is synchronized on the view.
            synchronized (image) {
                image.setTag(TAG_KEY, tag);
            }
        } else {
            image.setTag(TAG_KEY, tag);
        }
    }

    public interface IImageRequest {
        Object getCacheKey();

        boolean onConsistentCheck();

        boolean isInValid();

        boolean isReady();

        void onTaskCreate();

        void onImageRequest();

    }

    public abstract class ImageRequest implements IImageRequest {
        private final long validTo;
        protected final ImageView imageView;

        public ImageRequest(ImageView imageView) {
            this.validTo = System.currentTimeMillis() + IMAGE_TASK_TIMEOUT;
            this.imageView = imageView;
            // Tags the view with this request, so onConsistentCheck can tell whether a later
            // request or setImageUiThread has since replaced it.
            imageView.setTag(TAG_KEY, this);
        }

        @Override
        public Object getCacheKey() {
            return null;
        }

        @Override
        public boolean isReady() {
            boolean ready = false;
            if (imageView.getVisibility() == View.VISIBLE) {
                int cx = imageView.getMeasuredWidth();
                int cy = imageView.getMeasuredHeight();
                // The view must be visible and measured with a nonzero width or height.
                if (cx > 0 || cy > 0) {
                    ready = true;
                }
            }
            return ready;
        }

        @Override
        public boolean onConsistentCheck() {
            boolean result = false;
            try {
                // A null tag throws here and is reported as false.
                result = imageView.getTag(TAG_KEY).equals(this);
            } catch (Exception e) {
            }
            return result;
        }

        @Override
        public boolean isInValid() {
            // A request expires 5000 ms after construction.
            return System.currentTimeMillis() > validTo;
        }

        @Override
        public String toString() {
            return "ImageRequest [validTo=" + validTo + ", imageView=" + imageView + "]";
        }
    }
}
