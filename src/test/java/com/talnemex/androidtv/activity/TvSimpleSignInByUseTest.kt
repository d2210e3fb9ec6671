package com.talnemex.androidtv.activity

import android.view.KeyEvent
import androidx.leanback.widget.GuidedActionsStylist
import androidx.recyclerview.widget.RecyclerView
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import com.talnemex.PhoneTestSupport.find
import com.talnemex.PhoneTestSupport.idle
import com.talnemex.PhoneTestSupport.stop
import com.talnemex.PhoneTestSupport.useServer
import com.talnemex.PhoneTestSupport.waitFor
import com.talnemex.TvTestSupport.key
import com.talnemex.TvTestSupport.opened
import com.talnemex.TvTestSupport.pressText
import com.talnemex.TvTestSupport.tvStart
import com.talnemex.TvTestSupport.type
import com.talnemex.TvTestSupport.userField
import com.talnemex.TvTestSupport.waitForValue
import com.talnemex.leanback.R
import com.talnemex.leanback.activity.SignInSimpleActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import server.Server
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * On the TV by the remote, from the start, where the server's config names the simple sign-in form (the password sent
 * on request): when its Send password action may be pressed. A class of its own: the app keeps the config it loaded.
 * The countdown's class is instrumented, so that its clock (System.currentTimeMillis) is the main looper's.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-television", instrumentedPackages = ["com.talnemex.v3.presenter.CountdownTimerPresenter"])
class TvSimpleSignInByUseTest {
    private lateinit var server: Server

    @Before
    fun setUp() {
        val seed = Server.loadSeed(null)
        seed.getAsJsonObject("auth_config").addProperty("login_form_type", "implicit")
        server = useServer(Server(seed, 60_000).also { it.start(0) })
    }

    @After
    fun tearDown() = stop(server)

    /** The server answers a request for a password only once [release] is counted down. */
    private fun holdPasswordRequests(release: CountDownLatch) {
        val http = Server::class.java.getDeclaredField("http").apply { isAccessible = true }.get(server) as HttpServer
        val handle = Server::class.java.getDeclaredMethod("handle", HttpExchange::class.java).apply { isAccessible = true }
        http.removeContext("/")
        http.createContext("/") { if (it.requestURI.path == "/v1/users/passwords") release.await(10, TimeUnit.SECONDS); handle.invoke(server, it) }
    }

    @Test
    fun sendPasswordMayBePressedForACheckedNameButNotWhileSendingNorUntilItsCountdownEnds() {
        key(tvStart(), KeyEvent.KEYCODE_F1)
        val signIn = opened(SignInSimpleActivity::class.java)
        val list = waitForValue("guided actions") {
            find(signIn.window.decorView) { it.id == androidx.leanback.R.id.guidedactions_list && it.isShown } as RecyclerView?
        }
        // The inputs (name, password), Sign in, then Send password.
        val send = (waitForValue("send action") { list.findViewHolderForAdapterPosition(3) } as GuidedActionsStylist.ViewHolder).action
        assertEquals(signIn.getString(R.string.send_password), send.title.toString())

        type(signIn, 0, "9120000001")
        waitFor(failure = { "send not enabled once the name is checked" }) { send.isEnabled }

        val release = CountDownLatch(1)
        holdPasswordRequests(release)
        pressText(signIn, send.title.toString())
        assertFalse("send enabled while the password is being sent", send.isEnabled)

        release.countDown()
        waitFor(failure = { "no countdown" }) { send.description == signIn.getString(R.string.send_password_again_in, 60) }
        assertNotNull(userField(server, "9120000001", "resetCode"))
        assertFalse("send enabled during the countdown", send.isEnabled)

        // The countdown of a minute runs out.
        idle(61_000)
        assertEquals(null, send.description)
        assertTrue("send not enabled once the countdown ends", send.isEnabled)
    }
}
