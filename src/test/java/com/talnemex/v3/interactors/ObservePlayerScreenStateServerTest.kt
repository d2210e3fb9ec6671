/*
 * Runs ObservePlayerScreenStateInteractor against a local Server, with a signed-in user, and waits
 * for states that match a predicate. observe() replays and connects the stream at once, so states
 * emitted before a wait are still found. The first test drives the navigation button and screen
 * status through setPlayerIdleState and onMinimizedStateChanged. The second writes a movie's
 * download row straight into the downloads database and expects the state to follow the row after
 * OnDownloadsChanged.onChanged().
 */
package com.talnemex.v3.interactors

import android.content.ContentValues
import com.talnemex.api.ApiAuth
import com.talnemex.api.ApiClient
import com.talnemex.api.ServerUrl
import com.talnemex.app.TvApplication
import com.talnemex.mvp.interactors.NoParams
import com.talnemex.offline.DownloadInfo
import com.talnemex.offline.DownloadsTableBase
import com.talnemex.smartphone.features.downloads.OnDownloadsChanged
import com.talnemex.smartphone.features.downloads.db.DownloadsDbOpenHelper
import com.talnemex.smartphone.features.downloads.db.DownloadsTable
import com.talnemex.v3.contracts.PlayerScreen
import com.talnemex.v3.items.ContentIdentity
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import rx.observables.ConnectableObservable
import server.Server

/** The player screen's state for content from the stand-in server. */
@RunWith(RobolectricTestRunner::class)
@Config(application = TvApplication::class)
class ObservePlayerScreenStateServerTest {
    private lateinit var server: Server

    @Before
    fun setUp() {
        server = Server(Server.loadSeed(null), 60000)
        server.start(0)
        ServerUrl.getInstance().value = "http://127.0.0.1:" + server.port() + "/"
        ApiAuth.initRestProvider()
        ApiClient.getTokenAuthenticator().handleAccessToken(
            ApiAuth().authorizeUser("9120000001", "secret1").toBlocking().value()
        )
    }

    @After
    fun tearDown() {
        // Stops the server started in setUp after each test.
        server.stop()
    }

    /**
     * replay() keeps every state, and connect() subscribes to the source immediately. Each later
     * await subscribes again and sees all states from the first one.
     */
    private fun observe(interactor: ObservePlayerScreenStateInteractor): ConnectableObservable<PlayerScreen.State> =
        interactor.interact(NoParams()).replay().also { it.connect() }

    /**
     * Because of the replay, a state emitted before this call still matches. The first matching
     * state is returned, and the call fails after 20 s.
     */
    private fun ConnectableObservable<PlayerScreen.State>.await(predicate: (PlayerScreen.State) -> Boolean) =
        filter(predicate).timeout(20, TimeUnit.SECONDS).toBlocking().first()

    @Test
    fun navigationButtonAndStatusFollowThePlayerAndTheMinimizedFlag() {
        val interactor = ObservePlayerScreenStateInteractor(ContentIdentity.channel("ch1"))
        val states = observe(interactor)

        // An idle player: back closes the screen.
        val idle = states.await { it.content is PlayerScreen.Content.Channel }
        // While the player is idle, the button closes the screen, and the screen status is NORMAL.
        assertEquals(PlayerScreen.NavigationButtonMode.CLOSE, idle.navigationButtonMode)
        assertEquals(PlayerScreen.ScreenStatus.NORMAL, idle.screenStatus)

        // A playing player: back minimizes it.
        interactor.setPlayerIdleState(false)
        // Once the player plays, the button mode switches to MINIMIZE.
        states.await { !it.isPlayerIdle && it.navigationButtonMode == PlayerScreen.NavigationButtonMode.MINIMIZE }

        interactor.onMinimizedStateChanged(true)
        val minimized = states.await { it.screenStatus == PlayerScreen.ScreenStatus.MINIMIZED }
        // The minimized state still holds the same channel.
        assertEquals("ch1", (minimized.content as PlayerScreen.Content.Channel).item.id)
    }

    @Test
    fun movieDownloadStateIsReadAgainOnEveryDownloadsChange() {
        // The row is written directly to the database before observing starts, so the first Movie
        // state already reads it.
        val db = DownloadsDbOpenHelper.writableDatabase
        val row = ContentValues().apply {
            put(DownloadsTableBase.ITEM_ID, "m1")
            put(DownloadsTable.TYPE, DownloadsTable.TYPE_MOVIE)
            // The state is stored as the enum's ordinal.
            put(DownloadsTableBase.STATE, DownloadInfo.State.PAUSED.ordinal)
            put(DownloadsTableBase.DOWNLOAD_PROGRESS, 40)
            put(DownloadsTable.RENEW_FAILED, 0)
        }
        // The movie's row is inserted with progress 40 and state PAUSED.
        db.insert(DownloadsTable.TABLE_NAME, null, row)

        val states = observe(ObservePlayerScreenStateInteractor(ContentIdentity.movie("m1")))
        val paused = states.await { it.content is PlayerScreen.Content.Movie }
        // A paused row at 40 is expected as Active(40, true).
        assertEquals(PlayerScreen.DownloadState.Active(40, true), (paused.content as PlayerScreen.Content.Movie).downloadState)

        // The download finishes, its watch period already over, and its licence can't be renewed.
        db.update(DownloadsTable.TABLE_NAME, ContentValues().apply {
            put(DownloadsTableBase.STATE, DownloadInfo.State.COMPLETED.ordinal)
            put(DownloadsTableBase.DOWNLOAD_PROGRESS, 100)
            // The expiry is one second in the past.
            put(DownloadsTableBase.EXPIRES_AT, System.currentTimeMillis() - 1000)
            put(DownloadsTable.RENEW_FAILED, 1)
        }, "${DownloadsTableBase.ITEM_ID} = ?", arrayOf("m1"))
        // The database writes alone are not what the test waits on. This signal is what should
        // make the state be read again.
        OnDownloadsChanged.onChanged()

        val expired = states.await { (it.content as? PlayerScreen.Content.Movie)?.downloadState is PlayerScreen.DownloadState.Expired }
        // The row is COMPLETED, expired and has RENEW_FAILED 1, and it is expected as
        // Expired(false).
        assertEquals(PlayerScreen.DownloadState.Expired(false), (expired.content as PlayerScreen.Content.Movie).downloadState)
    }
}
