/*
 * Checks the API client end to end against a local Server on a free port, with access tokens that
 * expire after 2 s. setUp points ServerUrl at the server, calls initRestProvider and clears any
 * stored token, so every test starts signed out. One test signs in and reads the account, then
 * waits past expiry and reads it again. It then fetches movie details and a day's channel events.
 * The other test checks that a wrong password comes back as an HTTP 400 error.
 */
package com.talnemex.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.talnemex.app.TvApplication;
import com.talnemex.data.meta.AccessTokenResponse;
import com.talnemex.data.subscriptions.AccountData;
import com.talnemex.v3.dto.ProgramEventDto;
import com.talnemex.v3.dto.VodDto;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Date;
import java.util.List;

import com.talnemex.api.ServerUrl;
import server.Server;

/** The app's API client against the stand-in server (stubs/server) on a free port. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TvApplication.class)
public class ApiClientServerTest {
    private Server server;

    @Before
    public void setUp() throws Exception {
        server = new Server(Server.loadSeed(null), 2000); // access tokens live 2 s
        server.start(0);
        ServerUrl.getInstance().setValue("http://127.0.0.1:" + server.port() + "/");
        ApiAuth.Companion.initRestProvider();
        ApiClient.getTokenAuthenticator().cleanAccessToken();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void signInCallRefreshAndContent() throws Exception {
        AccessTokenResponse token = new ApiAuth().authorizeUser("9120000001", "secret1").toBlocking().value();
        assertNotNull(token.getAccessToken());
        ApiClient.getTokenAuthenticator().handleAccessToken(token);
        // handleAccessToken stores the token, after which isUserAuthorized reports true.
        assertTrue(ApiClient.getTokenAuthenticator().isUserAuthorized());

        AccountData account = new ApiUser().getAccountInfo().toBlocking().first().getData();
        assertEquals("9120000001", account.getUsername());

        Thread.sleep(2500); // the access token expires; the authenticator refreshes it on the 401
        account = new ApiUser().getAccountInfo().toBlocking().first().getData();
        assertEquals("demo@mail.example", account.getEmail());
        // A different stored token shows that a new token was obtained, not that the expired one
        // was accepted.
        assertNotEquals(token.getAccessToken(), ApiClient.getTokenAuthenticator().getAccessToken());

        VodDto movie = new Api().getMovieDetails("m1").toBlocking().value();
        assertEquals("The Long Road", movie.getName());
        // Requests today's events for ch1; the list must be non-empty and its first event must
        // belong to ch1.
        List<ProgramEventDto> events = new Api().getShortEventsByDay("ch1", new Date(), null).toBlocking().value();
        assertFalse(events.isEmpty());
        assertEquals("ch1", events.get(0).getChannelId());
    }

    @Test
    public void wrongPasswordIsRefused() {
        try {
            new ApiAuth().authorizeUser("9120000001", "wrong").toBlocking().value();
            fail("signed in with a wrong password");
        } catch (RuntimeException e) {
            // The server's refusal reaches the caller as the central error handler gives it.
            Throwable cause = e.getCause();
            // The HttpError is expected as the cause of the thrown RuntimeException, not as the
            // exception itself.
            assertTrue(String.valueOf(e), cause instanceof HttpError);
            assertEquals(400, ((HttpError) cause).getStatus());
            assertTrue(((HttpError) cause).hasError("invalid_grant"));
        }
        // A refused sign-in must leave the client signed out.
        assertFalse(ApiClient.getTokenAuthenticator().isUserAuthorized());
    }
}
