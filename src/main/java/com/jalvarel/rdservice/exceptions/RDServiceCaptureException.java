package com.jalvarel.rdservice.exceptions;

import com.jalvarel.rdservice.entities.PidData;

/**
 * A capture request that fails with a UIDAI error code; its reply is an error PidData.
 */
public class RDServiceCaptureException extends RuntimeException {

    private final int code;

    public RDServiceCaptureException(int code) {
        this(code, String.format("Capture failed with code %d", code));
    }

    public RDServiceCaptureException(int code, String message) {
        super(message);
        this.code = code;
    }

    public RDServiceCaptureException(int code, Throwable cause) {
        super(cause.getMessage(), cause);
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public PidData getPidData() {
        return new PidData(code, getMessage());
    }
}
