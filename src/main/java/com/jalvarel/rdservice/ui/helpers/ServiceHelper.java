/*
 * Static helpers that gate, start, stop and detect an Android service. Permission checks apply
 * only to RDServiceService and use the permission list from ServiceConfig. startService either
 * launches the service in the foreground or asks for those permissions, and isServiceRunning lets
 * callers poll for the outcome.
 */
package com.jalvarel.rdservice.ui.helpers;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;

import com.jalvarel.rdservice.ServiceConfig;
import com.jalvarel.rdservice.misc.PermissionUtils;
import com.jalvarel.rdservice.ui.RDServiceService;

public final class ServiceHelper {
    private static final int PERMISSION_REQUEST = 1;

    /**
     * Walks the ContextWrapper chain through getBaseContext until it reaches an Activity; returns
     * null for a null context or when the chain ends at a non-wrapper context.
     */
    public static Activity getActivity(Context context) {
        if (context == null)
            return null;
        else if (context instanceof ContextWrapper) {
            if (context instanceof Activity)
                return (Activity) context;
            else
                return getActivity(((ContextWrapper) context).getBaseContext());
        }
        return null;
    }

    /**
     * True only when the class is RDServiceService and none of its permissions still need asking;
     * any other class yields false.
     */
    public static boolean checkPermissionGranted(@NonNull Context context, @NonNull Class serviceClass) {
        return (serviceClass.equals(RDServiceService.class) &&
                !PermissionUtils.shouldAskPermissions(context, ServiceConfig.getPermissions(context)));
    }

    public static void askPermissionRequest(@NonNull Context context, @NonNull Class serviceClass) {
        if (serviceClass.equals(RDServiceService.class)) {
            String[] permissions = ServiceConfig.getPermissions(context);
            try {
                // getActivity returns null when the context is not backed by an Activity; any
                // exception here surfaces as a RuntimeException with a fixed message.
                PermissionUtils.checkPermissions(getActivity(context), permissions, PERMISSION_REQUEST);
            } catch (Exception ex) {
                throw new RuntimeException("Permissions required are not obtained");
            }
        }
    }

    public static void checkServicePreconditions(Context context, Class serviceClass) {
        // Other service classes pass with no check.
        if (serviceClass.equals(RDServiceService.class)) {
            if (PermissionUtils.shouldAskPermissions(context, ServiceConfig.getPermissions(context)))
                throw new RuntimeException("Permissions required are not obtained");
        }
    }

    public static void startService(Context context, Class serviceClass) {
        // checkPermissionGranted is false for any class other than RDServiceService, so such
        // classes are not started here; the request below is made for RDServiceService's
        // permissions instead.
        if (checkPermissionGranted(context, serviceClass)) {
            Intent targetService = new Intent(context, serviceClass);
            ContextCompat.startForegroundService(context, targetService);
        } else {
            askPermissionRequest(context, RDServiceService.class);
        }

    }

    public static void stopService(Context context, Class serviceClass) {
        Intent targetService = new Intent(context, serviceClass);
        context.stopService(targetService);
    }

    public static boolean isServiceRunning(@NonNull Context context, @NonNull Class serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager != null) {
            // Integer.MAX_VALUE asks for every running service; matching is by fully qualified
            // class name.
            for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                if (service.service.getClassName().equals(serviceClass.getName())) {
                    return true;
                }
            }
        }
        return false;
    }
}
