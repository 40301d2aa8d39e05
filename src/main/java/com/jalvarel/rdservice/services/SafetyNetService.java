/*
 * Runs SafetyNet device attestation and turns its result into a SafetyNetState. A caller makes a
 * random nonce with generateNonce and passes it to attest, which blocks on the Play services task
 * and returns either the signed JWS or an error code and message. The caller then hands the nonce,
 * the request time and that response to validate. localAttestPassed chains these steps for the
 * device itself, or skips them when the build disables SafetyNet, and stores the outcome in two
 * fields that the getters read back. init throws at once if Play services are not usable.
 */
package com.jalvarel.rdservice.services;

import android.app.Application;
import android.util.Base64;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.safetynet.SafetyNet;
import com.google.android.gms.safetynet.SafetyNetApi;
import com.google.android.gms.tasks.Tasks;
import com.jalvarel.rdservice.BuildConfig;
import com.jalvarel.rdservice.R;
import com.jalvarel.rdservice.logs.Log4jHelper;
import com.jalvarel.rdservice.misc.StringUtils;
import com.jalvarel.uidai.NBUidaiSafetyNetResponse;

import org.apache.log4j.Logger;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.concurrent.ExecutionException;

import javax.inject.Inject;

public class SafetyNetService implements ISafetyNetService {

    private static final int NONCE_SIZE = 24;
    /* An attestation must be made within this window around its request */
    private static final long MAX_TIME_DIFFERENCE_MS = 10 * 60 * 1000;

    private Logger logger = Log4jHelper.getLogger(SafetyNetService.class);
    private Application application;
    /**
     * SecureRandom keeps each nonce unpredictable, so an earlier attestation cannot be replayed
     * against a new request.
     */
    private SecureRandom random = new SecureRandom();

    /**
     * Holds whether the last localAttestPassed run succeeded; it stays false until that method
     * first returns true.
     */
    private boolean localAttest = false;
    /**
     * Holds the full outcome of the last local check, RETRY_STATE included, and stays START_STATE
     * until localAttestPassed first runs.
     */
    private SafetyNetState localAttestState = SafetyNetState.START_STATE;

    @Inject
    public SafetyNetService(Application application) {
        this.application = application;
    }

    @Override
    public void init() {
        // Any availability result other than SUCCESS makes the service unusable, so it fails with
        // a localized message.
        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(application) != ConnectionResult.SUCCESS) {
            throw new RuntimeException(application.getString(R.string.safetynet_play_services_missing));
        }
    }

    @Override
    public byte[] generateNonce() {
        byte[] nonce = new byte[NONCE_SIZE];
        random.nextBytes(nonce);
        return nonce;
    }

    @Override
    public NBUidaiSafetyNetResponse attest(byte[] nonce) {
        try {
            // Tasks.await blocks the calling thread until the attestation finishes and throws if
            // called on the main thread. The API key argument is passed as null.
            SafetyNetApi.AttestationResponse response = Tasks.await(SafetyNet.getClient(application).attest(nonce, null));
            return new NBUidaiSafetyNetResponse(response.getJwsResult());
        } catch (ExecutionException e) {
            // A Play services failure carries an ApiException whose status code is kept. Any other
            // cause is reported as INTERNAL_ERROR, so validate can still single out NETWORK_ERROR.
            int code = e.getCause() instanceof ApiException ? ((ApiException) e.getCause()).getStatusCode() : CommonStatusCodes.INTERNAL_ERROR;
            logger.error(String.format("SafetyNet attestation failed: %s", e.getCause().getMessage()));
            // This error form has no JWS, which is what sends validate down its early-return
            // branch.
            return new NBUidaiSafetyNetResponse(Integer.toString(code), e.getCause().getMessage());
        }
    }

    @Override
    public NBUidaiSafetyNetResponse attest(String nonce) {
        // The UTF-8 bytes of the string are the nonce, so validate must be given the same string
        // for the nonce claim to match.
        return attest(nonce.getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public NBUidaiSafetyNetResponse verify(String rdServiceUrl) {
        // The RD service URL string itself serves as the attestation nonce.
        return attest(rdServiceUrl);
    }

    /**
     * Checks an attestation: the JWS payload must carry the nonce, a time near the request's, this
     * app's package and both integrity verdicts. A network failure asks for a retry.
     */
    @Override
    public SafetyNetState validate(byte[] response, long responseTimestamp, NBUidaiSafetyNetResponse expectedResponse) {
        // This branch handles error responses: only a NETWORK_ERROR code is worth retrying, and
        // any other code, or no code, fails.
        if (StringUtils.isNullOrEmpty(expectedResponse.getResponse())) {
            return Integer.toString(CommonStatusCodes.NETWORK_ERROR).equals(expectedResponse.getErrorCode())
                    ? SafetyNetState.RETRY_STATE : SafetyNetState.FAILED_STATE;
        }
        try {
            // A JWS has the form header.payload.signature, and only the middle part is decoded. A
            // string with no dot throws here and ends in the catch below as FAILED_STATE.
            String[] parts = expectedResponse.getResponse().split("\\.");
            JSONObject payload = new JSONObject(new String(Base64.decode(parts[1], Base64.URL_SAFE), StandardCharsets.UTF_8));
            // The nonce claim is standard Base64, so the raw bytes are re-encoded with NO_WRAP and
            // compared as text. Example: a request at 1,000,000 ms accepts a timestampMs from
            // 400,000 to 1,600,000, because the window is 10 * 60 * 1000 = 600,000 ms. A missing
            // claim reads as "", 0 or false and fails the check.
            boolean valid = Base64.encodeToString(response, Base64.NO_WRAP).equals(payload.optString("nonce"))
                    && Math.abs(payload.optLong("timestampMs") - responseTimestamp) <= MAX_TIME_DIFFERENCE_MS
                    && BuildConfig.APPLICATION_ID.equals(payload.optString("apkPackageName"))
                    && payload.optBoolean("basicIntegrity")
                    && payload.optBoolean("ctsProfileMatch");
            return valid ? SafetyNetState.SUCCESS_STATE : SafetyNetState.FAILED_STATE;
        } catch (Exception e) {
            // Malformed Base64 or JSON ends here as FAILED_STATE instead of propagating to the
            // caller.
            logger.error(String.format("SafetyNet response is not valid: %s", e.getMessage()));
            return SafetyNetState.FAILED_STATE;
        }
    }

    @Override
    public SafetyNetState validate(String response, long responseTimestamp, NBUidaiSafetyNetResponse expectedResponse) {
        return validate(response.getBytes(StandardCharsets.UTF_8), responseTimestamp, expectedResponse);
    }

    @Override
    public synchronized boolean localAttestPassed() {
        // When the build has SafetyNet turned off, the local check passes without contacting Play
        // services.
        if (!BuildConfig.SAFETYNET_ENABLED) {
            localAttestState = SafetyNetState.SUCCESS_STATE;
        } else {
            byte[] nonce = generateNonce();
            // The timestamp is taken before the blocking attest call, so the time window must also
            // cover the attestation's duration and any clock difference.
            long timestamp = System.currentTimeMillis();
            localAttestState = validate(nonce, timestamp, attest(nonce));
        }
        // Only SUCCESS_STATE counts as passing; RETRY_STATE also leaves localAttest false.
        localAttest = localAttestState == SafetyNetState.SUCCESS_STATE;
        return localAttest;
    }

    @Override
    public boolean getLocalAttest() {
        return localAttest;
    }

    @Override
    public SafetyNetState getLocalAttestState() {
        return localAttestState;
    }
}
