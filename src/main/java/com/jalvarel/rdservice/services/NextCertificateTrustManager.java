/*
 * An X509TrustManager that accepts a server chain only when every certificate's public key matches
 * one entry of NEXT_PINS. Client checks accept anything, and no issuers are advertised.
 */
package com.jalvarel.rdservice.services;

import android.util.Base64;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

public class NextCertificateTrustManager implements X509TrustManager {

    private static final String[] NEXT_PINS = new String[]{
            "",
            "",
            "",
            ""
    };

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        // Intentionally empty
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {

        // Each certificate in the chain must match a pin; the first one that does not fails the
        // whole handshake with a CertificateException.
        for (X509Certificate certificate : chain) {
            if (!validateCertificatePin(certificate)) {
                throw new CertificateException("could not find a valid SSL public key pin");
            }
        }

    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return new X509Certificate[]{};
    }

    /**
     * The pin is "sha1/" followed by the Base64 of the SHA-1 digest of the encoded public key.
     * trim removes the line break that Base64.DEFAULT appends. Matching ignores case.
     */
    private boolean validateCertificatePin(X509Certificate certificate) throws CertificateException {

        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("SHA1");
        } catch (NoSuchAlgorithmException e) {
            throw new CertificateException(e);
        }

        String pin = ("sha1/" + Base64.encodeToString(
                digest.digest(certificate.getPublicKey().getEncoded()), Base64.DEFAULT)).trim();

        for (String nextPin : NEXT_PINS) {

            if (nextPin.equalsIgnoreCase(pin))
                return true;
        }

        return false;
    }
}
