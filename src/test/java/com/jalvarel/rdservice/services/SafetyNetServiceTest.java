/*
 * Feeds SafetyNetService.validate hand-built attestation responses and checks which SafetyNetState
 * each one yields. The cases cover the nonce, the timestamp, the package name, the two integrity
 * flags, malformed tokens and error codes; the local attestation state is checked separately.
 * validate is given the expected nonce bytes and the current time, so every case runs against the
 * fixed NOW.
 */
package com.jalvarel.rdservice.services;

import static org.junit.Assert.assertEquals;

import android.util.Base64;

import com.jalvarel.rdservice.services.ISafetyNetService.SafetyNetState;
import com.jalvarel.uidai.NBUidaiSafetyNetResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class SafetyNetServiceTest {

    private static final byte[] NONCE = "nonce-bytes".getBytes(StandardCharsets.UTF_8);
    private static final long NOW = 1_700_000_000_000L;

    private final SafetyNetService service = new SafetyNetService(RuntimeEnvironment.getApplication());

    /**
     * Builds a three-part token whose middle part is the URL-safe, unpadded Base64 of a JSON
     * payload. The first and last parts are fixed, so only the payload varies between cases.
     */
    private static NBUidaiSafetyNetResponse jws(String nonce, long timestamp, String packageName, boolean basic, boolean cts) {
        String payload = String.format("{\"nonce\":\"%s\",\"timestampMs\":%d,\"apkPackageName\":\"%s\",\"basicIntegrity\":%b,\"ctsProfileMatch\":%b}",
                nonce, timestamp, packageName, basic, cts);
        int flags = Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING;
        return new NBUidaiSafetyNetResponse("eyJhbGciOiJSUzI1NiJ9." + Base64.encodeToString(payload.getBytes(StandardCharsets.UTF_8), flags) + ".c2ln");
    }

    @Test
    public void validatesNonceTimePackageAndIntegrity() {
        // The nonce claim is the standard, unwrapped Base64 of NONCE, the form that validate
        // compares against.
        String nonce = Base64.encodeToString(NONCE, Base64.NO_WRAP);
        String app = "com.jalvarel.onetouchrdservice";

        // A timestamp 1000 after NOW still passes.
        assertEquals(SafetyNetState.SUCCESS_STATE, service.validate(NONCE, NOW, jws(nonce, NOW + 1000, app, true, true)));
        assertEquals(SafetyNetState.FAILED_STATE, service.validate(NONCE, NOW, jws("b3RoZXI=", NOW, app, true, true)));
        // 11 * 60 * 1000 = 660000, eleven minutes before NOW, which is outside the accepted age.
        assertEquals(SafetyNetState.FAILED_STATE, service.validate(NONCE, NOW, jws(nonce, NOW - 11 * 60 * 1000, app, true, true)));
        assertEquals(SafetyNetState.FAILED_STATE, service.validate(NONCE, NOW, jws(nonce, NOW, "com.other.app", true, true)));
        assertEquals(SafetyNetState.FAILED_STATE, service.validate(NONCE, NOW, jws(nonce, NOW, app, false, true)));
        assertEquals(SafetyNetState.FAILED_STATE, service.validate(NONCE, NOW, jws(nonce, NOW, app, true, false)));
        // A string without the dot-separated parts fails outright rather than asking for a retry.
        assertEquals(SafetyNetState.FAILED_STATE, service.validate(NONCE, NOW, new NBUidaiSafetyNetResponse("not a jws")));
    }

    @Test
    public void networkFailuresAskForARetryAndOtherErrorsFail() {
        // Error code 7 with a network reason is treated as retryable, while code 8 is a plain
        // failure.
        assertEquals(SafetyNetState.RETRY_STATE, service.validate(NONCE, NOW, new NBUidaiSafetyNetResponse("7", "No network")));
        assertEquals(SafetyNetState.FAILED_STATE, service.validate(NONCE, NOW, new NBUidaiSafetyNetResponse("8", "Internal error")));
    }

    @Test
    public void localAttestationKeepsItsState() {
        assertEquals(SafetyNetState.START_STATE, service.getLocalAttestState());

        service.localAttestPassed();

        // Play services are not installed on this emulated device: the attestation fails.
        assertEquals(SafetyNetState.FAILED_STATE, service.getLocalAttestState());
    }
}
