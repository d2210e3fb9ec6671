package com.talnemex;

import android.app.Activity;
import android.os.Looper;
import android.view.Gravity;

import androidx.drawerlayout.widget.DrawerLayout;

import org.junit.Test;
import org.junit.runner.RunWith;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the phone app under Robolectric, as build/start-phone.sh does: StartTvApp's start on a phone-sized
 * screen, where the launcher opens the phone's page container; its main menu (a drawer) is opened before the
 * screen is printed. Not a test; run it by name.
 */
@RunWith(StartTvApp.Runner.class)
@org.robolectric.annotation.Config(qualifiers = "w411dp-h891dp-port")
public class StartPhoneApp {
    @Test
    public void start() throws Exception {
        new StartTvApp() {
            @Override
            protected void beforePrint(Activity activity) {
                DrawerLayout drawer = activity.findViewById(com.talnemex.smartphone.R.id.drawer_layout);
                if (drawer == null) return;
                drawer.openDrawer(Gravity.START, false);
                shadowOf(Looper.getMainLooper()).idle();
            }
        }.start();
    }
}
