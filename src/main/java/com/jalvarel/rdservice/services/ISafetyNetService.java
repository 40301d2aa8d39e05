/*
 * Declares SafetyNet operations: verifying an RD service URL, generating nonces, and attesting
 * with either a byte or a String nonce. Validation takes a response, its timestamp and the
 * expected response and returns one of four SafetyNetState values. A local attestation state is
 * also exposed.
 */
package com.jalvarel.rdservice.services;

import com.jalvarel.uidai.NBUidaiSafetyNetResponse;

public interface ISafetyNetService {
    NBUidaiSafetyNetResponse verify(String rdServiceUrl);

    byte[] generateNonce();

    NBUidaiSafetyNetResponse attest(byte[] nonce);

    NBUidaiSafetyNetResponse attest(String nonce);

    SafetyNetState validate(byte[] response, long responseTimestamp, NBUidaiSafetyNetResponse expectedResponse);

    SafetyNetState validate(String response, long responseTimestamp, NBUidaiSafetyNetResponse expectedResponse);

    void init();

    boolean localAttestPassed();

    boolean getLocalAttest();

    SafetyNetState getLocalAttestState();

    enum SafetyNetState {
        START_STATE,
        SUCCESS_STATE,
        FAILED_STATE,
        RETRY_STATE
    }
}
