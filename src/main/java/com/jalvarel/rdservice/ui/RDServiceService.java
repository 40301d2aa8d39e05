package com.jalvarel.rdservice.ui;

import android.app.AlertDialog;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.util.Base64;

import com.jalvarel.rdservice.R;
import com.jalvarel.rdservice.RdServiceApplication;
import com.jalvarel.rdservice.ServiceConfig;
import com.jalvarel.rdservice.entities.AdditionalInfo;
import com.jalvarel.rdservice.entities.DeviceEvent;
import com.jalvarel.rdservice.entities.DeviceInfo;
import com.jalvarel.rdservice.entities.KeepAliveInfo;
import com.jalvarel.rdservice.entities.PidData;
import com.jalvarel.rdservice.entities.RDServiceInfo;
import com.jalvarel.rdservice.entities.ReInitInfo;
import com.jalvarel.rdservice.entities.RotateKeysInfo;
import com.jalvarel.rdservice.entities.UpgradeInfo;
import com.jalvarel.rdservice.exceptions.RDServiceCaptureException;
import com.jalvarel.rdservice.ioc.Injector;
import com.jalvarel.rdservice.logs.Log4jHelper;
import com.jalvarel.rdservice.misc.ITimeServer;
import com.jalvarel.rdservice.misc.JsonUtils;
import com.jalvarel.rdservice.misc.StringUtils;
import com.jalvarel.rdservice.misc.XmlUtils;
import com.jalvarel.rdservice.misc.collections.LimitedSizeList;
import com.jalvarel.rdservice.services.IRDService;
import com.jalvarel.rdservice.services.ISafetyNetService;
import com.jalvarel.rdservice.settings.IAppSettings;
import com.jalvarel.rdservice.ui.entities.Event;
import com.jalvarel.rdservice.ui.entities.EventAction;
import com.jalvarel.rdservice.ui.entities.EventType;
import com.jalvarel.rdservice.ui.entities.ServiceStatus;
import com.jalvarel.rdservice.ui.helpers.ActivityHelper;
import com.jalvarel.rdservice.ui.helpers.UiHelper;
import com.jalvarel.uidai.NBUidaiCaptureFaceResponse;
import com.jalvarel.uidai.NBUidaiStatus;
import com.jalvarel.uidai.event.NBUidaiCaptureFaceEvent;
import com.jalvarel.uidai.event.NBUidaiCaptureFaceListener;
import com.jalvarel.uidai.event.NBUidaiEventEvent;
import com.jalvarel.uidai.event.NBUidaiEventListener;
import com.jalvarel.uidai.event.NBUidaiPreviewEvent;
import com.jalvarel.uidai.event.NBUidaiPreviewListener;
import com.scottyab.rootbeer.CheckRootTask;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.inject.Inject;

import org.apache.log4j.Logger;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RDServiceService extends Service implements NBUidaiPreviewListener, NBUidaiEventListener, NBUidaiCaptureFaceListener, CheckRootTask.OnCheckRootFinishedListener {

    /**
     * SDK facade used for initialization, status, device info, capture and keep-alive. It is
     * injected in onCreate, so it stays null if onCreate returns early on expiry.
     */
    @Inject
    private IRDService rdService;
    @Inject
    private IAppSettings appSettings;
    @Inject
    private ITimeServer timeServer;
    @Inject
    private ISafetyNetService safetyNetService;

    private Logger logger = Log4jHelper.getLogger(RDServiceService.class);

    /**
     * Recreated by each startKeepAlive, because a cancelled java.util.Timer cannot be scheduled
     * again.
     */
    private Timer keepAliveTimer;
    /**
     * Only acquired when the app setting asks for it, and released in onDestroy.
     */
    private PowerManager.WakeLock wakeLock;
    /**
     * Built lazily on the first showNotification and then reused, so every update replaces the
     * same foreground notification.
     */
    private NotificationCompat.Builder notification;
    /**
     * Dated history of event texts, created with a capacity of 100. It is written through addEvent
     * and read and written in prepareStatus, both synchronized on this service.
     */
    private List<String> eventList;
    private EventBus eventBus;

    /**
     * The lock and condition guard faceCaptureResponse and faceCaptureInProgress.
     * processCaptureFaceResponse stores a response only while a capture is marked in progress and
     * the previous response has been consumed.
     */
    private Lock faceCaptureLock = new ReentrantLock();
    private Condition faceCaptureCondition = faceCaptureLock.newCondition();
    private NBUidaiCaptureFaceResponse faceCaptureResponse = null;
    private Boolean faceCaptureInProgress = false;

    /**
     * Once showAndBlockNotification sets this flag, showNotification ignores every later update.
     */
    private boolean blockFurtherNotifications = false;
    /**
     * Keeps start and stop idempotent, so repeated requests do not re-initialize or terminate the
     * SDK twice.
     */
    private boolean serviceRunning = false;
    /**
     * Remembers that the firmware-update message was already added, so prepareStatus logs it once
     * for each update period.
     */
    private boolean isFWUpdateInProgress = false;

    /**
     * Returning null means clients cannot bind to this service. All communication goes through the
     * EventBus.
     */
    @Override
    public IBinder onBind(final Intent intent) {
        return null;
    }

    /**
     * START_STICKY asks the system to recreate the service after it is killed, which runs onCreate
     * again.
     */
    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        return Service.START_STICKY;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // The expiry check comes before injection and bus registration, so an expired build stops
        // without touching the SDK.
        if (ServiceConfig.isExpired()) {
            stopSelf();

            return;
        }

        Injector.inject(this);

        eventList = new LimitedSizeList<String>(100);
        eventBus = EventBus.getDefault();
        eventBus.register(this);
        // The foreground notification is shown before SDK work starts, so the service is already
        // in the foreground while initialization runs.
        showNotification(getResources().getString(R.string.initializing), getResources().getString(R.string.initializing));

        if (appSettings.getAcquireWakeLock()) {
            acquireWakeLock();
        }

        rdService.subscribe((NBUidaiPreviewListener) this);
        rdService.subscribe((NBUidaiEventListener) this);
        rdService.subscribe((NBUidaiCaptureFaceListener) this);

        // The static flag keeps the root check to once per process. Its result arrives later in
        // onCheckRootFinished, which may end the process.
        if(!RdServiceApplication.isRootCheckDone) {
            new CheckRootTask(this, this).execute(true);
        }

        start();
    }

    @Override
    public void onDestroy() {
        // The null check covers the path where onCreate returned early on expiry. Unregistering
        // first means no bus request can call start() while the service is shutting down.
        if (eventBus != null) {
            eventBus.unregister(this);
        }

        stop();

        rdService.unsubscribe((NBUidaiPreviewListener) this);
        rdService.unsubscribe((NBUidaiEventListener) this);
        rdService.unsubscribe((NBUidaiCaptureFaceListener) this);

        releaseWakeLock();
    }

    /**
     * Bus requests are delivered on the main thread. Device-info and capture requests call start()
     * first, so a paused service is initialized again, but only if the SDK reports
     * NOT_INITIALIZED. Any Throwable is logged, so a failing request never escapes to the bus.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(Event event) {
        try {
            if (event.getAction() == EventAction.REQUEST_DEVICE_INFO) {
                start();
                deviceInfo();
            } else if (event.getAction() == EventAction.REQUEST_CAPTURE) {
                start();
                capture(event.getMessage());
            } else if (event.getAction() == EventAction.REQUEST_STATUS) {
                sendStatus();
            } else if (event.getAction() == EventAction.REQUEST_KEEP_ALIVE) {
                keepAliveSafetyNet();
            } else if (event.getAction() == EventAction.REQUEST_RE_REGISTER) {
                reInit();
            } else if (event.getAction() == EventAction.REQUEST_ROTATE_KEYS) {
                rotateKeys();
            } else if (event.getAction() == EventAction.REQUEST_SERVICE_RESTART) {
                // Restart is stop followed by start. start() only takes effect if terminate()
                // leaves the SDK in NOT_INITIALIZED.
                stop();
                start();
            } else if (event.getAction() == EventAction.REQUEST_SERVICE_PAUSE) {
                stop();
            } else if (event.getAction() == EventAction.REQUEST_SERVICE_RESUME) {
                start();
            } else if (event.getAction() == EventAction.CAPTURED_FACE) {
                processCaptureFaceResponse(event.getMessage());
            }
        } catch (Throwable t) {
            logger.error(t.getMessage(), t);
        }
    }

    /**
     * Turns an SDK event into a ticker and status text. At the end, the status goes into the
     * history unless addToEvents is cleared, the notification is shown only when both texts are
     * set, and a status report is posted when either text is set. SERVICE_SYNC_TIME sets neither
     * text, so it only starts the time check.
     */
    @Override
    public void event(final NBUidaiEventEvent event) {
        try {
            String ticker = null;
            String status = null;
            boolean showActivity = false;
            boolean addToEvents = true;

            switch (event.getEventType()) {
                case DEVICE_ADDED: {
                    // This is set before safetyNetCheck, because the attestation loop only keeps
                    // running while a device is present.
                    isDeviceExist = true;
                    ticker = getResources().getString(R.string.event_device_added_ticker);
                    status = String.format(getResources().getString(R.string.event_device_added_status),
                            JsonUtils.deserialize(DeviceEvent.class, event.getEventDetails()).getSerialNumber());
                    logger.info(String.format("NEXT Biometrics device connected (serial number: %s)",
                            JsonUtils.deserialize(DeviceEvent.class, event.getEventDetails()).getSerialNumber()));
                    sendStatus();
                    // Starts the attestation task on the thread pool. A later successful result is
                    // what enables keep-alive calls.
                    safetyNetCheck();
                    break;
                }
                case DEVICE_REMOVED: {
                    // Clearing the flag ends any running attestation loop or back-off at its next
                    // check.
                    isDeviceExist = false;
                    ticker = getResources().getString(R.string.event_device_removed_ticker);
                    status = String.format(getResources().getString(R.string.event_device_removed_status),
                            JsonUtils.deserialize(DeviceEvent.class, event.getEventDetails()).getSerialNumber());
                    break;
                }
                case DEVICE_REGISTRATION_START: {
                    ticker = getResources().getString(R.string.device_registration_start_ticker);
                    status = String.format(getResources().getString(R.string.device_registration_start_status),
                            JsonUtils.deserialize(DeviceEvent.class, event.getEventDetails()).getSerialNumber());
                    break;
                }
                case DEVICE_ROTATION_KEYS_START: {
                    ticker = getResources().getString(R.string.device_rotation_keys_start_ticker);
                    status = String.format(getResources().getString(R.string.device_rotation_keys_start_status),
                            JsonUtils.deserialize(DeviceEvent.class, event.getEventDetails()).getSerialNumber());
                    break;
                }
                case DEVICE_REGISTRATION_FINISH: {
                    ticker = getResources().getString(R.string.device_registration_finish_ticker);
                    status = String.format(getResources().getString(R.string.device_registration_finish_status),
                            JsonUtils.deserialize(DeviceEvent.class, event.getEventDetails()).getSerialNumber());
                    break;
                }
                case DEVICE_ROTATION_KEYS_FINISH: {
                    ticker = getResources().getString(R.string.device_rotation_keys_finish_ticker);
                    status = String.format(getResources().getString(R.string.device_rotation_keys_finish_status),
                            JsonUtils.deserialize(DeviceEvent.class, event.getEventDetails()).getSerialNumber());
                    break;
                }
                case DEVICE_REGISTRATION_ERROR: {
                    DeviceEvent deviceEvent = JsonUtils.deserialize(DeviceEvent.class, event.getEventDetails());
                    ticker = getResources().getString(R.string.device_registration_error_ticker);
                    status = String.format(getResources().getString(R.string.device_registration_error_status),
                            deviceEvent.getError(), deviceEvent.getSerialNumber());
                    break;
                }
                case DEVICE_ROTATION_KEYS_ERROR: {
                    DeviceEvent deviceEvent = JsonUtils.deserialize(DeviceEvent.class, event.getEventDetails());
                    ticker = getResources().getString(R.string.device_rotation_keys_error_ticker);
                    status = String.format(getResources().getString(R.string.device_rotation_keys_error_status),
                            deviceEvent.getError(), deviceEvent.getSerialNumber());
                    break;
                }
                case DEVICE_VALIDATION_ERROR: {
                    DeviceEvent deviceEvent = JsonUtils.deserialize(DeviceEvent.class, event.getEventDetails());
                    ticker = getResources().getString(R.string.device_validation_error_ticker);
                    status = String.format(getResources().getString(R.string.device_validation_error_status),
                            deviceEvent.getError(), deviceEvent.getSerialNumber());
                    break;
                }
                case SERVICE_SYNC_TIME: {
                    syncTime();
                    break;
                }
                case SERVICE_DESTROY: {
                    ticker = getResources().getString(R.string.service_destroy_ticker);
                    status = String.format(getResources().getString(R.string.service_destroy_status),
                            getResources().getString(R.string.app_name));

                    eventBus.post(new Event(EventType.INFORMATION, EventAction.UNINSTALL, ticker, status));
                    showActivity = true;
                    break;
                }
                case SERVICE_UPGRADE: {
                    UpgradeInfo upgradeInfo = JsonUtils.deserialize(UpgradeInfo.class, event.getEventDetails());
                    ticker = getResources().getString(R.string.service_upgrade_ticker);
                    status = String.format(getResources().getString(R.string.service_upgrade_status),
                            getResources().getString(R.string.app_name), upgradeInfo.getUpgradeVersion(), upgradeInfo.getDownloadUrl());

                    eventBus.post(new Event(EventType.INFORMATION, EventAction.UPGRADE, ticker, status));
                    showActivity = true;
                    break;
                }
                case SERVICE_STATUS_CHANGED: {
                    ticker = getResources().getString(R.string.service_status_ticker);
                    // The SDK status value is used as an index into the statuses string array, so
                    // that array must have an entry for every status value. addToEvents is
                    // cleared, so status changes update the notification without growing the
                    // history.
                    status = String.format(getResources().getString(R.string.service_status_status),
                            getResources().getString(R.string.app_name), getResources().getStringArray(R.array.statuses)[rdService.getStatus().getValue()]);
                    addToEvents = false;

                    break;
                }
                default: {
                    break;
                }
            }

            // The destroy and upgrade cases open MainActivity so the user sees the UNINSTALL or
            // UPGRADE event that was just posted.
            if (showActivity) {
                ActivityHelper.startActivity(getApplicationContext(), MainActivity.class);
            }

            if (ticker != null || status != null) {
                if (status != null && addToEvents) {
                    addEvent(status);
                }

                if (ticker != null && status != null) {
                    showNotification(ticker, status);
                }

                sendStatus();
            }

        } catch (RuntimeException t) {
            // Only RuntimeExceptions are caught, for example a failed JSON deserialize. The
            // failure text goes into the history, and no notification or status is sent for that
            // event.
            addEvent(String.format(getResources().getString(R.string.event_processing_failed), t.getMessage()));
            logger.error(t.getMessage(), t);
        }
    }

    @Override
    public void preview(final NBUidaiPreviewEvent event) {
        // Relays each preview status from the SDK to the bus unchanged.
        eventBus.post(new Event(EventType.INFORMATION, EventAction.PREVIEW, event.getStatus()));
    }

    @Override
    public void captureFace(NBUidaiCaptureFaceEvent event) {
        // Face capture is not supported; always answer with status 180
        NBUidaiCaptureFaceResponse response = new NBUidaiCaptureFaceResponse(180, null, null);

        // Logs the status code and the face data length, using 0 when the response carries no
        // data.
        logger.info(String.format(Locale.getDefault(), "Face Capture callback returns status %d; %d bytes", response.getStatusCode(),
                response.getFaceData() != null ? response.getFaceData().length : 0));

        event.setResponse(response);
    }

    /**
     * Runs on the main thread for CAPTURED_FACE bus events. Calling signal() before assigning the
     * response is harmless, because the waiting thread cannot return from await until the lock is
     * released in finally. The response starts with status 730 and is replaced by status 0 with
     * the Base64-decoded bytes when the input is non-empty. If decoding throws, the exception is
     * logged and the 730 response stays in place.
     */
    private void processCaptureFaceResponse(String responseFaceData) {
        faceCaptureLock.lock();
        try {
            if (!faceCaptureInProgress) { // face data arrived without a pending callback
                logger.warn("Face Capture: Received face data while no callback in progress");
            } else if (faceCaptureResponse != null) { // previous captured face data were not processed yet
                logger.warn("Face Capture: Received face data while previous data were not processed yet");
            } else {
                //Store the result of the capture process for later usage on callback thread.
                faceCaptureCondition.signal(); //Signal the waiting callback thread that the face has been captured
                faceCaptureResponse = new NBUidaiCaptureFaceResponse(730, null, null);

                if (!StringUtils.isNullOrEmpty(responseFaceData)) {
                    //Face capture is a success.
                    faceCaptureResponse = new NBUidaiCaptureFaceResponse(0, null, Base64.decode(responseFaceData, Base64.DEFAULT));
                }
            }
        } catch (Exception e) {
            logger.info("Face Capture Response exception: " + e.getMessage());
        } finally {
            faceCaptureLock.unlock();
        }
    }

    /**
     * The first run is 1000 ms after start and then runs every keepAliveSleep ms at a fixed rate
     * on the Timer's own thread. keepAliveSafetyNet dispatches nothing until attestation has
     * succeeded.
     */
    private void startKeepAlive() {
       long keepAliveSleep = appSettings.getKeepAliveSleep();

        keepAliveTimer = new Timer();
        keepAliveTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                try {
                    keepAliveSafetyNet();
                } catch (Throwable t) {
                    logger.error(t.getMessage(), t);
                }

            }
        }, 1000, keepAliveSleep);
    }

    private void stopKeepAlive() {
        if (keepAliveTimer != null) {
            keepAliveTimer.cancel();
        }
    }

    /**
     * Initializes only when the SDK reports NOT_INITIALIZED. In any other state serviceRunning
     * stays false, so a later request tries again. Settings are refreshed after initialize, so the
     * keep-alive timer then reads the current keepAliveSleep value.
     */
    private void start() {
        if (!serviceRunning) {
            if (rdService.getStatus() == NBUidaiStatus.NOT_INITIALIZED) {
                rdService.initialize();
                appSettings.refresh(); // update settings on SDK reinitialization
                startKeepAlive();

                serviceRunning = true;
            } else {
                return;
            }
        }
    }

    /**
     * Cancels the timer before terminating the SDK, so no keep-alive is queued against a
     * terminated SDK by this service's timer.
     */
    private void stop() {
        if (serviceRunning) {
            stopKeepAlive();

            if (rdService != null) {
                rdService.terminate();
            }

            serviceRunning = false;
        }
    }

    private void syncTime() {
        executeAsyncTask(new SyncTimeTask());
    }

    private void deviceInfo() {
        executeAsyncTask(new DeviceInfoTask());
    }

    private void reInit() {
        executeAsyncTask(new ReInitializeTask());
    }

    private void rotateKeys() {
        executeAsyncTask(new RotateKeysTask());
    }

    /**
     * Dispatches keep-alive without checking attestation. It is only called from
     * keepAliveAfterSafetyNet after a success result.
     */
    private void keepAlive() {
        executeAsyncTask(new KeepAliveTask());
    }

    /**
     * Reads the shared static state, so timer-driven and bus-driven keep-alives stay off until the
     * attestation task records SUCCESS_STATE.
     */
    private void keepAliveSafetyNet() {
        if(snCurrentState == ISafetyNetService.SafetyNetState.SUCCESS_STATE) {
            executeAsyncTask(new KeepAliveTask());
        }
    }

    private void safetyNetCheck() {
        executeAsyncTask(new SafetyNetCheckTask());
    }

    /**
     * Blocks the calling background thread. For slot i the wait is 2^i / 2 * 1000 - 500 ms, so i=1
     * gives 500 ms, i=2 gives 1500 ms and i=9 gives 255500 ms. After each wait it re-runs
     * attestation. It stops early on success, on a retry result, which the caller handles with a
     * fixed wait, or when the device is removed. Otherwise it returns the last state after nine
     * slots.
     */
    private ISafetyNetService.SafetyNetState backOffAlgorithmSafetyNetCheck(ISafetyNetService.SafetyNetState currentState) {
        ISafetyNetService.SafetyNetState snResult = currentState;
        long waitTime = 0;
        long waitSeconds = 1;

        for (int i = 1; i <= MAX_BACKOFF_SLOT_TIMES; i++) { //1,2,4,8,16,32,64,128,256
            waitSeconds = 1;

            for (int j = i; j != 0; j--) {
                waitSeconds *= 2;
            }

            waitTime = (waitSeconds / 2 * 1000) - 500;

            waitTimeForThread(waitTime);
            snResult = retrySafetyNetCheck(snResult);

            if(snResult == ISafetyNetService.SafetyNetState.SUCCESS_STATE || snResult == ISafetyNetService.SafetyNetState.RETRY_STATE || !isDeviceExist) {
                break;
            }
        }

        return snResult;
    }

    /**
     * Re-runs the local attestation and returns the state the service reports afterwards.
     */
    private ISafetyNetService.SafetyNetState retrySafetyNetCheck(ISafetyNetService.SafetyNetState currentState) {
        safetyNetService.localAttestPassed();

        return safetyNetService.getLocalAttestState();
    }

    /**
     * Lets other components read the latest attestation outcome, for example when building their
     * own display.
     */
    public static SafetyNetStatus getSafetyNetCheckResult() {
        return safetyNetCheckResult;
    }

    /**
     * Runs on the attestation task's thread. Success marks the result PASSED and sends one
     * keep-alive. A removed device overrides the result with NORESULT. Otherwise the FAILED or
     * RETRY value set in the loop stays. A status report is posted in every case.
     */
    public void keepAliveAfterSafetyNet(ISafetyNetService.SafetyNetState finalSNState){
        if(finalSNState == ISafetyNetService.SafetyNetState.SUCCESS_STATE) {
            safetyNetCheckResult = SafetyNetStatus.PASSED;
            keepAlive();
        }

        if(!isDeviceExist) {
            safetyNetCheckResult = SafetyNetStatus.NORESULT;
        }

        sendStatus();
    }

    /**
     * Sleeps the current thread. An interruption is swallowed, so the wait may end early without
     * notice.
     */
    public void waitTimeForThread(long time) {
        try {
            Thread.sleep(time);
        } catch (Exception e) { }
    }

    /**
     * The request string reaches CaptureTask as params[0].
     */
    private void capture(String request) {
        executeAsyncTask(new CaptureTask(), request);
    }

    /**
     * Maps the SDK status to the status and info texts sent with device-info and capture results.
     * Statuses not listed, such as FW_UPDATE_IN_PROGRESS, produce empty strings.
     */
    private RDServiceInfo getRDServiceInfo(NBUidaiStatus status) {
        String serviceStatus = "";
        String serviceInfo = "";

        switch (status) {
            case READY: {
                serviceStatus = getResources().getString(R.string.rdservice_info_ready_status);
                serviceInfo = getResources().getString(R.string.app_description);
                break;
            }
            case USED: {
                serviceStatus = getResources().getString(R.string.rdservice_info_used_status);
                serviceInfo = getResources().getString(R.string.rdservice_info_used_info);
                break;
            }
            case NOT_INITIALIZED:
            case NOT_READY: {
                serviceStatus = getResources().getString(R.string.rdservice_info_not_ready_status);
                serviceInfo = getResources().getString(R.string.rdservice_info_not_ready_info);
                break;
            }
        }

        return new RDServiceInfo(serviceStatus, serviceInfo);
    }

    /**
     * Synchronized on the service, like prepareStatus, so the history is never changed while
     * prepareStatus copies it.
     */
    private synchronized void addEvent(String event) {
        eventList.add(String.format("%s - %s", formatDate(new Date()), event));
    }

    /**
     * Written by the SDK event callback and read by the attestation task and back-off loop on
     * background threads.
     */
    public static boolean isDeviceExist = false;

    /**
     * Builds the XML status event. The history copy is reversed so the newest entries come first.
     * The device info supplies the error text, module, serial number (the last serialNo parameter
     * wins) and device code, and blanks are replaced by the not-available text. If reading device
     * info throws, a fallback marked not connected and not ready is built with the same history.
     */
    private synchronized Event prepareStatus() {
        NBUidaiStatus status = rdService.getStatus();

        // The flag resets whenever the SDK leaves the firmware-update state, so a later update
        // logs its message again.
        if (status != NBUidaiStatus.FW_UPDATE_IN_PROGRESS) {
            isFWUpdateInProgress = false;
        } else if (status == NBUidaiStatus.FW_UPDATE_IN_PROGRESS && !isFWUpdateInProgress) {
            isFWUpdateInProgress = true; //add message once
            eventList.add(String.format("%s - %s", formatDate(new Date()), getResources().getString(R.string.device_fw_update_status)));
        }

        LinkedList<String> events = new LinkedList<String>(eventList);
        Collections.reverse(events);
        String[] eventsArray = events.toArray(new String[events.size()]);
        ServiceStatus serviceStatus = null;

        try {
            DeviceInfo info = rdService.getDeviceInfo();
            String error = StringUtils.isNullOrEmpty(info.getError()) ? getResources().getString(R.string.status_ready) : info.getError();
            String serialNumber = null;

            if ((info.getAdditionalInfo() != null) && (info.getAdditionalInfo().getParameters() != null)) {
                for (AdditionalInfo.Param param : info.getAdditionalInfo().getParameters()) {
                    if (param.getName().equals("serialNo")) {
                        serialNumber = param.getValue();
                    }
                }
            }

            String module = info.getMi();
            String deviceCode = info.getDc();
            // With no SDK error, error holds the ready text, so the device counts as connected. It
            // counts as disconnected only when the error equals the not-available or not-connected
            // text.
            boolean currentConnectionStatus = !StringUtils.isNullOrEmpty(error) && !error.equals(getResources().getString(R.string.not_available)) && !error.equals(getResources().getString(R.string.device_not_connected));

            serviceStatus = new ServiceStatus(getResources().getStringArray(R.array.statuses)[status.getValue()], currentConnectionStatus, error,
                    (StringUtils.isNullOrEmpty(module) ? getResources().getString(R.string.not_available) : module),
                    (StringUtils.isNullOrEmpty(serialNumber) ? getResources().getString(R.string.not_available) : serialNumber),
                    (StringUtils.isNullOrEmpty(deviceCode) ? getResources().getString(R.string.not_available) : deviceCode),
                    eventsArray);
        } catch (Throwable t) {
            serviceStatus = new ServiceStatus(getResources().getStringArray(R.array.statuses)[status.getValue()], false,
                    getResources().getString(R.string.device_not_ready),
                    getResources().getString(R.string.not_available), getResources().getString(R.string.not_available), getResources().getString(R.string.not_available),
                    eventsArray);
        }

        String message = XmlUtils.serialize(serviceStatus);

        return new Event(EventType.INFORMATION, EventAction.STATUS, message);
    }

    /**
     * Synchronized, so reports from the main thread, the SDK callback and background tasks are
     * built one at a time.
     */
    private synchronized void sendStatus() {
        eventBus.post(prepareStatus());
    }

    private void showNotification(String ticker, String message) {
        if (blockFurtherNotifications) {
            return;
        }

        if (notification == null) {
            // The channel id string must match the notification channel that UiHelper creates or
            // looks up.
            notification = UiHelper.createNotification(this, "NEXT_BIOMETRICS_L0_RD_SERVICE_CHANNEL_ID", ticker, message);
        }

        notification.setTicker(ticker);
        notification.setContentText(message);

        // Reusing id 1 with startForeground keeps the service in the foreground and replaces the
        // earlier notification instead of adding another.
        startForeground(1, notification.build());
    }

    private void showAndBlockNotification(String ticker, String message) {
        showNotification(ticker, message);
        blockFurtherNotifications = true;
    }

    private void acquireWakeLock() {
        PowerManager powerManager = (PowerManager) this.getSystemService(Context.POWER_SERVICE);

        if (powerManager != null) {
            // A partial wake lock keeps the CPU running with the screen off, so timer and
            // background work continue.
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "wakelock");

            if (wakeLock != null) {
                wakeLock.acquire();
            }
        }
    }

    private void releaseWakeLock() {
        // The isHeld check avoids releasing a lock that was never acquired, for example when the
        // setting was off.
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
    }

    /**
     * Uses the default locale's date-time style for history entries and the time-sync message.
     */
    private static String formatDate(Date date) {
        return SimpleDateFormat.getDateTimeInstance().format(date);
    }

    @SafeVarargs
    public static <T> void executeAsyncTask(AsyncTask<T, ?, ?> asyncTask, T... params) {
        if (Build.VERSION.SDK_INT >= (Build.VERSION_CODES.HONEYCOMB)) {
            asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
        } else {
            asyncTask.execute(params);
        }
    }

    /**
     * Replies on the bus rather than in onPostExecute. If reading device info fails, it posts an
     * ERROR event carrying a PidData built with 999.
     */
    private class DeviceInfoTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            try {
                RDServiceInfo rdServiceInfo = getRDServiceInfo(rdService.getStatus());
                String rdServiceInfoString = XmlUtils.serialize(rdServiceInfo);
                Event deviceInfo;

                try {
                    deviceInfo = new Event(EventType.INFORMATION, EventAction.DEVICE_INFO, XmlUtils.serialize(rdService.getDeviceInfo()), rdServiceInfoString);
                } catch (Throwable throwable) {
                    logger.error(throwable.getMessage(), throwable);
                    deviceInfo = new Event(EventType.ERROR, EventAction.DEVICE_INFO, XmlUtils.serialize(new PidData(999)));
                }

                eventBus.post(deviceInfo);

            } catch (Throwable t) {
                logger.error(t.getMessage(), t);
            }

            return null;
        }
    }

    /**
     * Failures are logged and added to the history with their message, and the task then returns
     * null.
     */
    private class ReInitializeTask extends AsyncTask<Void, Void, ReInitInfo> {

        @Override
        protected ReInitInfo doInBackground(Void... params) {
            try {
                return rdService.reInitialize();
            } catch (Throwable t) {
                addEvent(String.format(getResources().getString(R.string.re_init_failed), t.getMessage()));
                logger.error(t.getMessage(), t);
            }

            return null;
        }
    }

    private class RotateKeysTask extends AsyncTask<Void, Void, RotateKeysInfo> {

        @Override
        protected RotateKeysInfo doInBackground(Void... params) {
            try {
                return rdService.rotateKeys();
            } catch (Throwable t) {
                addEvent(String.format(getResources().getString(R.string.rotate_keys_failed), t.getMessage()));
                logger.error(t.getMessage(), t);
            }

            return null;
        }
    }

    /**
     * A failed keep-alive is logged and added to the history. It does not stop the timer or change
     * the attestation state.
     */
    private class KeepAliveTask extends AsyncTask<Void, Void, KeepAliveInfo> {

        @Override
        protected KeepAliveInfo doInBackground(Void... params) {
            try {
                return rdService.keepAlive();
            } catch (Throwable t) {
                addEvent(String.format(getResources().getString(R.string.keep_alive_failed), t.getMessage()));
                logger.error(t.getMessage(), t);
            }

            return null;
        }
    }

    /**
     * Always posts exactly one CAPTURE event unless serialization itself fails. A
     * RDServiceCaptureException supplies its own PidData for the error reply, and any other
     * failure uses a PidData built with 999. Both error replies still carry the service info
     * string.
     */
    private class CaptureTask extends AsyncTask<String, Void, Void> {

        @Override
        protected Void doInBackground(String... params) {
            try {
                String message = params[0];
                RDServiceInfo rdServiceInfo = getRDServiceInfo(rdService.getStatus());
                String rdServiceInfoString = XmlUtils.serialize(rdServiceInfo);
                Event capture;

                try {
                    PidData pidData = rdService.capture(message);
                    capture = new Event(EventType.INFORMATION, EventAction.CAPTURE, XmlUtils.serialize(pidData), rdServiceInfoString);
                } catch (RDServiceCaptureException exc) {
                    logger.error(exc.getMessage(), exc);
                    capture = new Event(EventType.ERROR, EventAction.CAPTURE, XmlUtils.serialize(exc.getPidData()), rdServiceInfoString);
                } catch (Throwable throwable) {
                    logger.error(throwable.getMessage(), throwable);
                    capture = new Event(EventType.ERROR, EventAction.CAPTURE, XmlUtils.serialize(new PidData(999)), rdServiceInfoString);
                }

                eventBus.post(capture);

            } catch (Exception e) {
                logger.error(e.getMessage(), e);
            }

            return null;
        }
    }

    /**
     * Kills this process outright, and System.exit follows in case the kill has not yet taken
     * effect.
     */
    private void exit() {
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }

    /**
     * Pressing OK cancels the dialog and then ends the process through exit().
     */
    private void showAlertDialog(String title, String message, Context context) {
        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);

        alertDialog.setTitle(title);
        alertDialog.setMessage(message);

        alertDialog.setIcon(R.drawable.app_icon);

        alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, int which) {
                dialog.cancel();
                exit();
            }
        });

        alertDialog.show();
    }

    @Override
    public void onCheckRootFinished(boolean isRooted) {
        if (isRooted) {
            exit();
        } else {
            RdServiceApplication.isRootCheckDone = true;
        }
    }

    /**
     * Resets the result to NORESULT, runs a first attestation and loops until success or device
     * removal. FAILED goes through back-off, RETRY waits a fixed 5000 ms and checks again, and any
     * other state is treated as success. A status report is posted after each round, and
     * keepAliveAfterSafetyNet is always called at the end.
     */
    private class SafetyNetCheckTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            safetyNetCheckResult = SafetyNetStatus.NORESULT;
            safetyNetService.localAttestPassed();

            snCurrentState = safetyNetService.getLocalAttestState();

            while (snCurrentState != ISafetyNetService.SafetyNetState.SUCCESS_STATE && isDeviceExist) {
                switch (snCurrentState) {
                    case FAILED_STATE:                  //BackOff Logic
                        safetyNetCheckResult = SafetyNetStatus.FAILED;
                        snCurrentState = backOffAlgorithmSafetyNetCheck(snCurrentState);

                        break;
                    case RETRY_STATE:                   //Retry Logic
                        safetyNetCheckResult = SafetyNetStatus.RETRY;
                        waitTimeForThread(DEFAULT_SN_RETRY_WAIT_TIME);
                        snCurrentState = retrySafetyNetCheck(snCurrentState);

                        break;
                    default:
                        snCurrentState = ISafetyNetService.SafetyNetState.SUCCESS_STATE;

                        break;
                }

                sendStatus();
            }

            keepAliveAfterSafetyNet(snCurrentState);

            return null;
        }
    }

    /**
     * Compares server time with local time and posts a SHOW_INFO event only when the server is
     * ahead by more than the configured difference. A local clock that runs ahead gives a negative
     * difference and posts nothing.
     */
    private class SyncTimeTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            try {
                Date now = new Date();
                Date timeServerNow = timeServer.getTime();

                if (timeServerNow.getTime() - now.getTime() > appSettings.getNtpTimeDifference()) {
                    String ticker = getResources().getString(R.string.service_sync_time_ticker);
                    String status = String.format(getResources().getString(R.string.service_sync_time_status), formatDate(timeServerNow));
                    eventBus.post(new Event(EventType.INFORMATION, EventAction.SHOW_INFO, ticker, status));
                }

                return null;
            } catch (Throwable t) {
                logger.error(t.getMessage(), t);
            }

            return null;
        }
    }

    public static final int MAX_BACKOFF_SLOT_TIMES = 9;                 // 9 backoff retries, up to 256 seconds
    public static final int DEFAULT_SN_RETRY_WAIT_TIME = 5000;          // 5000 milliseconds
    /**
     * Shared across threads. Written by the attestation task and keepAliveAfterSafetyNet, and read
     * through getSafetyNetCheckResult.
     */
    public static SafetyNetStatus safetyNetCheckResult = SafetyNetStatus.NORESULT;
    /**
     * Starts as START_STATE, which blocks keepAliveSafetyNet until the attestation task records
     * SUCCESS_STATE.
     */
    public static ISafetyNetService.SafetyNetState snCurrentState = ISafetyNetService.SafetyNetState.START_STATE;
}
