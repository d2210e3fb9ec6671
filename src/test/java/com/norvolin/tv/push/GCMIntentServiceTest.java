/*
 * Checks that a GCM message reaches the app's local receivers as a .push_received broadcast while
 * an activity is started. It also checks that the activity tracker registers when an activity
 * starts and unregisters once it stops.
 */
package com.norvolin.tv.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/**
 * The push library's intent_init receiver tracks started activities; while one is started, a GCM message goes to
 * the app's local receivers as .push_received.
 */
@RunWith(RobolectricTestRunner.class)
public class GCMIntentServiceTest {

    @Test
    public void messageGoesInAppWhileAnActivityIsStarted() {
        final Context app = RuntimeEnvironment.getApplication();
        // Runs the tasks already queued on the main looper before the test registers its receiver.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        final List<Intent> received = new ArrayList<>();
        final IntentFilter filter = new IntentFilter(".push_received");
        // The package name is added as a category, so intents that carry it match this filter.
        filter.addCategory(app.getPackageName());
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, filter);

        // setup() takes the activity through create, start and resume, so the tracker sees a
        // started activity.
        final ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
        assertTrue(ActivityEventsTracker.isRegistered);

        final GCMIntentService service = Robolectric.setupService(GCMIntentService.class);
        // This message has no "message" extra; the count of one below shows it is not delivered.
        service.onMessage(service, new Intent("com.google.android.c2dm.intent.RECEIVE"));
        service.onMessage(service, new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", "New film"));
        // LocalBroadcastManager delivers through the main looper, so the looper is idled before
        // the checks.
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, received.size());
        assertEquals("New film", received.get(0).getStringExtra("message"));
        // The default is false here, so true shows that the service set the sound extra.
        assertTrue(received.get(0).getBooleanExtra("sound", false));

        // With no activity started any more, the tracker must be unregistered.
        activity.pause().stop();
        assertFalse(ActivityEventsTracker.isRegistered);
    }
}
