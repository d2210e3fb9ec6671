/*
 * Adds the media route button to the options menu and keeps a cast manager attached while the
 * fragment is resumed. onCreate builds a listener that turns connection events into a stored
 * castConnected flag and toasts. onResume registers the listener and increments the UI counter,
 * and onPause undoes both, so they must stay paired. Each menu preparation wires the button to a
 * combined route selector and may schedule a one-time tutorial.
 */
package com.talnemex.libmediaremote.fragments;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.MediaRouteActionProvider;
import android.support.v7.media.MediaRouteSelector;
import android.support.v7.media.MediaRouter;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.Toast;

import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.ViewTarget;
import com.google.android.gms.cast.ApplicationMetadata;
import com.google.sample.castcompanionlibrary.cast.VideoCastManager;
import com.google.sample.castcompanionlibrary.cast.callbacks.VideoCastConsumerImpl;
import com.google.sample.castcompanionlibrary.cast.exceptions.CastException;
import com.talnemex.baselib.app.ApplicationBase;
import com.talnemex.baselib.fragment.BaseLibUiFragment;
import com.talnemex.libmediaremote.dialog.CastMediaRouteDialogFactory;
import com.talnemex.libmediaroute.R;
import com.talnemex.actionbarcompat.utils.ApiHelper;
import com.talnemex.utils.LogTv;
import com.talnemex.utils.PreferenceUtil;

public class FragmentCastBase extends BaseLibUiFragment {

	private final static String TAG = "FragmentCastBase";
    /**
     * Preference key that keeps the route button tutorial from appearing again once shown.
     */
    private static final String TUTORIAL_SHOWN = "tutorial_shown";
    /**
     * Delay in milliseconds between menu preparation and the tutorial.
     */
    private static final int TUTORIAL_DELAY = 500;

    /**
     * Kept as a single instance so that a pending post can be removed before a new one is posted.
     */
    private final Runnable mShowTutorialRunnable = new Runnable() {
        @Override
        public void run() {
            showTutorial();
        }
    };

	protected VideoCastManager mCastManager;
	protected MenuItem mMediaRouteMenuItem;
	protected VideoCastConsumerImpl mCastConsumer;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		mCastManager = getCastManager();
		mCastConsumer = new VideoCastConsumerImpl() {

			@Override
			public void onApplicationConnected(ApplicationMetadata appMetadata, String sessionId, boolean wasLaunched) {
				FragmentCastBase.this.onCastApplicationConnected();
			}

			@Override
			public void onConnectionSuspended(int cause) {
				// A suspended connection counts as a disconnect, so the flag stays false until
				// onConnectivityRecovered sets it back.
				Toast.makeText(ApplicationBase.getInstance(), R.string.connection_temp_lost, Toast.LENGTH_SHORT).show();
				FragmentCastBase.this.onCastApplicationDisconnected();
			}

			@Override
			public void onDisconnected() {
				FragmentCastBase.this.onCastApplicationDisconnected();
			}

			@Override
			public void onApplicationStatusChanged(String status) {
				LogTv.d(TAG, status);
			}

			@Override
			public void onApplicationDisconnected(int errorCode) {
				onCastApplicationDisconnected();
			}

			@Override
			public void onConnectivityRecovered() {
				Toast.makeText(ApplicationBase.getInstance(), R.string.connection_recovered, Toast.LENGTH_SHORT).show();
				// Sets the flag directly rather than calling onCastApplicationConnected, so
				// subclass overrides of that hook do not run on recovery.
				PreferenceUtil.putBool("castConnected", true);
			}

			@Override
			public void onCastDeviceDetected(MediaRouter.RouteInfo info) {
				FragmentActivity owner = getActivity();
				if (owner != null) {
					// Rebuilding the menu reruns onPrepareOptionsMenu, which checks again whether
					// a route is available for the tutorial.
					owner.supportInvalidateOptionsMenu();
				}
			}
		};

        if (ApiHelper.HAS_CAST_MANAGER && mCastManager != null) {
            mCastManager.reconnectSessionIfPossible(getActivity(), false);
        }
	}

    private void showTutorial() {
        // The flag is saved before the showcase is built, so a second queued run finds it set and
        // does nothing.
        if (!PreferenceUtil.getBool(TUTORIAL_SHOWN, false)) {
            PreferenceUtil.putBool(TUTORIAL_SHOWN, true);
            new ShowcaseView.Builder(getActivity())
                    .setTarget(new ViewTarget(MenuItemCompat.getActionView(mMediaRouteMenuItem)))
                    .setContentTitle(R.string.touch_to_cast)
                    .build();
        }
    }

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.media_route_menu, menu);

	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		mMediaRouteMenuItem = menu.findItem(R.id.media_route_menu_item);
		menuItemInit();
	}

	@Override
	public void onResume() {
		mCastManager = getCastManager();
		if (mCastManager != null) {
			if (mCastConsumer != null)
				mCastManager.addVideoCastConsumer(mCastConsumer);
			// Must be matched by the decrement in onPause.
			mCastManager.incrementUiCounter();
			LogTv.d(TAG, toString() + "incrementUiCounter");
			getActivity().supportInvalidateOptionsMenu();
		}
		super.onResume();
	}

	@Override
	public void onPause() {
		if (mCastManager != null) {
			mCastManager.removeVideoCastConsumer(mCastConsumer);
			mCastManager.decrementUiCounter();
			LogTv.d(TAG, toString() + "decrementUiCounter");
		}
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mCastManager != null) {
			mCastManager.clearContext(getActivity());
			mCastManager = null;
		}
	}

	/**
	 * Returns null when the platform check fails or the manager cannot be obtained; every caller
	 * checks for null.
	 */
	protected VideoCastManager getCastManager() {
		VideoCastManager castManager = null;
		if (ApiHelper.HAS_CAST_MANAGER) {
			try {
				castManager = VideoCastManager.getInstance(getActivity());
			} catch (CastException e) {
				e.printStackTrace();
			}
		}
		return castManager;
	}

	/**
	 * Hooks for subclasses; overrides should call super so the stored connection flag stays in
	 * step.
	 */
	protected void onCastApplicationConnected() {
		PreferenceUtil.putBool("castConnected", true);
	}

	protected void onCastApplicationDisconnected() {
		PreferenceUtil.putBool("castConnected", false);
	}

	private void menuItemInit() {
		if (mMediaRouteMenuItem != null && mCastManager != null) {
			MediaRouteActionProvider mediaRouteActionProvider = (MediaRouteActionProvider) MenuItemCompat.getActionProvider(mMediaRouteMenuItem);
			// Set the MediaRouteActionProvider selector for device discovery.
			MediaRouteSelector selector = getMediaRouteSelector();
			mediaRouteActionProvider.setRouteSelector(selector);
			mediaRouteActionProvider.setDialogFactory(new CastMediaRouteDialogFactory());

            // Only a visible button with a matching route available gets the tutorial, so the
            // tutorial never targets a hidden item.
            if (mMediaRouteMenuItem.isVisible() && mCastManager.getMediaRouter().isRouteAvailable(getMediaRouteSelector(), 0)) {
                // To handle screen rotations or repeated menu preparation,
                // remove any pending callbacks before posting a new
                // delayed runnable.
                mHandler.removeCallbacks(mShowTutorialRunnable);
                mHandler.postDelayed(mShowTutorialRunnable, TUTORIAL_DELAY);
            }
		}
	}

	private MediaRouteSelector getMediaRouteSelector() {
		MediaRouteSelector.Builder builder = new MediaRouteSelector.Builder();
		// Merges the remote display live video selector with the cast selector; without a cast
		// manager, only remote display routes are offered.
		builder.addSelector(RemoteDisplayManager.getInstance().getMediaRouteSelector());
		if (mCastManager != null)
			builder.addSelector(mCastManager.getMediaRouteSelector());
		return builder.build();
	}

}
