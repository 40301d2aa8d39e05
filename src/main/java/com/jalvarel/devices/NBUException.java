package com.jalvarel.devices;

/**
 * Occurs when a NBUError error occurs.
 */
public class NBUException extends RuntimeException {
    //region Serialization fields
    private static final long serialVersionUID = 6888081389572028673L;
    //endregion

    private int code;

    //region Constructors
    public NBUException(int code) {
        // The default message shows the code in hex, for example code 0x39 gives "NBUERROR 0x39".
        this(code, String.format("NBUERROR 0x%x", code));
    }

    public NBUException(int code, String message) {
        super(message);
        // This code is what the NBUCommInterface adapters return to the native layer.
        this.code = code;
    }
    //endregion

    //region Properties
    public final int getCode() {
        return code;
    }
    //endregion
}
