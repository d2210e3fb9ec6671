/*
 * Runs the launcher under Robolectric against a local Server built from a seed, and checks which
 * page intent it starts depending on the seed region's availability flag. setUp registers one
 * empty PageActivity for both possible pages, in the shadow package manager and in the
 * PageManager, so the launcher's start names a known component. Each test starts a server with
 * start(), which also points ServerUrl at it. launch() then builds the launcher and polls the main
 * looper until an intent is started and the launcher is finishing. The server is stopped in
 * finally, so a failing assertion still releases it.
 */
package com.talnemex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.talnemex.api.ServerUrl;
import com.talnemex.app.Page;
import com.talnemex.app.TvApplication;
import com.talnemex.pagemanager.PageManager;
import com.talnemex.v3.items.PageItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import server.Server;

/** The launcher's page choice: the availability check (R.bool.availability_check_needed) against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TvApplication.class)
public class LauncherActivityTest {
    /**
     * Empty target for both pages the launcher may open; the tests read only the started intent's
     * action and extras, never the activity itself.
     */
    public static class PageActivity extends Activity {}

    /**
     * Set in setUp and read by launch() to take the next started activity from the application's
     * shadow.
     */
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Declares PageActivity to the shadow package manager, so the intents built for the
        // registered pages name an activity it can resolve.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(new ComponentName(app, PageActivity.class));
        // Both expected pages map to the same activity, so the assertions tell them apart only by
        // the intent action.
        PageManager.getInstance().registerActivity(Page.GEO_RESTRICT, PageActivity.class);
        PageManager.getInstance().registerActivity(Page.BLOCKS_PAGE, PageActivity.class);
    }

    /**
     * The server answers that the service is unavailable in the user's country. (An unreachable server gives the same
     * page, but its failure would open the client's circuit breaker for the availability path in later tests.)
     */
    @Test
    public void failedAvailabilityCheckOpensGeoRestriction() throws Exception {
        JsonObject seed = Server.loadSeed(null);
        // Only the region's availability flag changes; the rest of the seed stays as loaded.
        seed.getAsJsonObject("region").addProperty("available", false);
        Server server = start(seed);
        try {
            assertEquals(Page.GEO_RESTRICT, launch().getAction());
        } finally {
            server.stop();
        }
    }

    @Test
    public void passedAvailabilityCheckOpensMainPage() throws Exception {
        Server server = start(Server.loadSeed(null));
        try {
            Intent intent = launch();
            assertEquals(Page.BLOCKS_PAGE, intent.getAction());
            // The item extra carries the page's content; the main page must come as a Blocks item
            // whose id is main.
            PageItem item = (PageItem) intent.getSerializableExtra("item");
            assertTrue(item instanceof PageItem.Blocks);
            assertEquals("main", item.getId());
        } finally {
            server.stop();
        }
    }

    private static Server start(JsonObject seed) throws Exception {
        Server server = new Server(seed, 60_000);
        // Starting on port 0 and reading port() afterwards keeps the tests off any fixed port.
        server.start(0);
        // Must run before launch(), so the launcher's requests go to this server.
        ServerUrl.getInstance().setValue("http://127.0.0.1:" + server.port() + "/");
        return server;
    }

    /** Starts the launcher and waits for the page it opens. */
    private Intent launch() throws InterruptedException {
        // setup() takes the activity through create, start and resume, and this is where its
        // availability request begins.
        Activity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        Intent started = null;
        // Polls up to 200 times with 25 ms sleeps, about 5 seconds in all, idling the main looper
        // each round so results posted from background threads get delivered.
        for (int i = 0; i < 200 && started == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            started = shadowOf(app).getNextStartedActivity();
            if (started == null) Thread.sleep(25);
        }
        assertNotNull("the launcher opened no page", started);
        // The launcher may finish on a later looper turn than the one that started the page, so up
        // to 40 more 25 ms rounds, about 1 second, are allowed.
        for (int i = 0; i < 40 && !launcher.isFinishing(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(launcher.isFinishing());
        return started;
    }
}
