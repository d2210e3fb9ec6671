/*
 * Runs the home-screen workers directly through doWork, against a local Server with a signed-in
 * user and a TvProviderStandIn installed as the TV content provider, whose tables the tests read
 * back. setUp has to run in order: start the server, point ServerUrl at it, set up the REST
 * provider, sign in, then install the provider and initialise ChannelsManager in channel mode. The
 * tests cover the channel sync, the install broadcast enqueueing work, the EPG move to the event
 * on air, Watch Next and recommendation notifications. One test swaps in a WorkManager that runs
 * on the calling thread.
 */
package com.talnemex.recommendations

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.media.tv.TvContract
import androidx.work.Configuration
import androidx.work.ListenableWorker.Result
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import com.talnemex.api.ApiAuth
import com.talnemex.api.ApiClient
import com.talnemex.api.ServerUrl
import com.talnemex.app.TvApplication
import com.talnemex.leanback.R
import com.talnemex.leanback.receivers.InitializeChannelsReceiver
import com.talnemex.leanback.recommendations.CardLayoutLandscape
import com.talnemex.leanback.recommendations.RecommendationApi
import com.talnemex.recommendations.HomeScreenRecommendationChannelItem.ChannelType
import com.talnemex.recommendations.TvProviderStandIn.Companion.workerParameters
import com.talnemex.recommendations.works.ClearWatchNextWorker
import com.talnemex.recommendations.works.SyncRecommendationChannelsWorker
import com.talnemex.recommendations.works.SyncRecommendationNotificationsWork
import com.talnemex.recommendations.works.UpdateEpgWorker
import com.talnemex.recommendations.works.UpdateWatchNextWorker
import com.talnemex.v3.items.Image
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import server.Server
import java.util.Date
import java.util.concurrent.Executor

/**
 * The home-screen works as WorkManager runs them, against the stand-in server and a stand-in TV
 * provider: the channels sync, the move of channel programs to the event on air, Watch Next and
 * the recommendation notifications.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = TvApplication::class)
class HomeScreenRecommendationsWorkTest {
    private lateinit var server: Server
    private lateinit var provider: TvProviderStandIn
    /**
     * A getter, so every read returns the application context of the app the current test runs in.
     */
    private val context: Context get() = TvApplication.appContext

    @Before
    fun setUp() {
        server = Server(Server.loadSeed(null), 60000)
        // Port 0 lets the system choose a free port, which port() reads back.
        server.start(0)
        ServerUrl.getInstance().value = "http://127.0.0.1:" + server.port() + "/"
        ApiAuth.initRestProvider()
        ApiClient.getTokenAuthenticator().handleAccessToken(
            ApiAuth().authorizeUser("9120000001", "secret1").toBlocking().value()
        )
        // Installed before ChannelsManager.init, so the channel and program writes in every test
        // land in these tables.
        provider = TvProviderStandIn.install()
        initChannels(notificationsOnly = false)
    }

    @After
    fun tearDown() {
        server.stop()
    }

    /**
     * ChannelsManager holds one configuration at a time, and each call replaces the one set before
     * it.
     */
    private fun initChannels(notificationsOnly: Boolean) =
        ChannelsManager.init(RecommendationApi(), CardLayoutLandscape(), ChannelsConfig("talnemex", R.drawable.icon, notificationsOnly, false))

    private fun channelItem(id: String, name: String) = HomeScreenRecommendationItem(
        id, name, HomeScreenRecommendationItem.Type.CHANNEL, "", null, null, "channels", null, null, null, id
    )

    private fun event(id: String, start: Long, end: Long) =
        HomeScreenRecommendationEventItem(id, "about $id", "Show $id", Date(start), Date(end), null, "ch1", null)

    private fun programsOf(channelApiId: String): List<android.content.ContentValues> {
        // Finds the provider's row key for the channel whose internal provider id is the given API
        // id, then keeps the preview programs that point at that key. first throws if no such
        // channel exists.
        val channelId = provider.tables["channel"]!!.entries
            .first { it.value.getAsString(TvContract.Channels.COLUMN_INTERNAL_PROVIDER_ID) == channelApiId }.key
        return provider.rows("preview_program").filter { it.getAsLong(TvContract.PreviewPrograms.COLUMN_CHANNEL_ID) == channelId }
    }

    private fun ids(rows: List<android.content.ContentValues>) =
        rows.map { it.getAsString(TvContract.PreviewPrograms.COLUMN_INTERNAL_PROVIDER_ID) }.toSet()

    @Test
    fun syncPublishesTheServersChannelsWithTheirItemsAndDropsStaleChannels() = runBlocking {
        // A channel left from an earlier sync whose recommendation channel the server no longer lists.
        val stale = TvChannels.createChannel(context, "gone", "Gone", ChannelType.WITH_CHANNELS, "", "", Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888))
        // Gives the stale channel a program of its own, which must also be gone after the sync.
        ProgramPublisher.publishProgram(stale, ChannelType.WITH_CHANNELS, channelItem("ch9", "Old"), emptyList(), context)

        // Run twice: the second sync reuses the channels and replaces their programs.
        repeat(2) {
            // doWork is called directly, so neither WorkManager nor a network constraint takes
            // part.
            assertEquals(Result.success(), SyncRecommendationChannelsWorker(context, workerParameters()).doWork())
        }

        val channels = provider.rows("channel")
        // Only the server's three recommendation channels remain, in this order; gone has been
        // removed.
        assertEquals(listOf("rc1", "rc2", "rc3"), channels.map { it.getAsString(TvContract.Channels.COLUMN_INTERNAL_PROVIDER_ID) })
        assertEquals(listOf("TV channels", "Popular", "Free channels"), channels.map { it.getAsString(TvContract.Channels.COLUMN_DISPLAY_NAME) })
        // Every channel is written as a preview channel.
        assertTrue(channels.all { it.getAsString(TvContract.Channels.COLUMN_TYPE) == TvContract.Channels.TYPE_PREVIEW })

        val tvChannels = programsOf("rc1")
        assertEquals(setOf("ch1", "ch2", "ch3"), ids(tvChannels))
        // A channel's card shows the event on air, and opens the channel.
        tvChannels.forEach {
            assertEquals(TvContract.PreviewPrograms.TYPE_CHANNEL, it.getAsInteger(TvContract.PreviewPrograms.COLUMN_TYPE))
            assertEquals(1, it.getAsInteger(TvContract.PreviewPrograms.COLUMN_LIVE))
            assertTrue(it.getAsString(TvContract.PreviewPrograms.COLUMN_EPISODE_TITLE).isNotEmpty())
            // now is read for each row, so each card must have started by that moment and must end
            // after it.
            val now = System.currentTimeMillis()
            assertTrue(it.getAsLong(TvContract.PreviewPrograms.COLUMN_START_TIME_UTC_MILLIS) <= now)
            assertTrue(it.getAsLong(TvContract.PreviewPrograms.COLUMN_END_TIME_UTC_MILLIS) > now)
            val id = it.getAsString(TvContract.PreviewPrograms.COLUMN_INTERNAL_PROVIDER_ID)
            // The intent URI links to channels/<id>; what follows the # is not checked.
            assertTrue(it.getAsString(TvContract.PreviewPrograms.COLUMN_INTENT_URI).startsWith("intent://channels/$id#"))
        }
        val collection = programsOf("rc2")
        // The second channel mixes movies and a series, yet every card has the movie type.
        assertEquals(setOf("m1", "s1", "m2", "m3"), ids(collection))
        assertTrue(collection.all { it.getAsInteger(TvContract.PreviewPrograms.COLUMN_TYPE) == TvContract.PreviewPrograms.TYPE_MOVIE })
        assertEquals(setOf("ch1", "ch3"), ids(programsOf("rc3")))
        // Nine is 3 + 4 + 2 for rc1, rc2 and rc3, so the stale channel's program did not survive.
        assertEquals(9, provider.rows("preview_program").size)
    }

    @Test
    fun installBroadcastStartsTheChannelsSyncAndTheEpgUpdates() {
        // Runs every WorkManager task on the calling thread, so all enqueueing is done by the time
        // onReceive returns.
        val direct = Executor { it.run() }
        // setDelegate replaces the instance that WorkManager.getInstance returns.
        WorkManagerImpl.setDelegate(WorkManagerImpl(context, Configuration.Builder().setExecutor(direct).build(), WorkManagerTaskExecutor(direct), true))

        InitializeChannelsReceiver().onReceive(context, Intent(TvContract.ACTION_INITIALIZE_PROGRAMS))

        val workManager = WorkManager.getInstance(context)
        // The sync waits for a validated network (which Robolectric's network is not); its run is tested above.
        val sync = workManager.getWorkInfosForUniqueWork("sync_recommendation_channels").get().single()
        assertTrue(sync.tags.contains(SyncRecommendationChannelsWorker::class.java.name))
        assertEquals(WorkInfo.State.ENQUEUED, sync.state)
        // The EPG update repeats: it is never finished.
        val epg = workManager.getWorkInfosForUniqueWork("update_recommendation_epg").get().single()
        assertTrue(epg.tags.contains(UpdateEpgWorker::class.java.name))
        // Repeating work goes back to enqueued after each run, so its state is never a finished
        // one.
        assertTrue(!epg.state.isFinished)
    }

    @Test
    fun epgUpdateMovesAChannelProgramOnToTheEventOnAir() {
        val now = System.currentTimeMillis()
        // The first event ends 300 ms from now and the next one starts then; the sleep below
        // passes that boundary.
        val first = event("e1", now - 3_600_000, now + 300)
        val next = event("e2", now + 300, now + 3_600_000)
        // As the sync leaves them: the channel's events stored, its card showing the one on air.
        RecommendationPrefs.saveEvents(context, "ch1", listOf(first, next))
        val channel = TvChannels.createChannel(context, "rc1", "TV channels", ChannelType.WITH_CHANNELS, "", "", Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888))
        ProgramPublisher.publishProgram(channel, ChannelType.WITH_CHANNELS, channelItem("ch1", "First"), listOf(first, next), context)
        // Published while e1 is on air, the card shows e1.
        assertEquals("Show e1", provider.rows("preview_program").single().getAsString(TvContract.PreviewPrograms.COLUMN_EPISODE_TITLE))

        // 500 ms is more than the 300 ms left of e1, so e2 is on air when the worker runs.
        Thread.sleep(500)
        assertEquals(Result.success(), UpdateEpgWorker(context, workerParameters()).doWork())

        // Still one program: the card is updated, not added alongside the old one.
        val program = provider.rows("preview_program").single()
        assertEquals("Show e2", program.getAsString(TvContract.PreviewPrograms.COLUMN_EPISODE_TITLE))
        // The card's end time becomes e2's end.
        assertEquals(next.endAt.time, program.getAsLong(TvContract.PreviewPrograms.COLUMN_END_TIME_UTC_MILLIS))
    }

    @Test
    fun watchNextFollowsThePlaybackUntilTheItemIsAlmostFinished() {
        val movie = HomeScreenRecommendationItem(
            "m1", "The Long Road", HomeScreenRecommendationItem.Type.MOVIE, "", null, Image("http://img/m1.jpg"),
            "movies", 100_000, 2020, null, "m1"
        )
        // An episode copy with the episodes path, added to Watch Next so that one row remains
        // after the movie leaves.
        val series = movie.copy(id = "e7", name = "Episode 7", type = HomeScreenRecommendationItem.Type.EPISODE, deeplinkPath = "episodes")
        // Each call builds the worker's input from the item, a duration of 100000 ms and the
        // position reached.
        fun watched(item: HomeScreenRecommendationItem, position: Int) =
            UpdateWatchNextWorker(context, workerParameters(ChannelsContractManager.watchNextData(item, 100_000, position))).doWork()

        assertEquals(Result.success(), watched(movie, 30_000))
        assertEquals(Result.success(), watched(movie, 50_000))
        // The second report updated the movie's row instead of adding another, so single passes
        // and the position is 50000.
        val row = provider.rows("watch_next_program").single()
        assertEquals(50_000, row.getAsInteger(TvContract.WatchNextPrograms.COLUMN_LAST_PLAYBACK_POSITION_MILLIS))
        assertEquals("http://img/m1.jpg", row.getAsString(TvContract.WatchNextPrograms.COLUMN_POSTER_ART_URI))
        assertTrue(row.getAsString(TvContract.WatchNextPrograms.COLUMN_INTENT_URI).startsWith("intent://movies/m1#"))

        // Past 95% the item leaves Watch Next.
        watched(series, 10_000)
        // Example: 97000 of 100000 is 97 percent, so the movie's row is removed while e7's row
        // remains.
        assertEquals(Result.success(), watched(movie, 97_000))
        assertEquals(listOf("e7"), provider.rows("watch_next_program").map { it.getAsString(TvContract.WatchNextPrograms.COLUMN_INTERNAL_PROVIDER_ID) })

        // Clearing removes every Watch Next row, the episode included.
        assertEquals(Result.success(), ClearWatchNextWorker(context, workerParameters()).doWork())
        assertTrue(provider.rows("watch_next_program").isEmpty())
    }

    @Test
    fun notificationsOnlyPlatformGetsTheFirstChannelsItemsAsRecommendations() = runBlocking {
        // Re-initialises ChannelsManager in notifications-only mode, replacing the configuration
        // from setUp.
        initChannels(notificationsOnly = true)

        assertEquals(Result.success(), SyncRecommendationNotificationsWork(context, workerParameters()).doWork())

        val notifications = shadowOf(context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications
        assertEquals(3, notifications.size)
        assertTrue(notifications.all { it.category == Notification.CATEGORY_RECOMMENDATION })
        // The titles are the names of the first recommendation channel's items in the server's
        // data, matched as a set.
        assertEquals(setOf("First", "Sport", "Kids"), notifications.map { it.extras.getString(Notification.EXTRA_TITLE) }.toSet())
        // In this mode the provider's channel table stays empty, even though the sync ran.
        assertTrue(provider.rows("channel").isEmpty())
    }
}
