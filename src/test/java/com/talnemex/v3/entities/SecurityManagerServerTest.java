/*
 * This test runs SecurityManager, PinVerificationManager and ChangeParentalControlInteractor
 * against a local Server that setUp starts on a free port and signs a user into. It first sees the
 * PIN disabled, then creates a PIN directly through the REST user interface and calls
 * onSecuritySettingsChanged so SecurityManager picks up the change. A wrong PIN leaves the
 * recent-verification flag unset and the right one sets it. After that, the parental control
 * change goes through without asking for the PIN, and the settings then show parental control
 * enabled.
 */
package com.talnemex.v3.entities;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.talnemex.api.ApiAuth;
import com.talnemex.api.ApiClient;
import com.talnemex.api.ApiClientFactory;
import com.talnemex.api.RestApiUserInterface;
import com.talnemex.api.ServerUrl;
import com.talnemex.api.util.ApiUtils;
import com.talnemex.app.TvApplication;
import com.talnemex.v3.interactors.security.ChangeParentalControlInteractor;
import com.talnemex.v3.items.MayRequirePinParams;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.TimeUnit;

import server.Server;

/** The PIN and parental control as the stand-in server keeps them, seen through SecurityManager. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TvApplication.class)
public class SecurityManagerServerTest {
    private Server server;

    @Before
    public void setUp() throws Exception {
        server = new Server(Server.loadSeed(null), 60000);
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

    @Test
    public void aCreatedPinIsCheckedAndUnlocksTheParentalControlChange() {
        SecurityManager security = SecurityManager.INSTANCE;
        PinVerificationManager pins = PinVerificationManager.INSTANCE;
        assertFalse(security.getSecuritySettings().toBlocking().value().getPinEnabled());

        // The PIN is created through the REST interface, outside SecurityManager, so
        // SecurityManager's settings do not show it until onSecuritySettingsChanged is called.
        ApiClientFactory.createRest(RestApiUserInterface.class, ApiClient.getTokenClient())
                .createNewPin(ApiUtils.INSTANCE.getDefQuery(), "1234").toBlocking().first();
        security.onSecuritySettingsChanged();
        // filter skips emissions that still have the PIN off, and the timeout fails the wait after
        // five seconds.
        assertTrue(security.observeSecuritySettings().filter(SecuritySettings::getPinEnabled)
                .timeout(5, TimeUnit.SECONDS).toBlocking().first().getPinCodeEnabled());

        // isPinVerifiedRecently is checked after the wrong PIN to show that a failed attempt does
        // not set it.
        assertFalse(pins.verifyPin("0000").toBlocking().value());
        assertFalse(pins.isPinVerifiedRecently());
        assertTrue(pins.verifyPin("1234").toBlocking().value());
        assertTrue(pins.isPinVerifiedRecently());

        // This call is made just after the correct PIN, so the asserted false for pinRequired
        // depends on that verification.
        assertFalse(new ChangeParentalControlInteractor().interact(new MayRequirePinParams<>(true, false))
                .toBlocking().value().getPinRequired());
        assertTrue(security.getSecuritySettings().toBlocking().value().getParentalControlEnabled());
    }
}
