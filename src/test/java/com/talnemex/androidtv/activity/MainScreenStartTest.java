/*
 * A single Robolectric test of the cold start against a local Server on a free port. It runs
 * LauncherActivity, takes the activity intent the launcher starts from the application's queue
 * through next, and builds MainScreenActivity from it. It then repeatedly idles the main looper
 * and re-collects visible texts until a known collection title appears. The finally block stops
 * the server even when an assertion fails.
 */
package com.talnemex.androidtv.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talnemex.activity.LauncherActivity;
import com.talnemex.api.ServerUrl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import server.Server;

/**
 * The start as the app joins it: the pages LibraryInit registered on intent_init, the launcher's page (the main page)
 * opening MainScreenActivity, whose blocks page shows the main page's blocks from the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-television")
public class MainScreenStartTest {

    @Test
    public void launcherOpensTheMainScreenWithTheMainPageBlocks() throws Exception {
        Server server = new Server(Server.loadSeed(null), 60_000);
        server.start(0);
        try {
            ServerUrl.getInstance().setValue("http://127.0.0.1:" + server.port() + "/");
            Application app = RuntimeEnvironment.getApplication();
            Robolectric.buildActivity(LauncherActivity.class).setup();
            // next returns null after its 200 tries, which assertNotNull then reports with a
            // message rather than a NullPointerException on the line after.
            Intent page = next(app);
            assertNotNull("the launcher opened no page", page);
            assertEquals(MainScreenActivity.class.getName(), page.getComponent().getClassName());

            Activity main = Robolectric.buildActivity(MainScreenActivity.class, page).setup().get();
            List<String> texts = new ArrayList<>();
            // Up to 100 rounds of 50 ms. The list is rebuilt from scratch each round, so text from
            // views hidden since then does not linger, and the loop stops once The Long Road is
            // visible.
            for (int i = 0; i < 100 && !texts.contains("The Long Road"); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
                texts.clear();
                collect(main.getWindow().getDecorView(), texts);
            }
            // The banner text is checked only after the wait ends, and the assertion message shows
            // everything visible at that moment.
            assertTrue(texts.toString(), texts.contains("Football tonight")); // the banners block
            assertTrue(texts.toString(), texts.contains("The Long Road"));    // the "Popular" collection block
        } finally {
            server.stop();
        }
    }

    private static Intent next(Application app) throws InterruptedException {
        Intent started = null;
        // Idles before each read so the launcher's posted work can start the activity, and sleeps
        // only while nothing has been started.
        for (int i = 0; i < 200 && started == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            started = shadowOf(app).getNextStartedActivity();
            if (started == null) Thread.sleep(25);
        }
        return started;
    }

    /**
     * A view that is invisible or gone is pruned along with its whole subtree.
     */
    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }
}
