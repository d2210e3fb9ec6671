/*
 * Drives the TV main activity under Robolectric with a hand-built account of channels, set through
 * ApplicationInit before the activity starts. The test then feeds data straight to the activity's
 * callbacks instead of loading it. Pages are fragments found by their tags through await, which
 * idles the main looper until the fragment has a view. List views are measured and laid out by
 * hand so that their rows can be read. The first test walks the channel, schedule and VOD pages,
 * checking the key-driven offset of schedule rows and the url broadcast when a video is tapped;
 * the second checks a calendar event's location, and the third checks video details after
 * recreation.
 */
package com.talnemex.tv.market.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.talnemex.R;
import com.talnemex.app.ApplicationInit;
import com.talnemex.app.TvMainActivity3D;
import com.talnemex.tv.market.items.Cast;
import com.talnemex.tv.market.items.LivePreview;
import com.talnemex.tv.market.items.MarketChannel;
import com.talnemex.tv.market.items.VodVideo;
import com.talnemex.tv.market.items.interfaces.ItemUi;
import com.talnemex.tv.fragments.behave.CalendarEvents;
import com.talnemex.tv.fragments.pages.VodDetail;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The 3D main screen: it starts on the account's channels, its schedule page lays out the casts
 * that arrive in a grid that the remote's keys move along the time line, back returns to the
 * channels, and a video tapped on the VOD page is sent on to play.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-television")
public class MainScreen3DTest {

    /**
     * Builds a channel with one live preview; a null videosHref leaves it without a videos link.
     */
    private static MarketChannel channel(String id, String name, String videosHref) {
        final MarketChannel ch = new MarketChannel();
        ch.mId = id;
        ch.mName = name;
        ch.mVideosHref = videosHref;
        ch.mPreviews.add(new LivePreview("http://127.0.0.1:1/" + id + ".jpg", 320, 5000));
        return ch;
    }

    /**
     * Idles the main looper up to 100 times, sleeping 100 ms between tries (about ten seconds in
     * all), until the fragment with this tag exists and has a view, which callers need for
     * findViewById. The cast to the caller's type is unchecked, and an AssertionError naming the
     * tag ends the wait.
     */
    private static <T> T await(TvMainActivity3D activity, String tag) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            final Fragment fr = activity.getSupportFragmentManager().findFragmentByTag(tag);
            if (fr != null && fr.getView() != null) {
                @SuppressWarnings("unchecked") final T t = (T) fr;
                return t;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no page " + tag);
    }

    @Test
    public void showsChannelsScheduleAndVodPages() throws Exception {
        final MarketChannel news = channel("1", "News", null);
        final MarketChannel films = channel("2", "Films", "http://127.0.0.1:1/vod/2");
        final Bundle account = new Bundle();
        account.putParcelableArrayList("items", new ArrayList<MarketChannel>(Arrays.asList(news, films)));
        // Must be set before the activity is built, since the activity's channel list is expected
        // to come from this account.
        ApplicationInit.setAccount(account);

        final ActivityController<TvMainActivity3D> controller = Robolectric.buildActivity(TvMainActivity3D.class).setup();
        final TvMainActivity3D activity = controller.get();
        final Fragment list = await(activity, TvMainActivity3D.FR_TAG__CH_LIST);
        // m_Channels is static on the activity, so it is read from the class.
        assertEquals(2, TvMainActivity3D.m_Channels.size());
        // The carousel holds the live channel; the VOD channel is on the VOD page.
        final ChannelsGLSurfaceView gl = (ChannelsGLSurfaceView) list.getView().findViewById(R.id.surfaceviewclass);
        // The helper's list of plates is private, so it is read through reflection; one plate
        // means only the live channel reached the carousel.
        final java.lang.reflect.Field plates = PlashkaHelper.class.getDeclaredField("m_Plashkas");
        plates.setAccessible(true);
        assertEquals(1, ((List<?>) plates.get(gl.GetPlashkaHelper())).size());

        // The schedule page: the casts that arrive for a channel become its row.
        list.getView().findViewById(R.id.channels_show_schedule).performClick();
        final Fragment schedule = await(activity, TvMainActivity3D.FR_TAG__CH_SCHEDULE);
        final long now = System.currentTimeMillis();
        // Delivered straight to the activity as channel "1"'s casts: Morning news from 30 minutes
        // before now to 30 after it (1800000 ms), then Weather from 30 to 40 minutes after now.
        activity.onCaststRecieved("1", new ArrayList<Cast>(Arrays.asList(
                new Cast("Morning news", now - 1800000L, now + 1800000L), new Cast("Weather", now + 1800000L, now + 2400000L))));
        final ScheduleCastListView grid = (ScheduleCastListView) schedule.getView().findViewById(R.id.schedule_list_view);
        // Measured and laid out explicitly at 1280 by 600, so the list has a child to read through
        // getChildAt(0).
        grid.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1280, 600);
        assertEquals(1, grid.getAdapter().getCount());
        final ScheduleRowView row = (ScheduleRowView) grid.getChildAt(0).findViewById(R.id.schedule_row_view);
        // The row's channel is News, the channel the casts were sent for, with both casts.
        assertEquals("News", row.m_Channel.m_Name);
        assertEquals(2, row.m_Channel.m_Casts.size());

        // The remote's right key moves every row half an hour along; left brings it back.
        grid.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        // Laid out again and the looper idled before the child is read, so the row shows the moved
        // offset.
        grid.layout(0, 0, 1280, 600);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        final ScheduleRowView moved = (ScheduleRowView) grid.getChildAt(0).findViewById(R.id.schedule_row_view);
        assertEquals(360, moved.m_Offset);
        grid.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
        // Two left keys from 360 end at 0, not below it, so moving left stops at the start of the
        // time line.
        grid.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, ((ScheduleRowView) grid.getChildAt(0).findViewById(R.id.schedule_row_view)).m_Offset);

        // Back returns to the channels.
        activity.onBackPressed();
        // Back brings the channel list fragment up again under its tag.
        final Fragment again = await(activity, TvMainActivity3D.FR_TAG__CH_LIST);

        // The VOD page: the VOD channel's videos become a row; a tapped video is sent to play.
        final List<String> sent = new ArrayList<String>();
        // Registered before the tap so the local broadcast with action ".page_send_url" is caught;
        // each one adds its "url" extra to sent.
        LocalBroadcastManager.getInstance(activity).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                sent.add(intent.getStringExtra("url"));
            }
        }, new IntentFilter(".page_send_url"));
        again.getView().findViewById(R.id.channels_show_vod).performClick();
        final Fragment vod = await(activity, TvMainActivity3D.FR_TAG_VOD);
        final VodVideo video = new VodVideo("v1", "http://127.0.0.1:1/vod/2/page");
        video.mName = "First film";
        video.mStreamsHref = "http://127.0.0.1:1/vod/2/v1";
        // Delivered straight to the activity as the Films channel's videos, with the hand-set
        // streams href the tap should send.
        activity.onNewVodVideos(Arrays.<ItemUi>asList(video), films);
        final VodCastListView vodList = (VodCastListView) vod.getView().findViewById(R.id.vod_list_view);
        vodList.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        vodList.layout(0, 0, 1280, 600);
        assertEquals(1, vodList.getAdapter().getCount());
        final VodRowView vodRow = (VodRowView) vodList.getChildAt(0).findViewById(R.id.vod_row_view);
        assertNotNull(vodRow.m_Channel);
        final long t = SystemClock.uptimeMillis();
        vodRow.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // A down and an up 50 ms apart at (10, 10) form a tap on the row.
        vodRow.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        // Polls up to 50 times, moving the main looper 400 ms forward each time and sleeping 20
        // ms, until the streams url has been sent.
        for (int i = 0; i < 50 && !sent.contains("http://127.0.0.1:1/vod/2/v1"); i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(400));
            Thread.sleep(20);
        }
        assertTrue(sent.toString(), sent.contains("http://127.0.0.1:1/vod/2/v1"));
    }

    @Test
    public void calendarEventNamesTheChannelPlayedFromTheCarousel() throws Exception {
        final MarketChannel news = channel("1", "News", null);
        final MarketChannel sport = channel("3", "Sport", null);
        final Bundle account = new Bundle();
        account.putParcelableArrayList("items", new ArrayList<MarketChannel>(Arrays.asList(news, sport)));
        ApplicationInit.setAccount(account);
        final TvMainActivity3D activity = Robolectric.buildActivity(TvMainActivity3D.class).setup().get();
        await(activity, TvMainActivity3D.FR_TAG__CH_LIST);
        // A tap on Sport in the carousel, then a programme put in the calendar: the event's place is Sport.
        activity.onPlayChannel(sport);
        // A one-hour cast (0 to 3600000 ms) is written into a bundle that writeCalendarEvent then
        // fills in.
        final Bundle event = CalendarEvents.writeToBundle(null, new Cast("Match", 0L, 3600000L));
        activity.writeCalendarEvent(event);
        assertEquals("Sport", event.getString(CalendarEvents.LOCATION));
    }

    @Test
    public void videoDetailsShowTheVideoAgainAfterTheSystemRecreatesTheScreen() throws Exception {
        // An empty account is enough, because the page is added by hand below.
        ApplicationInit.setAccount(new Bundle());
        final ActivityController<TvMainActivity3D> controller = Robolectric.buildActivity(TvMainActivity3D.class).setup();
        final VodVideo video = new VodVideo("v1", "http://127.0.0.1:1/vod/2/page");
        video.mName = "First film";
        // commitNow adds the page at once, so it exists in the saved state when the activity is
        // recreated.
        controller.get().getSupportFragmentManager().beginTransaction()
                .add(R.id.main_activity_container, VodDetail.newInstance(video, channel("2", "Films", null)), "vodDetail").commitNow();
        // Recreated as on a configuration change: the page built anew from its saved state still names the video.
        controller.recreate();
        final Fragment page = await(controller.get(), "vodDetail");
        // The title comes from the restored page, so the video survived the saved state.
        assertEquals("First film", ((TextView) page.getView().findViewById(R.id.market_details_summary_title)).getText().toString());
    }
}
