/*
 * Runs startup for an Activity: request the configured permissions, initialise the SafetyNet
 * service, then start RDServiceService and wait until it is running. The action passed to startup
 * runs once the service is confirmed running, when polling gives up, or after an error or
 * permission dialog is answered. The static success flag records a confirmed running service, so
 * later startups go straight to the action. The Activity must forward onRequestPermissionsResult
 * here for the sequence to continue after a permission prompt.
 */
package com.jalvarel.rdservice.ui.helpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.util.Log;
import android.widget.Toast;

import com.jalvarel.rdservice.R;
import com.jalvarel.rdservice.ServiceConfig;
import com.jalvarel.rdservice.ioc.Injector;
import com.jalvarel.rdservice.misc.PermissionUtils;
import com.jalvarel.rdservice.misc.StringUtils;
import com.jalvarel.rdservice.services.ISafetyNetService;
import com.jalvarel.rdservice.ui.RDServiceService;

import java.util.Timer;
import java.util.TimerTask;

import javax.inject.Inject;

public class StartupHelper {
    private static final String TAG = "StartActivity";
    private static final int PERMISSION_REQUEST = 1;
    /**
     * Static, so it is shared by every instance and stays set for the life of the process once the
     * service has been seen running.
     */
    private static boolean success;
    @Inject
    private ISafetyNetService safetyNetService;
    private Timer timer;

    public Activity activity = null;
    private Runnable action = null;

    public StartupHelper(Activity activity) {
        this.activity = activity;
        Injector.inject(this);
    }

    public boolean isSuccess() {
        return success;
    }

    /**
     * The action is stored because later steps run it from dialogs, permission callbacks or the
     * polling timer.
     */
    public void startup(Runnable action) {
        this.action = action;
        if (success)
            action.run();
        else {
            String[] permissions = ServiceConfig.getPermissions(activity);
            // When checkPermissions returns false the sequence pauses here and resumes in
            // onRequestPermissionsResult with the same request code.
            if (PermissionUtils.checkPermissions(activity, permissions, PERMISSION_REQUEST))
                permissionsCheckPassed();
        }
    }

    /**
     * Both buttons dismiss and then run the stored action, so startup proceeds either way; Yes
     * first opens the app settings screen so the user can grant the permissions there.
     */
    public  void    AlertForStoragePermission(AlertDialog.Builder builder, boolean finishApp)
    {

        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ActivityHelper.startAppSettingsConfigActivity(activity.getApplicationContext());
                dialog.dismiss();
                action.run();
            }
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                action.run();
            }
        });
        AlertDialog alert = builder.create();

        alert.show();
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == PERMISSION_REQUEST) {
            boolean doExit = false;
            boolean askAgain = true;
            // permissions and grantResults are parallel arrays. Example: two permissions, first
            // granted, second denied with no rationale while shouldAskPermission holds: doExit
            // becomes true and askAgain false, so the settings dialog appears; had a rationale
            // been available, the permissions would be requested again.
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    doExit = true;
                    if ((PermissionUtils.shouldAskPermission()) &&
                        !activity.shouldShowRequestPermissionRationale(permissions[i])) {
                        Toast.makeText(activity, "Read and write file permissions required.", Toast.LENGTH_SHORT).show();
                        askAgain = false;
                    }
                }
            }
            if (!doExit)
                permissionsCheckPassed();
            else if (askAgain == false){
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle(activity.getString(R.string.permissions_required_title));

                builder.setMessage(activity.getString(R.string.permissions_required_read_write));
                AlertForStoragePermission(builder, !askAgain);
            }
            else {
                    ServiceHelper.askPermissionRequest(activity, RDServiceService.class);
            }
        }
    }

    private void permissionsCheckPassed() {

            // An init failure is reported only through its message; an exception with a null or
            // empty message counts as success and the service is started.
            String errorMessage = null;
            try {
                safetyNetService.init();
            } catch (Exception ex) {
                errorMessage = ex.getMessage();
            }

            if (!StringUtils.isNullOrEmpty(errorMessage)) {
                // On a SafetyNet error the service is not started; the action still runs once the
                // dialog is acknowledged.
                UiHelper.showInfoDialog(activity, activity.getString(R.string.safetynet_validation_title), errorMessage, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        action.run();
                    }
                });
            } else {
                startServiceIfNotRunning();
            }
    }

    private void startServiceIfNotRunning() {

                if (ServiceHelper.checkPermissionGranted(activity,RDServiceService.class)) {
                    if (ServiceHelper.isServiceRunning(activity, RDServiceService.class)) {
                        success = true;
                        action.run();
                    } else {
                    ServiceHelper.startService(activity, RDServiceService.class);

                    // Poll until the service is up, giving up after 150 checks
                    timer= new Timer();
                    // First check after 1000 ms, then every 100 ms. repetitions is
                    // post-decremented, so checks run while it counts 150 down to 1 and the tick
                    // that sees 0 gives up: at most about 1 s + 150 × 100 ms = 16 s. The task runs
                    // on the Timer's background thread, so action runs off the main thread.
                    timer.scheduleAtFixedRate(new TimerTask() {
                        private int repetitions = 150;

                        @Override
                        public void run() {
                            try {
                                if (repetitions-- <= 0) {
                                    timer.cancel();
                                    // Giving up runs the action without setting success, so a
                                    // later startup tries again.
                                    action.run();
                                } else {
                                    if (ServiceHelper.isServiceRunning(activity, RDServiceService.class)) {
                                        timer.cancel();
                                        success = true;
                                        action.run();
                                    }
                                }
                            } catch (Throwable ex) {
                                // Logging instead of rethrowing keeps the Timer thread alive, so
                                // polling continues.
                                Log.e(TAG, ex.getMessage(), ex);
                            }
                        }
                    }, 1000, 100);
                }


                }
                else {
                    // Permissions are missing: request them again, continuing through
                    // onRequestPermissionsResult.
                    String[] permissions = ServiceConfig.getPermissions(activity);
                    PermissionUtils.checkPermissions(activity, permissions, PERMISSION_REQUEST);
                }
        }
}
