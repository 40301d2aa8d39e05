package com.jalvarel.devices;

import com.jalvarel.devices.jna.NBDeviceInfoExAData;
import com.jalvarel.system.NBErrors;
import com.jalvarel.system.NBObject;
import com.jalvarel.system.jna.NBUInt;
import com.jalvarel.system.jna.ptr.NBUIntByReference;
import com.jalvarel.uidai.NBUidaiLibrary;
import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.PointerByReference;

/**
 * Wraps a native device handle. When ownsHandle is true, dispose destroys the handle; otherwise
 * the native side keeps ownership.
 */
final class NBDevice extends NBObject {
    static {
        // Binds the private native methods below to the device library by name when the class
        // loads. A renamed or re-typed declaration fails only when it is first called.
        Native.register(NBDevice.class, NBUidaiLibrary.NATIVE_LIBRARY);
    }

    //region Library Methods
    private native static int NBDeviceConnectExA(
            NBDeviceInfoExAData.ByReference deviceInfo,
            int timeout,
            PointerByReference phDevice
    );

    private native static int NBDeviceDestroy(
            Pointer hDevice
    );

    private native static int NBDeviceGetIdA(
            Pointer hDevice,
            byte[] buffer,
            NBUInt length,
            NBUIntByReference requiredLength
    );

    private native static int NBDeviceGetState(
            Pointer hDevice,
            IntByReference pDeviceState
    );

    private native static int NBDeviceSupportsNBUApi(
            int major,
            int minor,
            IntByReference pResult
    );
    //endregion

    //region Constructors
    NBDevice(
            Pointer handle,
            boolean ownsHandle
    ) {
        super(handle, ownsHandle);
    }

    NBDevice(
            Pointer handle
    ) {
        this(handle, true);
    }
    //endregion

    //region Static Methods
    static NBDevice connect(
            String id,
            int transport,
            int type,
            int model,
            long timeout
    ) {
        NBDeviceInfoExAData.ByReference deviceInfo = new NBDeviceInfoExAData.ByReference(
                id,
                transport,
                type,
                model
        );

        PointerByReference pDevice = new PointerByReference();

        // The timeout is narrowed from long to int, so values outside the int range wrap before
        // they reach the native call.
        NBErrors.requireNoErr(
                NBDeviceConnectExA(
                        deviceInfo,
                        (int) timeout,
                        pDevice
                )
        );

        // The connected handle is owned by this object (ownsHandle true), so disposing it destroys
        // the native device.
        return new NBDevice(pDevice.getValue());
    }

    public static boolean SupportsNBUApi(
            int major,
            int minor
    ) {
        IntByReference pResult = new IntByReference();

        NBErrors.requireNoErr(NBDeviceSupportsNBUApi(major, minor, pResult));

        // Any nonzero native result counts as supported.
        return pResult.getValue() != 0;
    }
    //endregion

    //region Properties
    //NBDevice::State
    public final NBDeviceState getState() {
        IntByReference pDeviceState = new IntByReference();

        NBErrors.requireNoErr(NBDeviceGetState(getHandle(), pDeviceState));

        return NBDeviceState.get(pDeviceState.getValue());
    }

    //NBDevice::Id
    public final String getId() {
        NBUIntByReference requiredlength = new NBUIntByReference();

        // The first call passes no buffer and zero length, which only asks for the required length
        // of the id.
        NBErrors.requireNoErr(NBDeviceGetIdA(getHandle(), null, new NBUInt(0), requiredlength));

        // One extra byte leaves room for a terminating zero. For example, a required length of 8
        // gives a 9-byte buffer.
        byte[] buffer = new byte[requiredlength.getValue().intValue() + 1];

        NBErrors.requireNoErr(
                NBDeviceGetIdA(
                        getHandle(),
                        buffer,
                        new NBUInt(buffer.length),
                        requiredlength
                )
        );

        // Decodes the bytes up to the first zero byte with JNA's default encoding.
        return Native.toString(buffer);
    }
    //endregion

   //region Object Overrides
    @Override
    public boolean equals(final Object obj) {
        // Check that the reference to this (me) is being passed in.
        if (obj == this) {
            return true;
        }

        // Check that the reference is not null and is of the right type.
        if (!(obj instanceof NBDevice)) {
            return false;
        }

        // Cast the object reference to the same type as our own.
        NBDevice compareTo = (NBDevice) obj;

        // Check for the handle address so we can still return a correct result without making a native call in the
        // case the two devices have different handles.
        if (Pointer.nativeValue(compareTo.getHandle()) != Pointer.nativeValue(getHandle())) {
            // Different handle addresses decide inequality without a native call.
            return false;
        }

        // At this point the handles are the same, so the Ids are compared as well. This needs native calls and is
        // slower than the handle comparison.
        return compareTo.getId().equals(getId());
    }

    @Override
    public int hashCode() {
        // Since the "equals" method is overridden, the "hashCode" method must be overridden as well. Hash based
        // collections, like HashMap, use this method to map keys-to-nodes.

        long hash = 0x1429 /* value we start with */;

        // Process the handle value or the C++ address of the pointer.
        long handleVal = Pointer.nativeValue(getHandle());
        // Equal devices share both handle and id, so they hash alike. Note that every hashCode
        // call makes a native getId call. Example: handle 0x10 gives (0x1429 ^ 0x10) * 397 = 5177
        // * 397 = 2055269 before the id is mixed in.
        hash ^= handleVal;
        hash *= 397;            // odd multiplier.

        // Process the device ID with a call to the native library.
        String deviceId = getId();
        long devIdVal    = "".equals(deviceId) ? 0L : deviceId.hashCode();
        hash ^= devIdVal;

        // Only the low 32 bits survive the cast. Multiplication carries only upward, so the upper
        // 32 bits of the handle address never affect the result.
        return (int) hash;
    }
    //endregion

    //region Helper method overrides
    @Override
    protected void dispose(boolean isUserDisposing) {
        // Only an owned handle is destroyed.
        if (getOwnsHandle() && getHandle() != null) {
            // A failing destroy call throws instead of being ignored.
            NBErrors.requireNoErr(NBDeviceDestroy(getHandle()));
        }
    }
    //endregion
}
