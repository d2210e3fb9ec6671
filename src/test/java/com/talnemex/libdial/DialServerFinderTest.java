/*
 * Runs DialServerFinder against endpoints on this machine. A UDP socket, set as the SSDP address
 * through PreferenceUtil, plays the device that answers the search. An HttpServer serves the
 * device description and answers app lookups under /apps/. A responder thread reads the single
 * M-SEARCH and sends two answers that both point at /dd.xml. The main thread keeps idling the
 * Robolectric main looper until a server is reported or 15 seconds pass, then stops the finder and
 * checks what was sent, found and looked up.
 */
package com.talnemex.libdial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.talnemex.libdial.data.DialServer;
import com.talnemex.libdial.discovering.DialServerFinder;
import com.talnemex.utils.PreferenceUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * DIAL discovery as the setting points it at this machine: the test answers the SSDP search, first with another
 * search target (ignored), then with the location of a device description; the finder reads the description and
 * reports the server once the server answers for the app.
 */
@RunWith(RobolectricTestRunner.class)
public class DialServerFinderTest {
    private HttpServer mHttp;
    private DatagramSocket mSsdp;

    @After
    public void tearDown() {
        if (mHttp != null) mHttp.stop(0);
        if (mSsdp != null) mSsdp.close();
    }

    @Test
    public void findsServerThatRunsTheApp() throws Exception {
        // Port 0 binds a free port, and the handlers read it back to build URLs that point at this
        // server.
        mHttp = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        final int httpPort = mHttp.getAddress().getPort();
        final List<String> searched = new ArrayList<>();
        // Serves a UPnP device description whose friendlyName, modelName and UDN the finder is
        // expected to report. The Application-URL header gives the base that app lookups are made
        // against.
        mHttp.createContext("/dd.xml", exchange -> {
            final byte[] body = ("<?xml version=\"1.0\"?><root xmlns=\"urn:schemas-upnp-org:device-1-0\"><device>"
                    + "<friendlyName>Living room</friendlyName><manufacturer>Acme</manufacturer>"
                    + "<modelName>Box 2</modelName><UDN>uuid:1234</UDN></device></root>").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Application-URL", "http://127.0.0.1:" + httpPort + "/apps/");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        mHttp.createContext("/apps/", exchange -> {
            // Every path asked for under /apps/ is recorded, so the test can count the lookups.
            searched.add(exchange.getRequestURI().getPath());
            // Only the exact app path answers 200; any other name gets 404. A length of -1 means
            // the response has no body.
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/apps/talnemex") ? 200 : 404, -1);
            exchange.close();
        });
        mHttp.start();

        mSsdp = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
        // The finder reads its SSDP target from this preference, so its search reaches this
        // socket.
        PreferenceUtil.setString(DialServerFinder.KEY_SSDP_ADDRESS, "127.0.0.1:" + mSsdp.getLocalPort());
        final List<String> requests = new ArrayList<>();
        final Thread responder = new Thread(() -> {
            try {
                // Only one probe is read, so any later search goes unanswered.
                final DatagramPacket probe = new DatagramPacket(new byte[4096], 4096);
                mSsdp.receive(probe);
                requests.add(new String(probe.getData(), 0, probe.getLength(), StandardCharsets.UTF_8));
                // The MediaRenderer answer comes first, as the search target the finder must
                // ignore; the DIAL one comes second.
                for (String st : new String[]{"urn:schemas-upnp-org:device:MediaRenderer:1",
                        "urn:dial-multiscreen-org:service:dial:1"}) {
                    final byte[] answer = ("HTTP/1.1 200 OK\r\nST: " + st + "\r\nLOCATION: http://127.0.0.1:" + httpPort
                            + "/dd.xml\r\n\r\n").getBytes(StandardCharsets.UTF_8);
                    // Each answer goes back to the address the probe came from.
                    mSsdp.send(new DatagramPacket(answer, answer.length, probe.getSocketAddress()));
                }
            } catch (Exception ignored) {
            }
        });
        responder.start();

        final List<DialServer> found = new ArrayList<>();
        final boolean[] stopped = {false};
        // The finder is looking for the app whose name it is given here, and the lookups below ask
        // for that path.
        final DialServerFinder finder = new DialServerFinder(new DialServerFinder.Callback() {
            @Override
            public void onServerFound(DialServer server) {
                found.add(server);
            }

            @Override
            public void onFinderStopped() {
                stopped[0] = true;
            }
        }, "talnemex");
        finder.start();
        final long end = System.currentTimeMillis() + 15000;
        // Polls every 50 ms. Idling the looper on each pass runs whatever has been posted to the
        // main thread.
        while (found.isEmpty() && System.currentTimeMillis() < end) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // A short wait after the first find gives a second answer time to add a duplicate before
        // the count is checked.
        Thread.sleep(300);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        finder.stop();

        assertTrue(requests.get(0), requests.get(0).startsWith("M-SEARCH * HTTP/1.1\r\n")
                && requests.get(0).contains("ST: urn:dial-multiscreen-org:service:dial:1\r\n"));
        // One server, although the device answered twice: the MediaRenderer answer was ignored.
        assertEquals(1, found.size());
        final DialServer server = found.get(0);
        assertEquals("Living room", server.getFriendlyName());
        assertEquals("uuid:1234", server.getId());
        assertEquals("Box 2", server.getModelName());
        // The port is the HTTP server's, the same one used in both the location and the
        // Application-URL.
        assertEquals(httpPort, server.getPort());
        // The app URL is the Application-URL base followed by the app name.
        assertEquals("http://127.0.0.1:" + httpPort + "/apps/talnemex", server.getAppUrl("talnemex"));
        // One lookup: the finder asked for its own app path only once.
        assertEquals(1, searched.size());
        assertTrue(stopped[0]);
    }
}
