package com.jalvarel.devices;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;

import com.jalvarel.system.jna.NBSizeType;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Enumerates the USB devices of an Android device for the native library. Attach, detach and
 * permission answers make the library enumerate again.
 */
final class AndroidDeviceEnumHelper implements NBDevicesDeviceEnumHelper.IDeviceEnumHelper {
    //region Constants
    private static final String ACTION_USB_PERMISSION = "com.jalvarel.rdservice.USB_PERMISSION";
    private static final long CONNECT_TIMEOUT = 5000;
    //endregion

    //region Fields
    private final Context context;
    private final UsbManager usbManager;
    /**
     * Open connections by USB device name; each keeps the file descriptor the native device uses.
     */
    private final Map<String, UsbDeviceConnection> connections = new HashMap<>();
    private BroadcastReceiver receiver;
    //endregion

    //region Constructors
    AndroidDeviceEnumHelper(Object context) {
        this.context = ((Context) context).getApplicationContext();
        this.usbManager = (UsbManager) this.context.getSystemService(Context.USB_SERVICE);
    }
    //endregion

    //region Handlers
    /**
     * Occurs when the library starts enumerating: listens for the broadcasts that make it enumerate again.
     */
    @Override
    public void initialize(final NBDevicesDeviceEnumHelper.NBDevicesReenumerateDevicesProc pReenumerateProc,
                           final NBSizeType pReenumerateContext) {
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A denied permission is not asked again until the device is plugged in again.
                if (ACTION_USB_PERMISSION.equals(intent.getAction())
                        && !intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                    return;
                }
                pReenumerateProc.invoke(pReenumerateContext);
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        filter.addAction(ACTION_USB_PERMISSION);
        context.registerReceiver(receiver, filter);
    }

    /**
     * Occurs when the library stops enumerating: stops listening and closes the open connections.
     */
    @Override
    public void terminate() {
        if (receiver != null) {
            context.unregisterReceiver(receiver);
            receiver = null;
        }
        for (UsbDeviceConnection connection : connections.values()) {
            connection.close();
        }
        connections.clear();
    }

    /**
     * Occurs when the library enumerates: reports known and new devices, and asks permission for the others.
     */
    @Override
    public void update(NBDevice[] devices,
                       NBDevicesDeviceEnumHelper.NBDevicesNewDeviceProc pNewDeviceProc,
                       NBDevicesDeviceEnumHelper.NBDevicesFoundDeviceProc pFoundDeviceProc,
                       NBSizeType pCallbackContext) {
        Map<String, UsbDevice> usbDevices = usbManager.getDeviceList();

        for (UsbDevice usbDevice : usbDevices.values()) {
            NBDevice known = null;
            for (NBDevice device : devices) {
                if (usbDevice.getDeviceName().equals(device.getId())) {
                    known = device;
                }
            }

            if (known != null) {
                pFoundDeviceProc.invoke(known.getHandle(), pCallbackContext);
            } else if (usbManager.hasPermission(usbDevice)) {
                UsbDeviceConnection connection = usbManager.openDevice(usbDevice);
                if (connection != null) {
                    NBDevice device = NBDevice.connect(usbDevice.getDeviceName(), connection.getFileDescriptor(),
                            usbDevice.getVendorId(), usbDevice.getProductId(), CONNECT_TIMEOUT);
                    connections.put(usbDevice.getDeviceName(), connection);
                    pNewDeviceProc.invoke(device.getHandle(), pCallbackContext);
                }
            } else {
                Intent permission = new Intent(ACTION_USB_PERMISSION).setPackage(context.getPackageName());
                usbManager.requestPermission(usbDevice, PendingIntent.getBroadcast(context, 0, permission, 0));
            }
        }

        // Devices that are gone give back their connections.
        Iterator<Map.Entry<String, UsbDeviceConnection>> iterator = connections.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, UsbDeviceConnection> entry = iterator.next();
            if (!usbDevices.containsKey(entry.getKey())) {
                entry.getValue().close();
                iterator.remove();
            }
        }
    }
    //endregion
}
