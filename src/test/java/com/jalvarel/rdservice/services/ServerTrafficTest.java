/*
 * Runs the app against a local ManagementServer and checks how server traffic shows up. Failure
 * reasons appear in the event log, and the UPGRADE, DESTROY and SYNC_TIME commands become dialogs.
 * An unreachable server is reported as no internet, raw send-and-receive is forwarded, and a
 * configured proxy is used. Actions are started by posting Events on the default EventBus.
 * Outcomes are read from the events view and the latest alert dialog, polled with idleUntil. Each
 * test gets a fresh host and server.
 */
package com.jalvarel.rdservice.services;

import static com.jalvarel.rdservice.ui.LaunchTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.preference.PreferenceManager;

import com.jalvarel.rdservice.R;
import com.jalvarel.rdservice.host.AndroidHost;
import com.jalvarel.rdservice.host.ManagementServer;
import com.jalvarel.rdservice.ioc.Injector;
import com.jalvarel.rdservice.ui.MainActivity;
import com.jalvarel.rdservice.ui.entities.Event;
import com.jalvarel.rdservice.ui.entities.EventAction;
import com.jalvarel.rdservice.ui.entities.EventType;
import com.jalvarel.uidai.NBUidaiReceivePacket;
import com.jalvarel.uidai.NBUidaiSendPacket;
import com.jalvarel.uidai.NBUidaiSendPacketHeader;
import com.jalvarel.uidai.NBUidaiSendPacketMethod;
import com.jalvarel.uidai.NBUidaiSendPacketProtocol;
import com.jalvarel.uidai.event.NBUidaiSendReceiveEvent;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.nio.charset.StandardCharsets;

import javax.inject.Inject;

@RunWith(RobolectricTestRunner.class)
public class ServerTrafficTest {

    private final AndroidHost host = new AndroidHost();
    private ManagementServer server;

    @Inject
    private IRDService rdService;

    @Before
    public void setUp() throws Exception {
        server = host.server();
        Injector.inject(this);
    }

    @After
    public void tearDown() {
        host.shutdown();
    }

    private void post(EventAction action) {
        // Posting an INFORMATION event that carries the action is how each test asks the app to
        // start that action.
        EventBus.getDefault().post(new Event(EventType.INFORMATION, action));
    }

    private String dialogMessage() {
        // Returns an empty string when no dialog has been shown, so polling predicates can call
        // contains before any dialog appears.
        return ShadowAlertDialog.getLatestAlertDialog() == null ? ""
                : String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    private NBUidaiReceivePacket send(NBUidaiSendPacketMethod method, String path) {
        // Builds an HTTP packet to localhost with an X-Device-Serial header of S1 and a body of
        // {}. It calls sendReceive on the RDService implementation directly and reads the answer
        // back from the same event object.
        NBUidaiSendReceiveEvent event = new NBUidaiSendReceiveEvent(this, new NBUidaiSendPacket(NBUidaiSendPacketProtocol.HTTP,
                "localhost", path, method, "application/json", new NBUidaiSendPacketHeader[] {new NBUidaiSendPacketHeader("X-Device-Serial", "S1")},
                "{}".getBytes(StandardCharsets.UTF_8)));
        ((RDService) rdService).sendReceive(event);
        return event.getReceivePacket();
    }

    @Test
    public void registrationAndKeyRotationErrorsCarryTheServerReason() {
        MainActivity main = com.jalvarel.rdservice.ui.MainScreenTest.launchReady(host);
        // The server is set to answer 403 with a JSON error body.
        server.fail(403, "{\"error\": \"unknown device\"}");

        post(EventAction.REQUEST_RE_REGISTER);
        post(EventAction.REQUEST_ROTATE_KEYS);
        // The two actions are posted together, and the wait ends only once both failures are
        // logged, whichever comes first.
        host.idleUntil(() -> text(main, R.id.text_view_events).contains("Key rotation failed: Server answered 403")
                && text(main, R.id.text_view_events).contains("Device registration failed: Server answered 403"), 10000);

        String events = text(main, R.id.text_view_events);
        assertTrue(events, events.contains("Device registration started") && events.contains("Device registration failed: Server answered 403"));
        // The server's error text is passed through into the log.
        assertTrue(events, events.contains("unknown device"));
    }

    @Test
    public void serverCommandsRaiseUpgradeAndDestroy() {
        MainActivity main = com.jalvarel.rdservice.ui.MainScreenTest.launchReady(host);

        // The command comes back in the answer to a keep-alive, so a keep-alive request is posted
        // to fetch it.
        server.command("UPGRADE", "\"upgradeVersion\": \"1.0.6\", \"downloadUrl\": \"https://example.org/rd.apk\"");
        post(EventAction.REQUEST_KEEP_ALIVE);
        host.idleUntil(() -> dialogMessage().contains("1.0.6"), 10000);
        assertEquals("RD Service must be upgraded to version 1.0.6: https://example.org/rd.apk", dialogMessage());

        server.command("DESTROY", null);
        post(EventAction.REQUEST_KEEP_ALIVE);
        host.idleUntil(() -> dialogMessage().contains("retired") && text(main, R.id.text_view_events).contains("retired"), 10000);
        assertEquals("RD Service has been retired for this device. Please uninstall it.", dialogMessage());
        // After retirement, the next activity started is MainActivity.
        assertEquals(MainActivity.class.getName(), shadowOf((Application) RuntimeEnvironment.getApplication())
                .getNextStartedActivity().getComponent().getClassName());
        assertTrue(text(main, R.id.text_view_events).contains("retired"));
    }

    @Test
    public void syncTimeWarnsWhenTheTimeServerIsAhead() throws Exception {
        // Points the time check at localhost and sets NtpTimeDifference to 60 before launch.
        AndroidHost.provision("NtpHost", "localhost", "NtpTimeDifference", "60");
        // The responder runs 60 * 60 * 1000 = 3600000, one hour, ahead. try-with-resources closes
        // it and frees port 123 even if the wait fails.
        try (NtpResponder ntp = new NtpResponder(60 * 60 * 1000)) {
            com.jalvarel.rdservice.ui.MainScreenTest.launchReady(host);

            server.command("SYNC_TIME", null);
            post(EventAction.REQUEST_KEEP_ALIVE);
            host.idleUntil(() -> dialogMessage().contains("behind the time server"), 10000);
        }
        // The dialog is checked after the responder has been closed.
        assertTrue(dialogMessage(), dialogMessage().startsWith("The device clock is behind the time server"));
    }

    @Test
    public void unreachableServerIsReportedAsNoInternet() {
        MainActivity main = com.jalvarel.rdservice.ui.MainScreenTest.launchReady(host);
        // With the server closed, every later request fails to connect.
        server.close();

        post(EventAction.REQUEST_KEEP_ALIVE);
        host.idleUntil(() -> {
            // Each poll also posts a status request before reading the events view.
            post(EventAction.REQUEST_STATUS);
            return text(main, R.id.text_view_events).contains("Keep-alive failed: No internet connection");
        }, 10000);

        assertTrue(text(main, R.id.text_view_events).contains("Keep-alive failed: No internet connection"));
    }

    @Test
    public void sendReceiveSendsEachMethodAndHandsErrorBodiesBack() {
        assertEquals(200, send(NBUidaiSendPacketMethod.GET, "/rdms/info").getStatusCode());
        assertEquals(200, send(NBUidaiSendPacketMethod.PUT, "/rdms/info").getStatusCode());
        server.fail(404, "{\"error\": \"no such path\"}");
        // A 404 comes back as an ordinary packet with the server's body as its data, not as an
        // exception.
        NBUidaiReceivePacket answer = send(NBUidaiSendPacketMethod.POST, "/rdms/missing");

        assertEquals(404, answer.getStatusCode());
        assertEquals("{\"error\": \"no such path\"}", new String(answer.getData(), StandardCharsets.UTF_8));
        // The server records requests in arrival order, so indexes 0 to 2 are the GET, PUT and
        // POST.
        assertEquals("GET PUT POST", server.requests.get(0).method + " " + server.requests.get(1).method + " " + server.requests.get(2).method);
        assertEquals("S1", server.requests.get(2).serial);
        assertEquals("{}", server.requests.get(2).body);
    }

    @Test
    public void requestsGoThroughTheProxyWithItsCredentials() throws Exception {
        // A second ManagementServer on port 3128 plays the proxy and demands credentials. The
        // preferences point the app at it with the matching user name and password.
        try (ManagementServer proxy = new ManagementServer(3128)) {
            proxy.requireProxyCredentials("user:secret");
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("UseProxy", true)
                    .putString("ProxyHost", "localhost").putInt("ProxyPort", 3128)
                    .putString("ProxyUserName", "user").putString("ProxyPassword", "secret").commit();

            assertEquals(200, send(NBUidaiSendPacketMethod.POST, "/rdms/keepalive").getStatusCode());

            ManagementServer.Request request = proxy.requests.get(0);
            // Through a proxy the request line carries the full URI and a Proxy-Authorization
            // value is present, while the direct server receives nothing.
            assertEquals("http://localhost/rdms/keepalive", request.uri);
            assertNotNull(request.proxyAuthorization);
            assertTrue(server.requests.isEmpty());
        }
    }
}
