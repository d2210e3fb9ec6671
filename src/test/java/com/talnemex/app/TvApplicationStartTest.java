/*
 * Checks what TvApplication does at start under Robolectric with a television screen
 * configuration. The first test looks for the init broadcast among the intents the shadow
 * application recorded and checks that it carries the app name. It then idles the main looper so
 * the receiver runs and the page registry maps HOME and MOVIE_DETAILS to their activities. The
 * second test sends a Wi-Fi connect and then a Wi-Fi disconnect while the shadow
 * ConnectivityManager reports a connected mobile network, and expects the app to stay online.
 */
package com.talnemex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.talnemex.baselib.app.ApplicationBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.List;

/**
 * The manifest's Application starts under Robolectric and announces the end of its start with the
 * com.talnemex.tv.intent_init broadcast, which reaches the page registry the manifest registers for it.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "w960dp-h540dp-television")
public class TvApplicationStartTest {

    @Test
    public void applicationStartsAndSendsInitBroadcast() {
        final TvApplication app = (TvApplication) RuntimeEnvironment.getApplication();

        // The same object must be reachable through all three static accessors, including the base
        // class's.
        assertSame(app, TvApplication.getInstance());
        assertSame(app, TvApplication.instance);
        assertSame(app, ApplicationBase.getInstance());

        // Every recorded broadcast is checked rather than only the first match, so each init
        // broadcast sent must carry the app name.
        boolean sent = false;
        final List<Intent> intents = Shadows.shadowOf(app).getBroadcastIntents();
        for (Intent intent : intents) {
            if (ApplicationBase.INTENT_FILTER_INIT.equals(intent.getAction())) {
                assertEquals(app.getString(com.talnemex.R.string.app_name),
                        intent.getStringExtra(ApplicationBase.KEY_INTENT_APP_NAME));
                sent = true;
            }
        }
        assertTrue("intent_init broadcast sent", sent);

        // The manifest's receiver of intent_init (leanback/LibraryInit) registers the pages.
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        // Once the receiver has run, both pages must map to these exact activity classes.
        assertSame(com.talnemex.androidtv.activity.MainScreenActivity.class,
                com.talnemex.pagemanager.PageManager.getInstance().getActivityForPage(com.talnemex.app.Page.HOME));
        assertSame(com.talnemex.androidtv.activity.MovieDetailsActivity.class,
                com.talnemex.pagemanager.PageManager.getInstance().getActivityForPage(com.talnemex.app.Page.MOVIE_DETAILS));
    }

    @Test
    public void wifiLostWhileMobileStaysConnectedLeavesTheAppOnline() {
        final TvApplication app = (TvApplication) RuntimeEnvironment.getApplication();
        final ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Wi-Fi is first reported connected, so there is a connection to lose.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                        NetworkInfo.State.CONNECTED)));
        // The active network is switched to mobile before the Wi-Fi loss is sent, so a connected
        // network still exists at that moment.
        Shadows.shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        final NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED);
        app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, wifi));
        // Idles the main looper so pending broadcast work has run before isOffline is read.
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(app.isOffline());
    }
}
