/*
 * Drives the device-info and capture activities through a simulated host and checks the result
 * intents they set before finishing. A typical test plugs in a simulated USB device, starts an
 * activity with an intent, waits until it finishes, and reads the result code and the XML extras.
 * Capture requests come from a PidOptions template whose counts and finger positions change per
 * case, and the error code in the reply depends on whether a device is present and on what the
 * options ask for. The last test follows the face-capture screen through the event bus and an
 * activity result.
 */
package com.jalvarel.rdservice.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.util.Base64;

import com.jalvarel.rdservice.R;
import com.jalvarel.rdservice.host.AndroidHost;
import com.jalvarel.rdservice.ui.entities.Event;
import com.jalvarel.rdservice.ui.entities.EventAction;
import com.jalvarel.rdservice.ui.entities.EventType;
import com.jalvarel.rdservice.ui.face.RDServiceCaptureFaceActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class IntentTest {

    /**
     * Its three %s slots are filled in order with the finger count, the photo count (pCount) and
     * the comma-separated finger positions (posh). The env and wadh values stay fixed, except in
     * one case that swaps env.
     */
    static final String OPTIONS = "<PidOptions ver=\"1.0\"><Opts fCount=\"%s\" fType=\"2\" iCount=\"0\" iType=\"0\" pCount=\"%s\" pType=\"0\""
            + " format=\"0\" pidVer=\"2.0\" timeout=\"10000\" posh=\"%s\" env=\"P\" wadh=\"W\" otp=\"123456\"/></PidOptions>";

    /**
     * Each test gets its own host with a prepared device, and tearDown shuts it down so the next
     * test starts fresh.
     */
    private final AndroidHost host = new AndroidHost().prepareDevice();

    @After
    public void tearDown() {
        host.shutdown();
    }

    /**
     * Idles the host until the activity calls finish or 20 s pass. The activity is returned either
     * way, so a timeout surfaces through the caller's asserts.
     */
    private <T extends Activity> T call(Class<T> activityClass, Intent intent) {
        T activity = host.start(activityClass, intent);
        host.idleUntil(activity::isFinishing, 20000);
        return activity;
    }

    private Intent capture(String options) {
        // The PidOptions XML travels as the PID_OPTIONS extra of the capture action.
        return new Intent("in.gov.uidai.rdservice.fp.CAPTURE").putExtra("PID_OPTIONS", options);
    }

    private static String pidData(Activity activity) {
        // Asserts RESULT_OK first, because capture errors are reported as an errCode inside
        // PID_DATA and not through the result code.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        return shadowOf(activity).getResultIntent().getStringExtra("PID_DATA");
    }

    @Test
    public void deviceInfoIntentRepliesWithDeviceAndServiceInfo() {
        host.plugUsbDevice(true);

        Activity activity = call(RDServiceDeviceInfoActivity.class, new Intent("in.gov.uidai.rdservice.fp.INFO"));

        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        String deviceInfo = shadow.getResultIntent().getStringExtra("DEVICE_INFO");
        // The XML is passed as the assert message, so a failure shows what came back.
        assertTrue(deviceInfo, deviceInfo.contains("dpId=\"NEXTBIO.NXT\"") && deviceInfo.contains("rdsId=\"NEXTBIOL0.AND.001\"")
                && deviceInfo.contains("rdsVer=\"1.0.5\"") && deviceInfo.contains("mi=\"NB-2033\"")
                && deviceInfo.contains("name=\"serialNo\" value=\"298D2033017488\""));
        String serviceInfo = shadow.getResultIntent().getStringExtra("RD_SERVICE_INFO");
        assertTrue(serviceInfo, serviceInfo.contains("status=\"READY\"") && serviceInfo.contains("path=\"in.gov.uidai.rdservice.fp.CAPTURE\"")
                && serviceInfo.contains("path=\"in.gov.uidai.rdservice.fp.INFO\""));
    }

    @Test
    public void deviceInfoWithoutDeviceRepliesWithError() {
        // No device is plugged in, yet the reply still carries RESULT_OK, with the error code
        // placed inside DEVICE_INFO.
        Activity activity = call(RDServiceDeviceInfoActivity.class, new Intent("in.gov.uidai.rdservice.fp.INFO"));

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(shadowOf(activity).getResultIntent().getStringExtra("DEVICE_INFO").contains("errCode=\"999\""));
    }

    @Test
    public void captureIntentRepliesWithPidDataAndShowsProgress() {
        host.plugUsbDevice(true);

        // Requests two fingers and no photo, at the two named positions.
        Activity activity = call(RDServiceCaptureActivity.class, capture(String.format(OPTIONS, 2, 0, "LEFT_INDEX,RIGHT_THUMB")));

        String pidData = pidData(activity);
        assertTrue(pidData, pidData.contains("errCode=\"0\"") && pidData.contains("fCount=\"2\"") && pidData.contains("fType=\"2\"")
                && pidData.contains("<DeviceInfo") && pidData.contains("<Skey ci=\"20291231\">") && pidData.contains("<Hmac>"));
        // Extracts the text between <Data type="X"> and </Data>; (?s) lets .* match across line
        // breaks. That text is Base64, and it is decoded as UTF-8 on the next line.
        String data = pidData.replaceAll("(?s).*<Data type=\"X\">([^<]*)</Data>.*", "$1");
        String pid = new String(Base64.decode(data, Base64.DEFAULT), StandardCharsets.UTF_8);
        assertTrue(pid, pid.contains("posh=\"LEFT_INDEX\"") && pid.contains("posh=\"RIGHT_THUMB\"") && pid.contains("wadh=\"W\""));
        assertTrue(shadowOf(activity).getResultIntent().getStringExtra("RD_SERVICE_INFO").contains("<RDService"));
        // Reads the capture screen's progress label once the capture has finished.
        assertEquals("Capture completed", LaunchTest.text(activity, R.id.text_view_progress));
    }

    @Test
    public void captureErrorsReplyWithTheirCodes() {
        // Without a device the reply carries 999. After a device is plugged in, fCount 11 gives
        // 120 and LEFT_PINKY with one finger gives 170.
        assertTrue(pidData(call(RDServiceCaptureActivity.class, capture(String.format(OPTIONS, 2, 0, "LEFT_INDEX"))))
                .contains("errCode=\"999\""));
        host.plugUsbDevice(true);
        assertTrue(pidData(call(RDServiceCaptureActivity.class, capture(String.format(OPTIONS, 11, 0, ""))))
                .contains("errCode=\"120\""));
        assertTrue(pidData(call(RDServiceCaptureActivity.class, capture(String.format(OPTIONS, 1, 0, "LEFT_PINKY"))))
                .contains("errCode=\"170\""));
        // Only env changes from "P" to "X", while the device and counts stay valid, so this 999
        // comes from the env value.
        assertTrue(pidData(call(RDServiceCaptureActivity.class, capture(String.format(OPTIONS, 1, 0, "").replace("env=\"P\"", "env=\"X\""))))
                .contains("errCode=\"999\""));
    }

    @Test
    public void photoRequestIsAnsweredWithFaceCaptureNotOffered() {
        host.plugUsbDevice(true);

        // A pCount of 1 asks for a photo, and the reply carries 180.
        Activity activity = call(RDServiceCaptureActivity.class, capture(String.format(OPTIONS, 1, 1, "LEFT_INDEX")));

        assertTrue(pidData(activity).contains("errCode=\"180\""));
    }

    @Test
    public void otherActionsAreCancelled() {
        // Each activity is sent the action meant for the other one, and both must answer with
        // RESULT_CANCELED.
        Activity info = call(RDServiceDeviceInfoActivity.class, new Intent("in.gov.uidai.rdservice.fp.CAPTURE"));
        Activity capture = call(RDServiceCaptureActivity.class, new Intent("in.gov.uidai.rdservice.fp.INFO"));

        assertEquals(Activity.RESULT_CANCELED, shadowOf(info).getResultCode());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(capture).getResultCode());
    }

    /**
     * Event bus subscriber that collects every Event posted while it is registered. The
     * copy-on-write list lets tests iterate it while events may still be added.
     */
    public static class Recorder {
        final List<Event> events = new java.util.concurrent.CopyOnWriteArrayList<>();

        @Subscribe
        public void onEvent(Event event) {
            events.add(event);
        }
    }

    @Test
    public void faceCaptureScreenAbortsWithEmptyFaceData() {
        host.plugUsbDevice(true);
        // Started directly rather than through call, because the activity must stay open while the
        // face screen runs.
        Activity capture = host.start(RDServiceCaptureActivity.class, new Intent("in.gov.uidai.rdservice.fp.CAPTURE"));
        // Waits until the host reports a running service before posting the face request.
        host.idleUntil(() -> host.service() != null, 20000);
        Recorder recorder = new Recorder();
        EventBus.getDefault().register(recorder);

        // Expected to make the capture activity start the face activity for a result; the next
        // line picks up that recorded request.
        EventBus.getDefault().post(new Event(EventType.INFORMATION, EventAction.REQUEST_CAPTURE_FACE));
        ShadowActivity.IntentForResult request = shadowOf(capture).getNextStartedActivityForResult();
        assertNotNull(request);
        // The face screen is started by hand from the recorded intent, since Robolectric records
        // the start rather than launching it.
        RDServiceCaptureFaceActivity face = host.start(RDServiceCaptureFaceActivity.class, request.intent);
        // After the flip button is clicked, the label must read "Focus on face".
        face.findViewById(R.id.btnFlip).performClick();
        assertEquals("Focus on face", LaunchTest.text(face, R.id.textView));
        face.findViewById(R.id.btnAbort).performClick();
        host.idle();
        // Passes the face screen's result back to the capture activity, which must then post
        // CAPTURED_FACE with an empty message.
        shadowOf(capture).receiveResult(request.intent, shadowOf(face).getResultCode(), shadowOf(face).getResultIntent());
        EventBus.getDefault().unregister(recorder);

        assertTrue(face.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(face).getResultCode());
        // Abort returns RESULT_CANCELED with an empty FaceData extra rather than a missing one.
        assertEquals("", shadowOf(face).getResultIntent().getStringExtra("FaceData"));
        assertTrue(recorder.events.stream().anyMatch(e -> e.getAction() == EventAction.CAPTURED_FACE && "".equals(e.getMessage())));
    }
}
