/*
 * Starts the HUDDebug service under Robolectric with AUTO_ERASE 0 and registers its binder with
 * the shadow application, so the app's bind request reaches that instance. It then opens the debug
 * window and polls until the service has made its view, logs a line, and polls that view's text.
 * Each poll runs the main looper and sleeps 10 ms, up to 200 times (about 2 s).
 */
package com.talnemex.widgets;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.widget.TextView;

import com.talnemex.app.TvApplication;
import com.talnemex.baselib.app.ApplicationBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The app's debug window binds the HUD service, which opens its console and shows the lines logged to it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TvApplication.class)
public class HUDDebugTest {

    @Test
    public void debugWindowShowsLoggedLines() throws Exception {
        ApplicationBase app = (ApplicationBase) RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, HUDDebug.class).putExtra("AUTO_ERASE", 0);
        HUDDebug hud = Robolectric.buildService(HUDDebug.class, intent).create().get();
        IBinder binder = hud.onBind(intent);
        // Without this, the shadow application would not connect the app's bind call to this
        // service instance.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, HUDDebug.class), binder);

        app.showDebugWindow(0);
        for (int i = 0; i < 200 && hud.mHUDView == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertNotNull("the console window opens once the service is bound", hud.mHUDView);

        HUDDebug.log(0, "hello hud");
        // Expects the log TextView to be the HUD view's second child.
        TextView logView = (TextView) hud.mHUDView.getChildAt(1);
        for (int i = 0; i < 200 && !logView.getText().toString().contains("hello hud"); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(logView.getText().toString(), logView.getText().toString().contains("hello hud"));
    }
}
