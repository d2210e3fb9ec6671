/*
 * Starts GeoRestrictionActivity against a local Server whose seed marks the region unavailable,
 * then checks the title and description text. The seed is edited before the server starts,
 * ServerUrl is pointed at it, and the server is stopped in finally whatever the outcome. The
 * activity is registered with the shadow package manager before it is built. Its title is then
 * polled until text appears.
 */
package com.talnemex.androidtv.screens.geoRestriction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.talnemex.api.ServerUrl;
import com.talnemex.app.TvApplication;
import com.talnemex.leanback.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import server.Server;

/** The geo-restriction page, opened where the stand-in server reports the service unavailable, says so and why. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TvApplication.class)
public class GeoRestrictionActivityTest {

    @Test
    public void showsTheUnavailableCountryAndWhy() throws Exception {
        JsonObject seed = Server.loadSeed(null);
        seed.getAsJsonObject("region").addProperty("available", false);
        Server server = new Server(seed, 60_000);
        server.start(0);
        ServerUrl.getInstance().setValue("http://127.0.0.1:" + server.port() + "/");
        try {
            Application app = RuntimeEnvironment.getApplication();
            // Registers the activity with the shadow package manager, so Robolectric can build it
            // even if it is not already known there.
            shadowOf(app.getPackageManager()).addActivityIfNotPresent(new ComponentName(app, GeoRestrictionActivity.class));
            GeoRestrictionActivity activity = Robolectric.buildActivity(GeoRestrictionActivity.class).setup().get();
            TextView title = activity.findViewById(R.id.title);
            TextView description = activity.findViewById(R.id.description);
            // The settings arrive from a background request, then are shown on the main thread.
            for (int i = 0; i < 200 && title.getText().length() == 0; i++) {
                // Polls up to 200 times at 25 ms, about 5 s in all, until the title has text.
                Thread.sleep(25);
                shadowOf(Looper.getMainLooper()).idle();
            }
            // The title is a format string filled with the country name; the description is the
            // fixed subtitle string.
            assertEquals(app.getString(R.string.geo_restriction_title, "Iran"), title.getText().toString());
            assertEquals(app.getString(R.string.geo_restriction_subtitle), description.getText().toString());
        } finally {
            server.stop();
        }
    }
}
