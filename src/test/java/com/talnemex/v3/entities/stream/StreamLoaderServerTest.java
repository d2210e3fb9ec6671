/*
 * These tests load streams with StreamLoader from a local Server that setUp starts and signs a
 * user into. clearCache runs in both setUp and tearDown, so no kept stream passes from one test to
 * the next. The test loads a channel and a movie and then stops the server. load still returns the
 * channel from the cache while loadByContentNoCache fails, until clearCache makes load fail as
 * well.
 */
package com.talnemex.v3.entities.stream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.talnemex.api.ApiAuth;
import com.talnemex.api.ApiClient;
import com.talnemex.api.ServerUrl;
import com.talnemex.app.TvApplication;
import com.talnemex.v3.items.PlayableContent;
import com.talnemex.v3.items.StreamItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import rx.Single;
import server.Server;

/** Streams from the stand-in server: free content plays, paid content is refused, a kept stream lasts until clearCache. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TvApplication.class)
public class StreamLoaderServerTest {
    private Server server;
    /**
     * This records whether tearDown still has to stop the server, because the test stops it
     * itself.
     */
    private boolean running;

    @Before
    public void setUp() throws Exception {
        server = new Server(Server.loadSeed(null), 60000);
        server.start(0);
        running = true;
        ServerUrl.getInstance().setValue("http://127.0.0.1:" + server.port() + "/");
        ApiAuth.Companion.initRestProvider();
        ApiClient.getTokenAuthenticator().handleAccessToken(
                new ApiAuth().authorizeUser("9120000001", "secret1").toBlocking().value());
        StreamLoader.Companion.clearCache();
    }

    @After
    public void tearDown() {
        if (running) server.stop();
        StreamLoader.Companion.clearCache();
    }

    private static PlayableContent content(String id, PlayableContent.Type type) {
        return new PlayableContent(id, type, id, null, null, null, null, null);
    }

    /**
     * Any RuntimeException thrown by the blocking call counts as a failed load.
     */
    private static boolean fails(Single<StreamItem> stream) {
        try {
            stream.toBlocking().value();
            return false;
        } catch (RuntimeException e) {
            return true;
        }
    }

    @Test
    public void freeContentPlaysPaidIsRefusedAndTheKeptStreamLastsUntilCleared() {
        StreamLoader loader = new StreamLoader();
        PlayableContent channel = content("ch1", PlayableContent.Type.CHANNEL);
        StreamItem stream = loader.load(channel).toBlocking().value();
        // The URL is built from this server's port, so the stream points back at the same server.
        assertEquals("http://127.0.0.1:" + server.port() + "/media/channel/ch1.m3u8", stream.getUrl());
        assertTrue(fails(loader.load(content("m2", PlayableContent.Type.MOVIE))));

        server.stop();
        running = false;
        // The server is down here, so getting back the equal stream shows the answer came from the
        // cache.
        assertEquals(stream, loader.load(channel).toBlocking().value());
        assertTrue(fails(loader.loadByContentNoCache(channel, false)));
        StreamLoader.Companion.clearCache();
        assertTrue(fails(loader.load(channel)));
    }
}
