package com.talnemex.app;

import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.talnemex.libtvmediaplayer.TalneMexMediaPlayerNative;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLog;

/**
 * The older libraries' intent_init receivers that the manifest registers: the media player library picks its
 * player and makes its folder; analytics registers its trackers, and a purchase reported through Analytics
 * becomes a transaction and an item hit with the amount and currency read from the store's price.
 */
@RunWith(RobolectricTestRunner.class)
public class OldLibraryPluginsTest {

    @Test
    public void mediaPlayerLibraryPicksTheNativePlayer() {
        final TvApplication app = (TvApplication) RuntimeEnvironment.getApplication();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertTrue(app.createMediaPlayer() instanceof TalneMexMediaPlayerNative);
        assertTrue(app.getDir("files", 0).isDirectory());
    }

    @Test
    public void purchaseIsReportedAsTransactionAndItem() {
        RuntimeEnvironment.getApplication();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        ShadowLog.clear();

        Analytics.sendEcommerce("GPA.1", "month_sub", "Month", "1 299,50 руб.");
        Analytics.sendEcommerce("GPA.2", "year_sub", "Year", "$1,299");
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        final StringBuilder hits = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Tracker")) hits.append(item.msg).append('\n');
        final String log = hits.toString();
        assertTrue(log, log.contains("&t=transaction") && log.contains("&ti=GPA.1") && log.contains("&tr=1299.5"));
        assertTrue(log, log.contains("&t=item") && log.contains("&ic=month_sub") && log.contains("&ip=1299.5"));
        assertTrue(log, log.contains("&cu=руб"));
        assertTrue(log, log.contains("&ti=GPA.2") && log.contains("&tr=1299.0") && log.contains("&cu=$"));
    }
}
