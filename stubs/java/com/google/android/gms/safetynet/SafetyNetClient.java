/* Stand-in for Google Play services (not served here): answers from this emulated device's own state. */
package com.google.android.gms.safetynet;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Base64;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.scottyab.rootbeer.RootBeer;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.concurrent.Callable;

/**
 * Attests the nonce it is given for this device: the JWS payload carries the nonce, the time, the
 * calling package and the integrity verdicts (the device's root check). It fails with
 * NETWORK_ERROR when the device has no connected network, as the real service does. Its signature
 * is a digest of the signed part, as no Google key is available.
 */
public final class SafetyNetClient {
    private static final int FLAGS = Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING;
    private final Context context;

    SafetyNetClient(Context context) {
        this.context = context;
    }

    public Task<SafetyNetApi.AttestationResponse> attest(final byte[] nonce, final String apiKey) {
        return Tasks.call(new Callable<SafetyNetApi.AttestationResponse>() {
            @Override
            public SafetyNetApi.AttestationResponse call() throws Exception {
                if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) != ConnectionResult.SUCCESS) {
                    throw new ApiException(CommonStatusCodes.INTERNAL_ERROR, "Google Play services are missing");
                }
                ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo network = connectivity.getActiveNetworkInfo();
                if (network == null || !network.isConnected()) {
                    throw new ApiException(CommonStatusCodes.NETWORK_ERROR, "No network connection");
                }
                boolean intact = !new RootBeer(context).isRooted();
                JSONObject payload = new JSONObject()
                        .put("nonce", Base64.encodeToString(nonce, Base64.NO_WRAP))
                        .put("timestampMs", System.currentTimeMillis())
                        .put("apkPackageName", context.getPackageName())
                        .put("basicIntegrity", intact)
                        .put("ctsProfileMatch", intact);
                String signed = encode("{\"alg\":\"RS256\"}") + "." + encode(payload.toString());
                byte[] signature = MessageDigest.getInstance("SHA-256").digest(signed.getBytes(StandardCharsets.UTF_8));
                return new SafetyNetApi.AttestationResponse(signed + "." + Base64.encodeToString(signature, FLAGS));
            }
        });
    }

    private static String encode(String text) {
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), FLAGS);
    }
}
