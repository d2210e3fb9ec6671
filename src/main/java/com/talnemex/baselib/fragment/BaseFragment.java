/*
 * Base fragment giving subclasses shared helpers: lookup of a typed host, UI-thread task running
 * with optional delay, tiled backgrounds, and local broadcasts. The broadcast manager is fetched
 * in onAttach, so sendLocalBroadcast needs the fragment to have been attached first.
 */
package com.talnemex.baselib.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.View;

import com.talnemex.baselib.app.ApplicationBase;
import com.talnemex.utils.LogTv;
import com.talnemex.utils.TvLocalBroadcastManager;

import java.util.concurrent.TimeUnit;

public class BaseFragment extends Fragment {
    protected TvLocalBroadcastManager mLocalBroadcast;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mLocalBroadcast = ApplicationBase.getInstance().getLocalBroadcastManager();
    }

    /** The parent fragment when it is of the given type, else the activity when it is. */
    @SuppressWarnings("unchecked")
    protected <T> T castParent(Class<T> type) {
        Fragment parent = getParentFragment();
        if (parent != null && type.isInstance(parent)) {
            return (T) parent;
        }
        return castActivity(type);
    }

    /*
     * Put param : Class of activities which you want to use in the object of the class.
     */
    @SuppressWarnings("unchecked")
    protected <T> T castActivity(final Class<T> type) {
        T result = null;
        final Activity activity = getActivity();
        if (activity != null) {
            if (!type.isInstance(activity)) {
                LogTv.d(this, " Should implement ", type.getCanonicalName());
            } else {
                result = (T) (activity);
            }
        }
        return result;
    }

    /** see bug 19917 */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Ensures the saved state bundle always holds at least this one entry before the
        // superclass writes its own state.
        outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
        super.onSaveInstanceState(outState);
    }

    protected void handleTiledBack(View tiled) {
        Drawable tiledBack = tiled.getBackground();
        // Only bitmap backgrounds are made to repeat on both axes; other drawables are left
        // unchanged.
        if (tiledBack instanceof BitmapDrawable) {
            BitmapDrawable bd = (BitmapDrawable) tiledBack;
            bd.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        }
    }

    protected void runOnUiThread(Runnable task) {
        if (task != null) {
            Activity activity = getActivity();
            // When the fragment has no activity, the task is dropped and never run.
            if (activity != null) {
                activity.runOnUiThread(task);
            }
        }
    }

    protected void runOnUiThread(final Runnable task, final TimeUnit delayValues, final long delay) {
        if (task != null) {
            // A null unit or a delay of zero or less runs the task with no delay. Otherwise the
            // Handler is created inside a UI-thread task, so it posts to the main looper. For
            // example, SECONDS and 2 wait 2000 ms.
            if (delayValues != null && delay > 0) {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        new Handler().postDelayed(task, delayValues.toMillis(delay));
                    }
                });
            } else {
                runOnUiThread(task);
            }
        }
    }

    protected void sendLocalBroadcast(Intent intent) {
        mLocalBroadcast.sendBroadcast(intent);
    }
}
