/*
 * Main screen of the RD service. It shows service and device status and drives the service from
 * the options menu. Requests go out as events on the default EventBus, and STATUS replies come
 * back as XML, which onEvent deserializes, adjusts by the SafetyNet result and writes into the
 * text views. A timer started in onCreate asks for status every 20 seconds until onDestroy cancels
 * it. An UPGRADE event leads to the Play Store and the in-app immediate update flow. A static
 * flag, also saved in the instance state, lets onCreate and onResume resume checking that update
 * until the install listener reports INSTALLED.
 */
package com.jalvarel.rdservice.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.play.core.tasks.OnCompleteListener;
import com.google.android.play.core.tasks.OnSuccessListener;
import com.google.android.play.core.tasks.Task;
import com.jalvarel.rdservice.R;
import com.jalvarel.rdservice.ServiceConfig;
import com.jalvarel.rdservice.ioc.Injector;
import com.jalvarel.rdservice.logs.Log4jHelper;
import com.jalvarel.rdservice.misc.StringUtils;
import com.jalvarel.rdservice.misc.XmlUtils;
import com.jalvarel.rdservice.settings.IAppSettings;
import com.jalvarel.rdservice.ui.entities.Event;
import com.jalvarel.rdservice.ui.entities.EventAction;
import com.jalvarel.rdservice.ui.entities.EventType;
import com.jalvarel.rdservice.ui.entities.ServiceStatus;
import com.jalvarel.rdservice.ui.helpers.ActivityHelper;
import com.jalvarel.rdservice.ui.helpers.ServiceHelper;
import com.jalvarel.rdservice.ui.helpers.UiHelper;
import com.jalvarel.uidai.NBUidaiEnvironment;

import java.util.Timer;
import java.util.TimerTask;

import javax.inject.Inject;

import org.apache.log4j.Logger;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MainActivity extends Activity {

    private Logger logger = Log4jHelper.getLogger(MainActivity.class);

    private EventBus eventBus;
    /**
     * These status fields are static, so the last shown values outlive the activity instance.
     * safetyNetStatusUpdate and onEvent overwrite them before each display.
     */
    private static String serviceStatus = "NOT READY";
    private static String deviceStatus = "Not Ready";
    private Timer requestAliveTimer;

    private static final String UPGRADE_STATE = "rdmsUpgradeState";
    /**
     * Set to true when the user accepts an upgrade dialog, and back to false only when the install
     * listener sees INSTALLED. While true, each create and resume starts a new update check.
     */
    private static boolean RDMS_UpgradeEvent_inProgress = false;
    private AppUpdateManager NBupdateManager;
    /**
     * Request code for the update flow, matched in onActivityResult.
     */
    private final int NB_APP_UPDATE = 11;

    /**
     * Filled by Injector.inject in onCreate, and null before that call.
     */
    @Inject
    private IAppSettings appSettings;

    /**
     * Holds the last status that deserialized successfully, or null before any.
     * onCreateOptionsMenu reads it to decide which items to show.
     */
    private ServiceStatus lastStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Injection and bus registration come before startRequestAlive. The timer's first run has
        // no delay, so replies to its request need a registered subscriber and a set appSettings.
        Injector.inject(this);
        eventBus = EventBus.getDefault();
        eventBus.register(this);

        UiHelper.setText(this, R.id.text_view_dp_id, "NEXTBIO.NXT");
        UiHelper.setText(this, R.id.text_view_rds_id, "NEXTBIOL0.AND.001");
        UiHelper.setText(this, R.id.text_view_rds_ver, "1.0.5");
        UiHelper.setExpandable(this, R.id.text_view_events);

        showStartupWarning();
        startRequestAlive();
        // The static flag already survives recreation within the same process. The bundle value
        // restores it after the process has been recreated.
        if (savedInstanceState != null){
            RDMS_UpgradeEvent_inProgress = savedInstanceState.getBoolean(UPGRADE_STATE);
        }
        if(RDMS_UpgradeEvent_inProgress){
            // check job status
            NBcheckUpdateAvailability(getApplicationContext());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On a fresh start this request follows the one from the timer's immediate first run. If
        // an upgrade is pending, the check below replaces the manager that onCreate's check just
        // created.
        refresh();
        if(RDMS_UpgradeEvent_inProgress)
        {
            //  check job status
            NBcheckUpdateAvailability(getApplicationContext());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The timer is cancelled first so no further refresh posts to the bus after this point.
        stopRequestAlive();

        if(eventBus != null)
            eventBus.unregister(this);

        if (NBupdateManager != null)
            NBupdateManager.unregisterListener(installStateUpdatedListener);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);

        MenuItem serviceMenuItem = menu.findItem(R.id.menu_action_service);
        // A single menu item serves for both actions: it restarts the service if it is running and
        // starts it if not.
        serviceMenuItem.setTitle(ServiceHelper.isServiceRunning(this, RDServiceService.class) ? R.string.menu_restart_service : R.string.menu_start_service);

        // Register and rotate-keys stay hidden until a status reports a device. onEvent calls
        // invalidateOptionsMenu after each STATUS event, so this check is re-run.
        if(lastStatus == null || !lastStatus.isHasDevice())  {
            menu.findItem(R.id.menu_action_register).setVisible(false);
            menu.findItem(R.id.menu_action_rotate_keys).setVisible(false);
        }
        
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Unknown item ids fall through, and the method still reports the item as handled.
        switch(item.getItemId()) {
            case R.id.menu_action_register:
                reregister();
                break;
            case R.id.menu_action_rotate_keys:
                rotateKeys();
                break;
            case R.id.menu_action_refresh:
                refresh();
                keepAlive();
                break;
            case R.id.menu_action_about:
                ActivityHelper.startActivity(this, AboutActivity.class);
                break;
            case R.id.menu_action_settings:
                ActivityHelper.startActivity(this, SettingsActivity.class);
                break;
            case R.id.menu_action_service:
                // With permission, a running service is stopped and then started again, the
                // running label is updated, and logging is re-initialized from the current
                // settings. Without permission, permission is requested. Both paths then ask for
                // status.
                boolean permissionGranted = ServiceHelper.checkPermissionGranted(this, RDServiceService.class);
                if (permissionGranted) {
                    if (ServiceHelper.isServiceRunning(this, RDServiceService.class)) {
                        ServiceHelper.stopService(this, RDServiceService.class);
                    }

                    ServiceHelper.startService(this, RDServiceService.class);
                    checkServiceRunning();
                    Log4jHelper.initialize(this, appSettings.getLogLevel(), appSettings.getLogToFile(), true);
                }
                else {
                    ServiceHelper.askPermissionRequest(this, RDServiceService.class);
                }
                refresh();
                break;
        }
        return true;
    }

    @Subscribe
    public void onEvent(Event event) {
        if (event.getAction() == EventAction.STATUS) {
            ServiceStatus status;
            try {
                // lastStatus is assigned only when deserialization succeeds. Any exception here,
                // including a null status field, is logged and leaves the views as they were. The
                // menu is still invalidated afterwards.
                lastStatus = status = XmlUtils.deserialize(ServiceStatus.class, event.getMessage());
                serviceStatus = status.getServiceStatus();
                deviceStatus = status.getDeviceStatus();
                // During a firmware update, the SafetyNet override is skipped and the device shows
                // "Not Ready". Otherwise the "NA" check runs after the override and wins for the
                // device text. For example, FAILED with model "NA" and no device gives "NOT READY"
                // and "Device is not connected".
                if(status.getServiceStatus().equalsIgnoreCase("FW UPDATE IN PROGRESS")){
                    deviceStatus="Not Ready";
                    logger.info(String.format("Firmware update is in-progress. Please wait..."));
                }
                else{
                    safetyNetStatusUpdate();
                    if(status.getDeviceModel().equalsIgnoreCase("NA") && !RDServiceService.isDeviceExist){ // no device
                        deviceStatus = "Device is not connected";
                    }
                }
                
                UiHelper.setText(this, R.id.text_view_service_status, serviceStatus);

                NBUidaiEnvironment environment = appSettings.getEnvironment();
                String[] environmentNames = getResources().getStringArray(R.array.environments_values);
                // The environment's value is used as an index into environments_values, so it must
                // fall within that array.
                UiHelper.setText(this, R.id.text_view_service_environment, environmentNames[environment.getValue()]);

                UiHelper.setText(this, R.id.text_view_device_status, deviceStatus);
                UiHelper.setText(this, R.id.text_view_device_model, status.getDeviceModel());
                UiHelper.setText(this, R.id.text_view_device_code, status.getDeviceCode());
                UiHelper.setText(this, R.id.text_view_device_serial_number, status.getDeviceSerialNumber());


                // Events are joined with newlines and a leading newline is added. An empty array
                // clears the text to "".
                String messages = status.getEvents().length > 0
                        ? "\n" + StringUtils.join("\n", status.getEvents())
                        : "";

                UiHelper.setText(this, R.id.text_view_events, messages, true, false);
            } catch (Exception e) {
                logger.error(e);
            }
            invalidateOptionsMenu();
        }
        else if (event.getAction() == EventAction.SHOW_INFO) {
            UiHelper.showInfoDialog(this, event.getMessage(), event.getAdditionalMessage());
        }
        else if(event.getAction() == EventAction.UPGRADE) {
            logger.info(String.format("MainActivity upgrade event rxd=%s", event.getAdditionalMessage()));
            UiHelper.showInfoDialog(MainActivity.this, event.getMessage(), event.getAdditionalMessage(), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ActivityHelper.startGooglePlayActivity(MainActivity.this);
                    // The flag is set when the user taps the dialog, so later resumes keep
                    // checking for the update.
                    RDMS_UpgradeEvent_inProgress = true;
                    NBcheckUpdateAvailability(MainActivity.this.getApplicationContext());
                }
            });
        }
        else if (event.getAction() == EventAction.UNINSTALL)
        {
            UiHelper.showInfoDialog(MainActivity.this, event.getMessage(), event.getAdditionalMessage(), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    ActivityHelper.startAppSettingsConfigActivity(getApplicationContext());
                }
            });
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The flag is stored here so that onCreate can read it back from the bundle.
        outState.putBoolean(UPGRADE_STATE, RDMS_UpgradeEvent_inProgress);
        super.onSaveInstanceState(outState);
    }

    /**
     * Gets the update info from a new manager. The complete listener only logs the outcome. The
     * success listener starts the immediate flow, which reports back through onActivityResult with
     * NB_APP_UPDATE.
     */
    private void NBcheckUpdateAvailability(final Context context) {
        logger.info("NBcheckUpdateAvailability: started");
        // A new manager replaces the field on each call, after the install listener leaves the
        // one it replaces. The listener is registered on the new one, and the INSTALLED branch
        // unregisters from that same manager.
        if (NBupdateManager != null)
            NBupdateManager.unregisterListener(installStateUpdatedListener);
        NBupdateManager = AppUpdateManagerFactory.create(context);

        Task<AppUpdateInfo> appUpdateInfoTask = NBupdateManager.getAppUpdateInfo();

        appUpdateInfoTask.addOnCompleteListener(new OnCompleteListener<AppUpdateInfo>() {
            @Override
            public void onComplete(Task<AppUpdateInfo> task) {
                if (task.isSuccessful())
                {
                    AppUpdateInfo appUpdateInfo = task.getResult();
                    logger.info(String.format("Complete listner=%d", appUpdateInfo.availableVersionCode()));
                }
                else
                {
                    logger.info("Not successfull");
                    logger.info(String.format("exception=%s", task.getException().toString()));
                }
            }
        });

        appUpdateInfoTask.addOnSuccessListener(new OnSuccessListener<AppUpdateInfo>() {
            @Override
            public void onSuccess(AppUpdateInfo appUpdateInfo) {

                logger.info(String.format(" availableVersioncode=%d",
                        appUpdateInfo.availableVersionCode()));

                // && binds tighter than ||. An update already in progress is therefore resumed
                // whether or not IMMEDIATE is allowed.
                if ((appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE)
                        && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)
                        || appUpdateInfo.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
                    /*
                     If an in-app update is already running, resume the update.
                     */
                    logger.info("Update is available and trying to updated immediately");
                    NBupdateManager.registerListener(installStateUpdatedListener);
                    try {
                        // If sending the intent fails, the error is only printed. The flag stays
                        // true, so the next resume tries again.
                        NBupdateManager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.IMMEDIATE, MainActivity.this, NB_APP_UPDATE);
                    } catch (IntentSender.SendIntentException e) {
                        e.printStackTrace();
                    }

                } else {
                    logger.info("Update is not available");
                }

            }
        });
    }
    /**
     * Only INSTALLED changes any state. DOWNLOADED and other statuses are just logged.
     */
    private InstallStateUpdatedListener installStateUpdatedListener = new InstallStateUpdatedListener()
    {
        @Override
        public void onStateUpdate(InstallState state)
        {
            if (state.installStatus() ==  InstallStatus.DOWNLOADED) {
                logger.info("InstallStateUpdatedListener: downloaded");
            }
            else if (state.installStatus() ==    InstallStatus.INSTALLED)
            {
                logger.info("InstallStateUpdatedListener: installed");
                // Clearing the flag stops onCreate and onResume from starting new checks.
                RDMS_UpgradeEvent_inProgress=false;
                if (NBupdateManager != null) {
                    NBupdateManager.unregisterListener(installStateUpdatedListener);
                }

            }
            else
            {
                logger.info(String.format("InstallStateUpdatedListener: state: %d", state.installStatus()));
            }
        }
    };
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == NB_APP_UPDATE) {
            // A failed or cancelled flow is only logged. RDMS_UpgradeEvent_inProgress is left as
            // it was, so a pending upgrade is checked again on the next resume.
            if (resultCode != RESULT_OK) {
                logger.info("onActivityResult: app download failed");
            }
        }
    }
    
    /**
     * refresh calls this, so it also runs on every timer tick. A stopped service is then started
     * again, and without permission the request is repeated. The running state is read after the
     * start attempt.
     */
    private void checkServiceRunning() {
        boolean permissionGranted = ServiceHelper.checkPermissionGranted(this, RDServiceService.class);
        if (permissionGranted) {
            if (!ServiceHelper.isServiceRunning(this, RDServiceService.class)) {
                ServiceHelper.startService(this, RDServiceService.class);
            }

            boolean isRunning = ServiceHelper.isServiceRunning(this, RDServiceService.class);
            UiHelper.setText(this, R.id.text_view_service_running, isRunning ? getResources().getString(R.string.running) : getResources().getString(R.string.not_running));
        }
        else {
            ServiceHelper.askPermissionRequest(this, RDServiceService.class);
        }
    }
    
    /**
     * Only NORESULT, FAILED and RETRY overwrite the statuses. PASSED and any other result keep the
     * values taken from the status message.
     */
    private void safetyNetStatusUpdate() {
        if(RDServiceService.getSafetyNetCheckResult() == SafetyNetStatus.NORESULT) {
            serviceStatus = "NOT READY";
            deviceStatus = "Not Ready";
        }
        else if(RDServiceService.getSafetyNetCheckResult() == SafetyNetStatus.FAILED) {
            serviceStatus = "NOT READY";
            deviceStatus = "SafetyNet Check Failed. Retrying...";
        }
        else if(RDServiceService.getSafetyNetCheckResult() == SafetyNetStatus.RETRY) {
            serviceStatus = "NOT READY";
            deviceStatus = "Network Issue Occurred. Retrying...";
        }
    }

    private void startRequestAlive() {
        requestAliveTimer = new Timer();
        // The task runs on the Timer's own thread, first with no delay and then every 20000 ms.
        // Catching Throwable keeps one failed refresh from ending the timer, since an uncaught
        // exception ends a java.util.Timer.
        requestAliveTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                try {
                    refresh();
                } catch (Throwable t) {
                    logger.error(t.getMessage(), t);
                }
            }
        }, 0, 20 * 1000);
    }

    private void stopRequestAlive() {
        // A cancelled Timer cannot be rescheduled. Only onCreate creates a new one.
        if(requestAliveTimer != null)
            requestAliveTimer.cancel();
    }

    /**
     * Re-registration, key rotation and keep-alive requests are posted only after SafetyNet has
     * PASSED. Otherwise they are dropped without notice.
     */
    private void reregister() {
        if(RDServiceService.getSafetyNetCheckResult() == SafetyNetStatus.PASSED)
            eventBus.post(new Event(EventType.INFORMATION, EventAction.REQUEST_RE_REGISTER));
    }

    private void rotateKeys() {
        if(RDServiceService.getSafetyNetCheckResult() == SafetyNetStatus.PASSED)
            eventBus.post(new Event(EventType.INFORMATION, EventAction.REQUEST_ROTATE_KEYS));
    }

    /**
     * Posts a status request, whose reply arrives later through onEvent, and then checks the
     * service.
     */
    private void refresh() {
        eventBus.post(new Event(EventType.INFORMATION, EventAction.REQUEST_STATUS));
        checkServiceRunning();
    }

    private void keepAlive() {
        if(RDServiceService.getSafetyNetCheckResult() == SafetyNetStatus.PASSED)
            eventBus.post(new Event(EventType.INFORMATION, EventAction.REQUEST_KEEP_ALIVE));
    }

    private void showStartupWarning() {
        // The notice appears only when both the expiration date and the startup warning are
        // non-empty. For example, warning "W", date "D" and not expired give "W\r\n\r\nThis
        // version will expire on D.".
        if (!StringUtils.isNullOrEmpty(ServiceConfig.getExpirationDate()) && !StringUtils.isNullOrEmpty(ServiceConfig.getStartupWarning())) {

            String warningMessage = ServiceConfig.getStartupWarning();
            String expirationMessage = ServiceConfig.isExpired() ? "This version has expired on " + ServiceConfig.getExpirationDate() + " and is no more functional." : "This version will expire on " + ServiceConfig.getExpirationDate() + ".";

            if (!StringUtils.isNullOrEmpty(warningMessage) && !StringUtils.isNullOrEmpty(warningMessage))
                warningMessage += "\r\n\r\n" + expirationMessage;
            else if (StringUtils.isNullOrEmpty(warningMessage))
                warningMessage = expirationMessage;

            // Puts the expiration text into the events view. A later STATUS event writes to the
            // same view.
            if (!StringUtils.isNullOrEmpty(expirationMessage))
                UiHelper.setText(this, R.id.text_view_events, "\n" + expirationMessage);

            UiHelper.showInfoDialog(this, "NOTICE", warningMessage);
        }
    }

    /**
     * Builds a dialog on the given context with a single OK button that cancels it.
     */
    private void showAlertDialog(String title, String message, Context applicationContext) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(applicationContext);

        alertDialog.setTitle(title);

        alertDialog.setMessage(message);

        alertDialog.setIcon(R.drawable.app_icon);

        alertDialog.setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

        alertDialog.show();

    }
}
