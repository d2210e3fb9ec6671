/*
 * Checks that ChannelsFavoritesManager writes favourites to a local Server and that its observed
 * ids follow each change. Before each test the server is started, ServerUrl is pointed at its port
 * and the REST provider is rebuilt. A seeded user then signs in and its token is handed to the
 * authenticator, so favourite requests go out as that user; the server is stopped after each test.
 */
package com.talnemex.v3.entities;

import static org.junit.Assert.assertEquals;

import com.talnemex.api.ApiAuth;
import com.talnemex.api.ApiClient;
import com.talnemex.app.TvApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import com.talnemex.api.ServerUrl;
import rx.Observable;
import server.Server;

/** Adding and removing a favourite channel on the stand-in server shows in the observed ids. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TvApplication.class)
public class FavoritesManagerServerTest {
    private Server server;

    @Before
    public void setUp() throws Exception {
        server = new Server(Server.loadSeed(null), 60000);
        // The port actually used is read back from server.port() on the next line rather than
        // fixed here.
        server.start(0);
        ServerUrl.getInstance().setValue("http://127.0.0.1:" + server.port() + "/");
        ApiAuth.Companion.initRestProvider();
        ApiClient.getTokenAuthenticator().handleAccessToken(
                new ApiAuth().authorizeUser("9120000001", "secret1").toBlocking().value());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Blocks until the observable's first emission and returns it: the id list as it stands at
     * that moment.
     */
    private static List<String> current(Observable<List<String>> ids) {
        return ids.toBlocking().first();
    }

    @Test
    public void addAndRemoveShowInTheObservedIds() {
        FavoritesManager channels = ChannelsFavoritesManager.INSTANCE;
        assertEquals(Collections.emptyList(), current(channels.observeFavoriteIds()));

        channels.addToFavorites("ch1").await();
        channels.addToFavorites("ch2").await();
        // The later-added id comes first: ch2, then ch1.
        assertEquals(Arrays.asList("ch2", "ch1"), current(channels.observeFavoriteIds()));
        assertEquals(true, channels.observeFavoriteStatusById("ch1").toBlocking().first());

        channels.removeFromFavorites("ch1").await();
        assertEquals(Collections.singletonList("ch2"), current(channels.observeFavoriteIds()));
        assertEquals(false, channels.observeFavoriteStatusById("ch1").toBlocking().first());
    }
}
