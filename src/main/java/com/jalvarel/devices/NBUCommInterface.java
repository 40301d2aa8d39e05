package com.jalvarel.devices;

import com.jalvarel.devices.jna.NBUCommInterfaceStruct;
import com.sun.jna.Callback;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.ByteByReference;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.PointerByReference;

/**
 * Class for implementing low-level calls.
 */
public class NBUCommInterface {
    //region Constants
    //-- Constants
    /**
     * Interface version. LL_INTERFACE_VERSION specifies the version of low level communication interface used.
     */
    public static final int LL_INTERFACE_VERSION = 1;
    //endregion

    /**
     * Native interface struct holding the handler callbacks.
     */
    private NBUCommInterfaceStruct commInterfaceStruct = null;

    //region Constructors
    /**
     * Constructor.
     */
    public NBUCommInterface() {
        // Each adapter forwards a native callback to an overridable handler and catches only
        // NBUException. Any other exception is not caught here. The trailing null arguments leave
        // the remaining handler slots of the struct unset.
        commInterfaceStruct =  new NBUCommInterfaceStruct(
            new InitializeHandler() {
                @Override
                public int invoke() {
                    // NBUERROR_OK is returned unless the handler throws NBUException, in which
                    // case the exception's code is returned.
                    int retValue = NBUApi.NBUERROR_OK;

                    try {
                        initializeHandler();
                    } catch (NBUException e) { retValue = e.getCode(); }

                    return retValue;
                }
            },
            new TerminateHandler() {
                @Override
                public int invoke() {
                    int retValue = NBUApi.NBUERROR_OK;

                    try {
                        terminateHandler();
                    } catch (NBUException e) { retValue = e.getCode(); }

                    return retValue;
                }
            },
            new OpenHandler() {
                @Override
                public Pointer invoke(String devPath, Pointer context, int timeout) {
                    // On failure null is returned and the exception's code is lost, because this
                    // callback returns a pointer instead of an error code.
                    Pointer retValue = null;

                    try {
                        openHandler(devPath);
                        // A non-null pointer signals a successful open. The handlers here ignore
                        // the context pointer they later receive, so any non-null value serves.
                        retValue = new Pointer(1);
                    } catch (NBUException e) { }

                    return retValue;
                }
            },
            new CloseHandler() {
                @Override
                public void invoke(Pointer context) {
                    try {
                        // This callback returns nothing, so a failure in closeHandler cannot be
                        // reported.
                        closeHandler();
                    } catch (NBUException e) { }
                }
            },
            new ReopenHandler() {
                @Override
                public int invoke(Pointer context) {
                    int retValue = NBUApi.NBUERROR_OK;

                    try {
                    reopenHandler();
                    } catch (NBUException e) { retValue = e.getCode(); }

                    return retValue;
                }
            },
            new SetTimeoutHandler() {
                @Override
                public int invoke(Pointer context, int timeout) {
                    int retValue = NBUApi.NBUERROR_OK;

                    try {
                    setTimeoutHandler(timeout);
                    } catch (NBUException e) { retValue = e.getCode(); }

                    return retValue;
                }
            },
            new WaitForPacketStartHandler() {
                @Override
                public int invoke(Pointer context) {
                    int retValue = NBUApi.NBUERROR_OK;

                    try {
                        waitForPacketStartHandler();
                    } catch (NBUException e) { retValue = e.getCode(); }

                    return retValue;
                }
            },
            new ReceiveByteHandler() {
                @Override
                public int invoke(Pointer context, ByteByReference data) {
                    int retValue = NBUApi.NBUERROR_OK;

                    try {
                        // The out value is written only when receiveByteHandler returns. On
                        // NBUException it is left untouched and the error code is returned.
                        data.setValue(receiveByteHandler());
                    } catch (NBUException e) { retValue = e.getCode(); }

                    return retValue;
                }
            },
            new SetRemainingSizeHandler() {
                @Override
                public void invoke(Pointer context, int remainingDataSize) {
                    try {
                    // The native side gets no result from this callback, so exceptions here are
                    // silently dropped.
                    setRemainingSizeHandler(remainingDataSize);
                    } catch (NBUException e) { }
                }
            },
            new StartPacketSendHandler() {
                @Override
                public int invoke(Pointer context, int packetSize) {
                    int retValue = NBUApi.NBUERROR_OK;

                    try {
                        startPacketSendHandler(packetSize);
                    } catch (NBUException e) { retValue = e.getCode(); }

                    return retValue;
                }
            },
            new SendByteHandler() {
                @Override
                public int invoke(Pointer context, byte data, boolean lastByte) {
                    int retValue = NBUApi.NBUERROR_OK;

                    try {
                        sendByteHandler(data,lastByte);
                    } catch (NBUException e) { retValue = e.getCode(); }

                    return retValue;
                }
            },
            null,
            null,
            null,
            null,
            null,
            null,
            null
        );
    }
    //endregion

    //region Public events
    /**
     * Returns underlying interface struct.
     */
    public NBUCommInterfaceStruct getCommInterfaceStruct() {
        // The struct holds the callback objects, so this instance must stay reachable for as long
        // as native code may invoke them.
        return commInterfaceStruct;
    }
    //endregion

    //region Protected events
    /**
     * Occures during initialization of the low-level communication interface.
     */
    protected void initializeHandler() {
        // Every default handler throws NBUERROR_NOT_IMPLEMENTED, so a subclass must override each
        // handler the native layer will call. closeHandler alone defaults to doing nothing.
        throw new NBUException(NBUApi.NBUERROR_NOT_IMPLEMENTED);
    }

    /**
     * Occurs during termination of the low-level communication interface.
     */
    protected void terminateHandler() {
        throw new NBUException(NBUApi.NBUERROR_NOT_IMPLEMENTED);
    }

    /**
     * Occurs during opening of a port to the device.
     * @param devPath Identification of the device to open.
     */
    protected void openHandler(String devPath) {
        throw new NBUException(NBUApi.NBUERROR_NOT_IMPLEMENTED);
    }

    /**
     * Occurs during closing of a port to the device.
     */
    protected void closeHandler() {
    }

    /**
     * Occurs during reopening of port to the device.
     */
    protected void reopenHandler() {
        throw new NBUException(NBUApi.NBUERROR_NOT_IMPLEMENTED);
    }

    /**
     * Occurs when the new timeout has been set.
     * @param timeout New timeout value.
     */
    protected void setTimeoutHandler(int timeout) {
        throw new NBUException(NBUApi.NBUERROR_NOT_IMPLEMENTED);
    }

    /**
     * Occurs during the wait for START_PACKET token from device.
     */
    protected void waitForPacketStartHandler() {
        throw new NBUException(NBUApi.NBUERROR_NOT_IMPLEMENTED);
    }

    /**
     * Occurs during the receiving a byte from device.
     * @return Byte value received from device.
     */
    protected byte receiveByteHandler() {
        throw new NBUException(NBUApi.NBUERROR_NOT_IMPLEMENTED);
    }

    /**
     * Occurs during the determining amount of data remaining to process in a packet being received from the device.
     * @param remainingBytesCount
     * Remaining bytes count to process in a packet received from the device.
     */
    protected void setRemainingSizeHandler(int remainingBytesCount) {
        throw new NBUException(NBUApi.NBUERROR_NOT_IMPLEMENTED);
    }

    /**
     * Occurs during the transmission of the packet length and the START_PACKET token.
     * @param dataLen Packet length.
     */
    protected void startPacketSendHandler(int dataLen) {
        throw new NBUException(NBUApi.NBUERROR_NOT_IMPLEMENTED);
    }

    /**
     * Occurs during the transmission of a single byte of data to the device in the course of a send operation.
     * @param data Byte value to send.
     * @param isLastByte Whether the specified byte is being the last one.
     */
    protected void sendByteHandler(byte data,boolean isLastByte) {
        throw new NBUException(NBUApi.NBUERROR_NOT_IMPLEMENTED);
    }
    //endregion

    //region -Callback Methods
    /**
     * Native callback for initialization.
     */
    public static interface InitializeHandler extends Callback {
        int invoke();
    }

    /**
     * Native callback for termination.
     */
    public static interface TerminateHandler extends Callback {
        int invoke();
    }

    /**
     * Native callback for opening a device.
     */
    public static interface OpenHandler extends Callback {
        /**
         * The returned pointer is passed back as the context argument of later calls. Null means
         * the open failed.
         */
        Pointer invoke(String devPath, Pointer context, int timeout);
    }

    /**
     * Native callback for closing a device.
     */
    public static interface CloseHandler extends Callback {
        void invoke(Pointer context);
    }

    /**
     * Native callback for reopening a device.
     */
    public static interface ReopenHandler extends Callback {
        int invoke(Pointer context);
    }

    /**
     * Native callback for setting the timeout.
     */
    public static interface SetTimeoutHandler extends Callback {
        int invoke(Pointer context, int timeout);
    }

    /**
     * Native callback for waiting for a packet start.
     */
    public static interface WaitForPacketStartHandler extends Callback {
        int invoke(Pointer context);
    }

    /**
     * Native callback for receiving a byte.
     */
    public static interface ReceiveByteHandler extends Callback {
        /**
         * data is an out parameter that receives the byte read.
         */
        int invoke(Pointer context, ByteByReference data);
    }

    /**
     * Native callback for setting the remaining size.
     */
    public static interface SetRemainingSizeHandler extends Callback {
        void invoke(Pointer context, int remainingDataSize);
    }

    /**
     * Native callback for starting a packet send.
     */
    public static interface StartPacketSendHandler extends Callback {
        int invoke(Pointer context, int packetSize);
    }

    /**
     * Native callback for sending a byte.
     */
    public static interface SendByteHandler extends Callback {
        int invoke(Pointer context, byte data,boolean lastByte);
    }

    /**
     * Native callback for resetting a device.
     */
    public static interface ResetHandler extends Callback {
        int invoke(Pointer context);
    }

    /**
     * Native callback for setting a property.
     */
    public static interface SetPropertyHandler extends Callback {
        int invoke(Pointer context, short propertyId, Pointer propertyData, int propertyDataSize);
    }

    /**
     * Native callback for getting a property.
     */
    public static interface GetPropertyHandler extends Callback {
        int invoke(Pointer context, short propertyId, Pointer propertyData, IntByReference propertyDataSize);

    }

    /**
     * Native callback for starting device enumeration.
     */
    public static interface EnumDevicesInitHandler extends Callback {
        int invoke(String devType, PointerByReference context);
    }

    /**
     * Native callback for finishing device enumeration.
     */
    public static interface EnumDevicesDoneHandler extends Callback {
        void invoke(Pointer context);
    }

    /**
     * Native callback for getting the number of enumerated devices.
     */
    public static interface EnumGetDevNumberHandler extends Callback {
        int invoke(Pointer context);
    }

    /**
     * Native callback for getting information about an enumerated device.
     */
    public static interface EnumGetDevInfoHandler extends Callback {
        int invoke(Pointer context, int listIndex, int dataType, Pointer data, IntByReference dataSize);
    }
    //endregion
}
