/*
 * Follows the background service through its life: the foreground notification that tracks status,
 * the keepalive sent to the management server, the capped event history, SafetyNet retries, and
 * pausing or resuming the SDK through an activity. Each test starts from
 * MainScreenTest.launchReady. It then changes the simulated environment, for example by unplugging
 * the device, changing build tags or dropping the network, and idles until the service's visible
 * state follows.
 */
package com.jalvarel.rdservice.ui;

import static com.jalvarel.rdservice.ui.LaunchTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.jalvarel.rdservice.R;
import com.jalvarel.rdservice.host.AndroidHost;
import com.jalvarel.rdservice.host.ManagementServer;
import com.jalvarel.rdservice.misc.XmlUtils;
import com.jalvarel.rdservice.ui.entities.Event;
import com.jalvarel.rdservice.ui.entities.EventAction;
import com.jalvarel.rdservice.ui.entities.EventType;
import com.jalvarel.rdservice.ui.entities.ServiceStatus;
import com.jalvarel.uidai.NBUidai;
import com.jalvarel.uidai.NBUidaiStatus;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class ServiceLifeTest {

    private final AndroidHost host = new AndroidHost();
    /**
     * Taken from the host in setUp; it records the requests the service sends.
     */
    private ManagementServer server;

    @Before
    public void setUp() throws Exception {
        server = host.server();
    }

    @After
    public void tearDown() {
        host.shutdown();
    }

    private Notification notification() {
        // Reads the notification the running service last put in the foreground, so host.service()
        // must not be null.
        return shadowOf(host.service()).getLastForegroundNotification();
    }

    @Test
    public void foregroundNotificationFollowsTheSdkEvents() {
        MainActivity main = MainScreenTest.launchReady(host);
        assertEquals("RD Service: READY", notification().extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        host.unplugUsbDevice(host.usbManager().getDeviceList().values().iterator().next());
        // Unplugging must turn the notification text to NOT READY, and the ticker text then
        // announces the status change.
        host.idleUntil(() -> "RD Service: NOT READY".equals(notification().extras.getCharSequence(Notification.EXTRA_TEXT).toString()), 10000);

        assertEquals("Service status changed", notification().tickerText.toString());
        assertTrue(text(main, R.id.text_view_events).contains("Device disconnected (serial number: 298D2033017488)"));
    }

    @Test
    public void keepAliveTimerSendsTheDeviceAndItsAttestation() {
        MainScreenTest.launchReady(host);

        // Waits for at least two requests, but only the first one is checked, and it must be the
        // keepalive.
        host.idleUntil(() -> server.requests.size() >= 2, 10000);

        ManagementServer.Request keepAlive = server.requests.get(0);
        assertEquals("/rdms/keepalive", keepAlive.uri);
        assertEquals("298D2033017488", keepAlive.serial);
        // The body is checked as text, not parsed, so the spacing after each colon must match
        // exactly.
        assertTrue(keepAlive.body, keepAlive.body.contains("\"safetyNet\": \"eyJ") && keepAlive.body.contains("\"dpId\": \"NEXTBIO.NXT\""));
    }

    private static String[] lastEvents(IntentTest.Recorder recorder) {
        // reduce keeps the last STATUS event, whose XML message is parsed into ServiceStatus to
        // return its events; an empty array means no STATUS event has arrived yet.
        return recorder.events.stream().filter(e -> e.getAction() == EventAction.STATUS).reduce((a, b) -> b)
                .map(e -> XmlUtils.deserialize(ServiceStatus.class, e.getMessage()).getEvents()).orElse(new String[0]);
    }

    @Test
    public void historyKeepsTheLatestHundredEvents() {
        MainScreenTest.launchReady(host);
        IntentTest.Recorder recorder = new IntentTest.Recorder();
        EventBus.getDefault().register(recorder);

        // Requests 55 key rotations back to back; the history must then hold exactly 100 entries,
        // with a rotation-finished entry as the newest.
        for (int i = 0; i < 55; i++) {
            EventBus.getDefault().post(new Event(EventType.INFORMATION, EventAction.REQUEST_ROTATE_KEYS));
        }
        host.idleUntil(() -> {
            // Each poll posts REQUEST_STATUS so a fresh STATUS event reaches the recorder. The
            // wait ends once all 55 rotatekeys requests have arrived and the latest status shows
            // 100 events.
            EventBus.getDefault().post(new Event(EventType.INFORMATION, EventAction.REQUEST_STATUS));
            return server.requests.stream().filter(r -> r.uri.equals("/rdms/rotatekeys")).count() == 55
                    && lastEvents(recorder).length == 100 && lastEvents(recorder)[0].contains("Key rotation finished");
        }, 20000);
        EventBus.getDefault().unregister(recorder);

        String[] events = lastEvents(recorder);
        assertEquals(100, events.length);
        assertTrue(events[0], events[0].contains("Key rotation finished"));
    }

    @Test
    public void safetyNetCheckRetriesAfterFailureAndNetworkIssues() {
        MainActivity main = MainScreenTest.launchReady(host);
        android.hardware.usb.UsbDevice device = host.usbManager().getDeviceList().values().iterator().next();
        host.unplugUsbDevice(device);

        // With test-keys build tags the check must fail after the replug: the screen shows the
        // retry text and NOT READY.
        ShadowBuild.setTags("test-keys");
        host.plugUsbDevice(true);
        host.idleUntil(() -> "SafetyNet Check Failed. Retrying...".equals(text(main, R.id.text_view_device_status))
                && "NOT READY".equals(text(main, R.id.text_view_service_status)), 10000);
        assertEquals(SafetyNetStatus.FAILED, RDServiceService.getSafetyNetCheckResult());
        assertEquals("NOT READY", text(main, R.id.text_view_service_status));
        // Restoring release-keys must let a later retry pass without any replug.
        ShadowBuild.setTags("release-keys");
        host.idleUntil(() -> RDServiceService.getSafetyNetCheckResult() == SafetyNetStatus.PASSED, 10000);
        assertEquals(SafetyNetStatus.PASSED, RDServiceService.getSafetyNetCheckResult());

        host.unplugUsbDevice(host.usbManager().getDeviceList().values().iterator().next());
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network the check must end in RETRY, and after a status request the
        // screen shows the network message.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        host.plugUsbDevice(true);
        host.idleUntil(() -> RDServiceService.getSafetyNetCheckResult() == SafetyNetStatus.RETRY, 10000);
        EventBus.getDefault().post(new Event(EventType.INFORMATION, EventAction.REQUEST_STATUS));
        host.idleUntil(() -> "Network Issue Occurred. Retrying...".equals(text(main, R.id.text_view_device_status)), 5000);
        assertEquals("Network Issue Occurred. Retrying...", text(main, R.id.text_view_device_status));
        // Putting back the saved network info must let the retry pass.
        shadowOf(connectivity).setActiveNetworkInfo(network);
        host.idleUntil(() -> RDServiceService.getSafetyNetCheckResult() == SafetyNetStatus.PASSED, 10000);
        assertEquals(SafetyNetStatus.PASSED, RDServiceService.getSafetyNetCheckResult());
    }

    @Test
    public void pauseAndResumeStopAndStartTheSdk() {
        MainScreenTest.launchReady(host);

        // setup runs create, start and resume. The PAUSE action must bring the SDK to
        // NOT_INITIALIZED and make the activity finish itself.
        ActivityController<RDServicePauseResumeActivity> pause = Robolectric.buildActivity(RDServicePauseResumeActivity.class,
                new Intent("com.jalvarel.rdservice.PAUSE")).setup();
        host.idle();
        assertTrue(pause.get().isFinishing());
        assertEquals(NBUidaiStatus.NOT_INITIALIZED, NBUidai.getStatus());
        pause.pause().stop().destroy();
        // After destroy the activity must no longer be registered, or it would keep receiving bus
        // events.
        assertFalse(EventBus.getDefault().isRegistered(pause.get()));

        // The RESUME action must bring the SDK back to READY.
        host.start(RDServicePauseResumeActivity.class, new Intent("com.jalvarel.rdservice.RESUME"));
        host.idle();
        assertEquals(NBUidaiStatus.READY, NBUidai.getStatus());
    }
}
