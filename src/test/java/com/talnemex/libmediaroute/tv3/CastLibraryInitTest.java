/*
 * Checks the cast support set up when the app starts. After the main looper runs its pending work,
 * ApplicationBase returns the mini controller and player behaviour fragments for their tags, and
 * the cast manager targets TvVideoCastControllerActivity. The test then creates that activity with
 * no device connected and expects it to finish and send one local broadcast for .main_launcher.
 */
package com.talnemex.libmediaroute.tv3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.google.sample.castcompanionlibrary.cast.VideoCastManager;
import com.talnemex.baselib.app.ApplicationBase;
import com.talnemex.libmediaremote.fragments.FragmentCastMiniController;
import com.talnemex.libmediaremote.fragments.FragmentCastPlayerBehave;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.List;

/**
 * The cast library's intent_init receiver registers its fragments and the cast manager with its controller
 * screen; with no device connected, the controller screen closes and asks for the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class CastLibraryInitTest {

    @Test
    public void castSupportIsRegisteredAndControllerClosesWithoutDevice() throws Exception {
        final Context app = RuntimeEnvironment.getApplication();
        // Idling first runs the work queued on the main thread at start-up, so the registrations
        // checked below are in place.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ApplicationBase.getSupportFragment("tag_route_mini_controller", app) instanceof FragmentCastMiniController);
        assertTrue(ApplicationBase.getSupportFragment("tag_route_player_behavior", app) instanceof FragmentCastPlayerBehave);
        assertEquals(TvVideoCastControllerActivity.class, VideoCastManager.getInstance().getTargetActivity());

        final List<Intent> sent = new ArrayList<>();
        // The receiver is registered before the activity is created, so it catches the broadcast
        // sent as the activity closes.
        ApplicationBase.getInstance().getLocalBroadcastManager().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                sent.add(intent);
            }
        }, new IntentFilter(".main_launcher"));
        final TvVideoCastControllerActivity controller =
                Robolectric.buildActivity(TvVideoCastControllerActivity.class).create().get();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertTrue(controller.isFinishing());
        // Exactly one request for the main screen is sent.
        assertEquals(1, sent.size());
    }
}
