/*
 * Stand-in for the Android system, its launcher and its user around the app under Robolectric.
 * Robolectric records started services and activities but runs none of them; this host plays that
 * part: it creates and starts the services that the app starts (and lists them as running), opens
 * the activities that the app starts, installs Play services, grants the permissions a user would
 * grant, mounts the external storage, plugs the emulated USB device in and out, and answers the
 * app's USB permission requests as the user does.
 */
package com.jalvarel.rdservice.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.hardware.usb.IUsbManager;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import com.jalvarel.rdservice.RdServiceApplication;
import com.jalvarel.rdservice.ui.RDServiceService;
import com.jalvarel.rdservice.ui.helpers.StartupHelper;
import com.jalvarel.uidai.NBUidai;
import com.jalvarel.uidai.NBUidaiStatus;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

public final class AndroidHost {
    public static final String USB_DEVICE_NAME = "/dev/bus/usb/001/002";
    public static final int USB_VENDOR_ID = 0x298D;
    public static final int USB_PRODUCT_ID = 0x2033;
    private static final Duration FRAME = Duration.ofMillis(16);
    private static final UUID SERIAL_PORT_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private final Application application = RuntimeEnvironment.getApplication();
    private final List<ActivityController<?>> activities = new ArrayList<>();
    private ServiceController<RDServiceService> service;
    private ManagementServer server;
    /** The app's USB permission requests, in order; the system has answered the first answeredUsbRequests. */
    private final List<PendingIntent> usbRequests = Collections.synchronizedList(new ArrayList<>());
    private int answeredUsbRequests;

    /**
     * The display draws a frame only when the emulated clock moves on, as a screen does at its
     * refresh rate; the main screen relays out its event list before every frame.
     */
    public AndroidHost() {
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(FRAME);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.setupContentProvider(MediaStoreHost.class, MediaStore.AUTHORITY);
        IUsbManager system = ReflectionHelpers.getField(usbManager(), "mService");
        ReflectionHelpers.setField(usbManager(), "mService", Proxy.newProxyInstance(IUsbManager.class.getClassLoader(),
                new Class<?>[] {IUsbManager.class}, (proxy, method, args) -> {
                    if (method.getName().equals("requestDevicePermission")) {
                        usbRequests.add((PendingIntent) args[2]);
                    }
                    return method.invoke(system, args);
                }));
    }

    /** The app's public folder, where an administrator puts the provisioning file. */
    public static File publicFolder() {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), "NEXT Biometrics");
    }

    /** An administrator's provisioning file (preferences.xml) with these key and value pairs. */
    public static void provision(String... keysAndValues) throws IOException {
        StringBuilder xml = new StringBuilder("<Settings>");
        for (int i = 0; i < keysAndValues.length; i += 2) {
            xml.append(String.format("<Setting key=\"%s\" value=\"%s\"/>", keysAndValues[i], keysAndValues[i + 1]));
        }
        publicFolder().mkdirs();
        Files.write(new File(publicFolder(), "preferences.xml").toPath(), xml.append("</Settings>").toString().getBytes(StandardCharsets.UTF_8));
    }

    /** The management server stand-in on this machine, started on first use and closed on shutdown. */
    public ManagementServer server() throws IOException {
        if (server == null) {
            server = ManagementServer.start();
        }
        return server;
    }

    /** The user's part before launch: Play services installed and every permission granted. */
    public AndroidHost prepareDevice() {
        PackageInfo playServices = new PackageInfo();
        playServices.packageName = "com.google.android.gms";
        shadowOf(application.getPackageManager()).installPackage(playServices);
        return grantPermissions();
    }

    public AndroidHost grantPermissions() {
        shadowOf(application).grantPermissions(
                "android.permission.INTERNET", "android.permission.RECEIVE_BOOT_COMPLETED",
                "android.permission.WAKE_LOCK", "android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.ACCESS_FINE_LOCATION",
                "android.permission.CAMERA", "android.permission.ACCESS_NETWORK_STATE",
                "android.permission.BLUETOOTH", "android.permission.BLUETOOTH_ADMIN", "android.permission.BLUETOOTH_CONNECT");
        return this;
    }

    public static UsbDevice usbDevice(String name) {
        return new UsbDevice.Builder(name, USB_VENDOR_ID, USB_PRODUCT_ID, 0, 0, 0, "NEXT Biometrics", "Fingerprint sensor",
                "1.0", new UsbConfiguration[0], null, false, false, false, false, false).build(new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return "";
                    }
                });
    }

    /** Plugs a USB device in: the USB manager lists it and the attach broadcast goes out. */
    public UsbDevice plugUsbDevice(boolean permissionGranted) {
        UsbDevice device = usbDevice(USB_DEVICE_NAME);
        shadowOf(usbManager()).addOrUpdateUsbDevice(device, permissionGranted);
        application.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(UsbManager.EXTRA_DEVICE, device));
        idle();
        return device;
    }

    /** How many times the app has asked the user for a USB permission. */
    public int usbPermissionRequests() {
        return usbRequests.size();
    }

    /** The user grants the permission that the app asked for; the system answers the app's requests. */
    public void grantUsbPermission(UsbDevice device) {
        usbManager().grantPermission(device);
        answerUsbPermission(device, true);
    }

    /** The user denies the permission that the app asked for; the system answers the app's requests. */
    public void denyUsbPermission(UsbDevice device) {
        answerUsbPermission(device, false);
    }

    private void answerUsbPermission(UsbDevice device, boolean granted) {
        List<PendingIntent> requests = new ArrayList<>(usbRequests.subList(answeredUsbRequests, usbRequests.size()));
        answeredUsbRequests += requests.size();
        for (PendingIntent request : requests) {
            try {
                request.send(application, 0, new Intent().putExtra(UsbManager.EXTRA_DEVICE, device)
                        .putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, granted));
            } catch (PendingIntent.CanceledException ignore) {
            }
        }
        idle();
    }

    public void unplugUsbDevice(UsbDevice device) {
        shadowOf(usbManager()).removeUsbDevice(device);
        application.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED).putExtra(UsbManager.EXTRA_DEVICE, device));
        idle();
    }

    /**
     * A Bluetooth device at this address, reached over RFCOMM: it reads one request packet (the
     * START_PACKET token, a two-byte length, the data) and answers with one packet, its reply.
     */
    public void bluetoothDevice(String address, byte[] reply) throws IOException {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothSocket socket = adapter.getRemoteDevice(address).createRfcommSocketToServiceRecord(SERIAL_PORT_UUID);
        ShadowBluetoothSocket shadow = shadowOf(socket);
        OutputStream toApp = shadow.getInputStreamFeeder();
        DataInputStream fromApp = new DataInputStream(shadow.getOutputStreamSink());
        Thread device = new Thread(() -> {
            try {
                fromApp.readByte();
                fromApp.readFully(new byte[fromApp.readUnsignedShort()]);
                toApp.write(reply);
                toApp.flush();
            } catch (IOException ignore) {
            }
        }, "bluetooth-device");
        device.setDaemon(true);
        device.start();
    }

    public UsbManager usbManager() {
        return (UsbManager) application.getSystemService(Context.USB_SERVICE);
    }

    /** Lets one frame's time pass on the main looper and serves the services that the app started. */
    public void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(FRAME);
        serveServices();
    }

    /** Idles until the condition holds or the time is up; returns the condition. */
    public boolean idleUntil(BooleanSupplier condition, long timeoutMs) {
        long deadline = System.currentTimeMillis() + timeoutMs;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > deadline) {
                return false;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
    }

    private void serveServices() {
        Intent intent;
        while ((intent = shadowOf(application).getNextStoppedService()) != null) {
            if (service != null && RDServiceService.class.getName().equals(intent.getComponent().getClassName())) {
                service.destroy();
                service = null;
                setRunning(false);
            }
        }
        while ((intent = shadowOf(application).getNextStartedService()) != null) {
            if (RDServiceService.class.getName().equals(intent.getComponent().getClassName())) {
                if (service == null) {
                    service = Robolectric.buildService(RDServiceService.class, intent).create();
                    setRunning(true);
                }
                service.startCommand(0, 1);
            }
        }
    }

    private void setRunning(boolean running) {
        ActivityManager activityManager = (ActivityManager) application.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> services = new ArrayList<>();
        if (running) {
            ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
            info.service = new ComponentName(application, RDServiceService.class);
            services.add(info);
        }
        shadowOf(activityManager).setServices(services);
    }

    public Service service() {
        return service == null ? null : service.get();
    }

    /** Starts an activity for an intent, as the system does. */
    public <T extends Activity> T start(Class<T> activityClass, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(activityClass, intent).setup();
        activities.add(controller);
        return controller.get();
    }

    /** Launches the app as the launcher does and follows it until it opens the given activity. */
    @SuppressWarnings("unchecked")
    public <T extends Activity> T launch(Class<? extends Activity> launcherActivity, Class<T> target, long timeoutMs) {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setComponent(new ComponentName(application, launcherActivity));
        start(launcherActivity, launcher);
        final Intent[] opened = new Intent[1];
        idleUntil(() -> {
            Intent next = shadowOf(application).getNextStartedActivity();
            if (next != null && next.getComponent() != null && target.getName().equals(next.getComponent().getClassName())) {
                opened[0] = next;
            }
            return opened[0] != null;
        }, timeoutMs);
        return opened[0] == null ? null : start(target, opened[0]);
    }

    /** Closes what the app left open, so that the next run starts from a clean process state. */
    public void shutdown() {
        Collections.reverse(activities);
        for (ActivityController<?> controller : activities) {
            try {
                controller.pause().stop().destroy();
            } catch (RuntimeException ignore) {
            }
        }
        activities.clear();
        if (service != null) {
            service.destroy();
            service = null;
        }
        if (server != null) {
            server.close();
            server = null;
        }
        if (NBUidai.getStatus() != NBUidaiStatus.NOT_INITIALIZED) {
            NBUidai.terminate();
        }
        // The default bus outlives the test; a main-thread delivery that the looper's reset drops
        // would leave its poster waiting for ever, so the next run gets a new bus.
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        RdServiceApplication.isRootCheckDone = false;
        ReflectionHelpers.setStaticField(StartupHelper.class, "success", false);
        RDServiceService.isDeviceExist = false;
        RDServiceService.safetyNetCheckResult = com.jalvarel.rdservice.ui.SafetyNetStatus.NORESULT;
        RDServiceService.snCurrentState = com.jalvarel.rdservice.services.ISafetyNetService.SafetyNetState.START_STATE;
        shadowOf(Looper.getMainLooper()).idle();
    }
}
