/*
 * Keeps the player filters URL and the lazily loaded player extras for this device in a
 * process-wide singleton. The URL comes from preferences, falling back to a string resource.
 * Changing it persists the new value and drops the cached extras. getPlayerExtras either emits a
 * copy of the cached Bundle or starts a load. A load runs PageFiltersLoader on the io scheduler,
 * retries through ThreadUtils.retryFunc, falls back to PageFilters.DEFAULT on final failure, and
 * maps the result to this device's extras.
 */
package com.talnemex.tv.player.info;

import android.os.Bundle;
import android.support.annotation.StringRes;
import android.text.TextUtils;

import com.talnemex.baselib.R;
import com.talnemex.baselib.app.ApplicationBase;
import com.talnemex.utils.LogTv;
import com.talnemex.utils.PreferenceUtil;
import com.talnemex.utils.ThreadUtils;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class PlayerInfo {
    private static final int MAX_LOAD_ATTEMPTS = 8;
    public static final String PLAYER_FILTERS_URL = "player_filters_url";
    /**
     * Null means the extras are not loaded yet or were invalidated by a URL change.
     */
    Bundle mPlayerExtras;
    /**
     * Package-visible because PageFiltersLoader reads it directly at each subscription.
     */
    String mPlayerFiltersUrl;
    private static PlayerInfo mInstance;

    /**
     * Created on first call; the constructor reads preferences and string resources, so
     * ApplicationBase must already be initialised.
     */
    public static PlayerInfo getInstance() {
        if (mInstance == null) mInstance = new PlayerInfo();
        return mInstance;
    }

    public PlayerInfo() {

        mPlayerFiltersUrl = PreferenceUtil.getString(PLAYER_FILTERS_URL);
        // When no URL is stored, the resource default goes through the setter, which also writes
        // it to preferences.
        if (TextUtils.isEmpty(mPlayerFiltersUrl)) setPlayerFiltersUrl(R.string.player_filters_url);
    }

    public PlayerInfo setPlayerFiltersUrl(@StringRes int resUrl) {
        return setPlayerFiltersUrl(ApplicationBase.getInstance().getString(resUrl));
    }

    public PlayerInfo setPlayerFiltersUrl(String filtersUrl) {
        return setPlayerFiltersUrl(filtersUrl, R.string.player_filters_url);
    }

    /**
     * Empty input falls back to the defaultUrlId resource. Only a real change is persisted and
     * clears mPlayerExtras, so the next getPlayerExtras reloads; setting the same URL keeps the
     * cache.
     */
    public PlayerInfo setPlayerFiltersUrl(String filtersUrl, @StringRes int defaultUrlId) {
        if (TextUtils.isEmpty(filtersUrl)) filtersUrl = ApplicationBase.getInstance().getString(defaultUrlId);
        if (!TextUtils.equals(filtersUrl, mPlayerFiltersUrl)) {
            PreferenceUtil.setString(PLAYER_FILTERS_URL, filtersUrl);
            mPlayerFiltersUrl = filtersUrl;
            mPlayerExtras = null;
        }
        return this;
    }

    public Bundle getPlayerExtrasSync() {
        // Blocks the caller until the first Bundle arrives; on a cold cache that includes every
        // download attempt and retry delay.
        return getPlayerExtras().toBlocking().first();
    }

    public Observable<Bundle> getPlayerExtras() {

        Observable<Bundle> result;
        // A load starts only when nothing is cached and a URL is set; otherwise callers get a copy
        // of the cache, so they cannot alter it, or Bundle.EMPTY when nothing is cached.
        if (mPlayerExtras == null && !TextUtils.isEmpty(mPlayerFiltersUrl)) {
            result = loadPlayerExtras(Device.init());
        } else {
            result = Observable.just(mPlayerExtras == null ? Bundle.EMPTY : new Bundle(mPlayerExtras));
        }
        return result;
    }

    private Observable<Bundle> loadPlayerExtras(final Device hwDevice) {
        return loadFiltersWithRetry().map(new Func1<PageFilters, Bundle>() {
            @Override
            public Bundle call(PageFilters pageFilters) {
                // A null result from a failed parse is replaced by PageFilters.DEFAULT; if the
                // device then gets no or empty extras, PlInfoUtils.getDefaultExtras() is used.
                Bundle bundle = (pageFilters != null ? pageFilters : PageFilters.DEFAULT).getExtrasForDevice(hwDevice);
                if (bundle == null || bundle.isEmpty()) bundle = PlInfoUtils.getDefaultExtras();
                // The cache keeps its own copy, while the original bundle is emitted to
                // subscribers.
                mPlayerExtras = new Bundle(bundle);
                return bundle;
            }
        });
    }

    private Observable<PageFilters> loadFiltersWithRetry() {
        // Each error resubscribes, which reruns the download. Once retryFunc gives up (called with
        // 100 ms and MAX_LOAD_ATTEMPTS = 8), the error is logged and DEFAULT is emitted, so this
        // stage emits a value instead of an error.
        return loadFiltersInternal().retryWhen(ThreadUtils.retryFunc(100L, TimeUnit.MILLISECONDS, MAX_LOAD_ATTEMPTS)).onErrorReturn(new Func1<Throwable, PageFilters>() {
            @Override
            public PageFilters call(Throwable throwable) {
                LogTv.e(PlayerInfo.this, throwable);
                return PageFilters.DEFAULT;
            }
        });
    }

    private Observable<PageFilters> loadFiltersInternal() {
        // Observable.create caches nothing, so every subscription, including each retry, starts a
        // new download on an io thread.
        return Observable.create(new PageFiltersLoader(this)).subscribeOn(Schedulers.io());
    }

}
