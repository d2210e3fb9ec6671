// Stands in for the Cast Companion Library's MiniController (not served): a plain stand-in. The bar shows only while
// media is cast (never, here); a tap opens the cast controller through its listener.
package com.google.sample.castcompanionlibrary.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.google.sample.castcompanionlibrary.cast.exceptions.NoConnectionException;
import com.google.sample.castcompanionlibrary.cast.exceptions.TransientNetworkDisconnectionException;

public class MiniController extends FrameLayout {

    public interface OnMiniControllerChangedListener {
        void onTargetActivityInvoked(Context context)
                throws TransientNetworkDisconnectionException, NoConnectionException;
    }

    private OnMiniControllerChangedListener mListener;

    /**
     * Inflates no layout, so unlike the library's mini controller the bar has no icon, titles or
     * play/pause button; it starts hidden.
     */
    public MiniController(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVisibility(GONE);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener == null) {
                    return;
                }
                try {
                    mListener.onTargetActivityInvoked(getContext());
                } catch (TransientNetworkDisconnectionException | NoConnectionException e) {
                    Log.e("MiniController", "Failed to open the cast controller", e);
                }
            }
        });
    }

    public void setOnMiniControllerChangedListener(OnMiniControllerChangedListener listener) {
        mListener = listener;
    }

    public void removeOnMiniControllerChangedListener(OnMiniControllerChangedListener listener) {
        if (mListener == listener) {
            mListener = null;
        }
    }
}
