/*
 * Checks and requests Android runtime permissions, which exist only from Android 6 (API 23, M) on.
 */
package com.jalvarel.rdservice.misc;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;

import java.util.LinkedList;
import java.util.List;

public final class PermissionUtils {

    public static boolean shouldAskPermission() {
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M);
    }

    public static boolean shouldAskPermission(Context context, String permission) {
        // Below M this is always false, so every permission counts as granted.
        return (shouldAskPermission() && ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Returns true at the first ungranted permission; an empty array gives false.
     */
    public static boolean shouldAskPermissions(Context context, String[] permissions) {
        for (String permission : permissions) {
            if (shouldAskPermission(context, permission)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true when nothing needs asking. Otherwise it requests only the ungranted permissions
     * and returns false. The user's answer then arrives through the Activity's permission callback
     * with this requestCode.
     */
    public static boolean checkPermissions(Activity context, String[] permissions, int requestCode) {
        if (!shouldAskPermission()) {
            return true;
        }

        List<String> permissionsToAsk = new LinkedList<>();

        for (String permission : permissions) {

            if (shouldAskPermission(context, permission)) {
                permissionsToAsk.add(permission);
            }
        }

        if (permissionsToAsk.size() == 0) {
            return true;
        }

        ActivityCompat.requestPermissions(context,
                permissionsToAsk.toArray(new String[permissionsToAsk.size()]),
                requestCode);

        return false;
    }
}
