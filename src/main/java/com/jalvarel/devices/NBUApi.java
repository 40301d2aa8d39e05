package com.jalvarel.devices;

/**
 * Holds the library name and the error codes exchanged with the native communication layer.
 */
public final class NBUApi {
    //region Static Fields
    //--NBUApi Library path
    public static final String NATIVE_LIBRARY = "nbuapi";

    //--NBUApi Error Codes
    public static final int NBUERROR_OK               = 0x0000;
    /**
     * Thrown by every default handler in NBUCommInterface that a subclass has not overridden.
     */
    public static final int NBUERROR_NOT_IMPLEMENTED  = 0x0039;
    public static final int NBUERROR_GENERAL          = 0x0080;
    public static final int NBUERROR_OUT_OF_MEMORY    = 0x0081;
    public static final int NBUERROR_NOT_INITIALIZED  = 0x0084;
    public static final int NBUERROR_BAD_PARAM        = 0x0012;

    // Error returned by communication interfaces
    public static final int NBUERROR_COMM_START_PACKET       = 0x0403;
    public static final int NBUERROR_COMM_DATA_ERROR         = 0x0404;
    public static final int NBUERROR_COMM_OS_ERROR           = 0x0408;
    public static final int NBUERROR_COMM_TIMEOUT            = 0x0409;
    public static final int NBUERROR_COMM_NO_DEVICE          = 0x040B;
    public static final int NBUERROR_COMM_BAD_DATA_LENGTH    = 0x040F;
    public static final int NBUERROR_COMM_INIT_FAILED        = 0x0413;
    //endregion

    //region Constructors
    /// <summary>
    /// Do-nothing constructor, to set the compiler to include an actual default constructor (and in this case, make
    /// it private).
    /// </summary>
    private NBUApi() {
    }
    //endregion
}
