package com.jalvarel.devices;

import com.jalvarel.devices.jna.NBDevicesDeviceEnumHelperData;
import com.jalvarel.system.NBCallback;
import com.jalvarel.system.NBErrors;
import com.jalvarel.system.jna.NBSizeType;
import com.jalvarel.system.jna.NBUInt;
import com.jalvarel.uidai.NBUidaiLibrary;
import com.sun.jna.Native;
import com.sun.jna.Pointer;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/**
 * An Android extension to the <c>NBDevices API</c> for device enumeration.
 */
public final class NBDevicesDeviceEnumHelper {
    private static final String TAG = "NBDevicesDeviceEnumHelper";

    //region Extern Library Methods
    static {
        Native.register(NBDevicesDeviceEnumHelper.class, NBUidaiLibrary.NATIVE_LIBRARY);
    }

    /**
     * These callback types mirror native function pointers. pContext carries the integer key from
     * addContextParameter, not a Java object address.
     */
    public interface NBDevicesReenumerateDevicesProc extends NBCallback {
        int invoke(NBSizeType pContext);
    }

    public interface NBDevicesEnumInitProc extends NBCallback {
        int invoke(
                NBSizeType pContext,
                NBDevicesReenumerateDevicesProc pReenumerateProc,
                NBSizeType pReenumerateContext
        );
    }

    public interface NBDevicesEnumTerminateProc extends NBCallback {
        int invoke(NBSizeType pContext);
    }

    public interface NBDevicesNewDeviceProc extends NBCallback {
        int invoke(
                Pointer pDevice,
                NBSizeType pContext
        );
    }

    public interface NBDevicesFoundDeviceProc extends NBCallback {
        int invoke(
                Pointer pDevice,
                NBSizeType pContext
        );
    }

    public interface NBDevicesEnumUpdateProc extends NBCallback {
        int invoke(
                NBSizeType pContext,
                Pointer ppDevices,
                NBUInt nDevices,
                NBDevicesNewDeviceProc pNewDeviceProc,
                NBDevicesFoundDeviceProc pFoundDeviceProc,
                NBSizeType pCallbackContext);
    }


    //endregion

    //region Fields
    private final static NBDevicesEnumInitProc initCallback;
    /**
     * Kept in static final fields so that JNA callback objects stay strongly reachable. If they
     * were collected, the native side would call through dangling function pointers.
     */
    private final static NBDevicesEnumTerminateProc terminateCallback;
    private final static NBDevicesEnumUpdateProc updateCallback;

    /**
     * Each call registers a new context entry. The entry is removed only when the terminate
     * callback runs for that key, so calling this without a matching terminate leaves the entry in
     * the map.
     */
    public final static NBDevicesDeviceEnumHelperData getInterface(Object devicesEnumHelper) {
        NBDevicesDeviceEnumHelperData devicesEnumHelperData = new NBDevicesDeviceEnumHelperData();
        devicesEnumHelperData.pContext = new NBSizeType(addContextParameter(new AndroidDeviceEnumHelper(devicesEnumHelper)));
        devicesEnumHelperData.pInitProc = initCallback;
        devicesEnumHelperData.pTerminateProc = terminateCallback;
        devicesEnumHelperData.pUpdateProc = updateCallback;
        return devicesEnumHelperData;
    }
    //endregion

    //region Interfaces
    interface IDeviceEnumHelper {
        void initialize(
                NBDevicesReenumerateDevicesProc pReenumerateProc,
                NBSizeType pReenumerateContext
        );

        void terminate();

        void update(
                NBDevice[] devices,
                NBDevicesNewDeviceProc pNewDeviceProc,
                NBDevicesFoundDeviceProc pFoundDeviceProc,
                NBSizeType pCallbackContext
        );

    }
    //endregion

    //region Constructors
    /// <summary>
    /// Do-nothing constructor, to set the compiler to include an actual default constructor (and in this case, make
    /// it private).
    /// </summary>
    private NBDevicesDeviceEnumHelper() {
    }
    //endregion

    //region Callback Routines (Static) - Functionality for handling of Device Enumerators
    private static Map<Integer, Object> contextParametersMap = Collections.synchronizedMap(new HashMap<Integer, Object>());

    /**
     * Draws random ints (any value, including 0 and negatives) until one is not yet in the map.
     * Being synchronized, two callers cannot claim the same key.
     */
    private static synchronized int addContextParameter(Object devicesEnumHelper) {
        Random rGenerator = new Random();
        int key;

        do {
            key = rGenerator.nextInt();
        } while (contextParametersMap.containsKey(key));

        contextParametersMap.put(key, devicesEnumHelper);

        return key;
    }

    /**
     * Unknown keys yield null, and the callbacks then do nothing and report success.
     */
    private static synchronized Object getContextParameter(int key) {
        return (contextParametersMap.containsKey(key)) ? contextParametersMap.get(key) : null;
    }

    private static synchronized void removeContextParameter(int key) {
        if (contextParametersMap.containsKey(key))
            contextParametersMap.remove(key);
    }

    static {
        initCallback = new NBDevicesEnumInitProc() {
            @Override
            public int invoke(
                    NBSizeType pContext,
                    NBDevicesReenumerateDevicesProc pReenumerateProc,
                    NBSizeType pReenumerateContext
            ) {
                try {
                    // The pointer-sized context is cut back to int. This matches because every key
                    // was created as an int.
                    Object devicesEnumHelper = getContextParameter(pContext.intValue());

                    if (devicesEnumHelper != null && devicesEnumHelper instanceof IDeviceEnumHelper) {
                        ((IDeviceEnumHelper) devicesEnumHelper).initialize(
                                pReenumerateProc,
                                pReenumerateContext
                        );
                    }
                    // Success is returned even when the key is unknown or the stored object is not
                    // an IDeviceEnumHelper.
                    return 0;
                } catch (Throwable e) {
                    // No Throwable may escape into native code. It is recorded and converted to an
                    // error code instead.
                    return NBErrors.setLast(e);
                }
            }
        };

        terminateCallback = new NBDevicesEnumTerminateProc() {
            @Override
            public int invoke(NBSizeType pContext) {
                try {
                    Object devicesEnumHelper = getContextParameter(pContext.intValue());

                    if (devicesEnumHelper != null && devicesEnumHelper instanceof IDeviceEnumHelper) {
                        ((IDeviceEnumHelper) devicesEnumHelper).terminate();

                        // Removed only after terminate returns normally. If terminate throws, the
                        // key stays registered.
                        removeContextParameter(pContext.intValue());
                    }

                    return 0;
                } catch (Throwable e) {
                    return NBErrors.setLast(e);
                }
            }
        };

        updateCallback = new NBDevicesEnumUpdateProc() {
            @Override
            public int invoke(
                    NBSizeType pContext,
                    Pointer ppDevices,
                    NBUInt nDevices,
                    NBDevicesNewDeviceProc pNewDeviceProc,
                    NBDevicesFoundDeviceProc pFoundDeviceProc,
                    NBSizeType pCallbackContext
            ) {
                try {
                    Object devicesEnumHelper = getContextParameter(pContext.intValue());

                    if (devicesEnumHelper != null && devicesEnumHelper instanceof IDeviceEnumHelper) {
                        // With zero devices the array is empty and ppDevices is never read.
                        NBDevice[] devices = new NBDevice[nDevices.intValue()];

                        if (devices.length > 0) {
                            Pointer[] temp = ppDevices.getPointerArray(0, nDevices.intValue());

                            for(int index = 0; index < devices.length; ++index)
                            {
                                // Not owned: these handles belong to the native enumerator, so
                                // disposing these wrappers never destroys them.
                                devices[index] = new NBDevice(temp[index], false);
                            }
                        }

                        ((IDeviceEnumHelper) devicesEnumHelper).update(
                                devices,
                                pNewDeviceProc,
                                pFoundDeviceProc,
                                pCallbackContext
                        );

                    }

                    return 0;
                } catch (Throwable e) {
                    return NBErrors.setLast(e);
                }
            }
        };
    }
    //endregion
}
