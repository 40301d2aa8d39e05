/*
 * Creates folders, checks the external storage mount state and resolves the public "NEXT
 * Biometrics" folder. getPublicFolder combines the permission check from PermissionUtils with the
 * mount checks.
 */
package com.jalvarel.rdservice.misc;

import android.Manifest;
import android.content.Context;
import android.os.Build;
import android.os.Environment;

import java.io.File;

public final class FileUtils {

    public static void createFolder(String folder) {
        createFolder(new File(folder));
    }

    /**
     * Does nothing when the path already exists; mkdirs also creates any missing parents.
     */
    public static void createFolder(File folder) {
        if (!folder.exists())
            folder.mkdirs();
    }

    /**
     * True when storage is mounted read-only or read-write, which makes it equal to
     * isExternalStorageReadable.
     */
    public static boolean hasPublicFolder(Context context) {
        return isExternalStorageWritable() || isExternalStorageReadable();
    }

    /**
     * Returns null unless both storage permissions are granted and storage is mounted writable.
     * Below Android 6 PermissionUtils reports the permissions as granted. Any exception is
     * rethrown unchecked.
     */
    public static String getPublicFolder(Context context) {
        try {
            String[] basePermission = {
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE};


            if (!PermissionUtils.shouldAskPermissions(context, basePermission)) {
                // Permissions are granted; also require the external storage to be mounted
                // both readable and writable.
                if (isExternalStorageWritable() && isExternalStorageReadable()) {
                    // Checking this for if device is R or above otherwise normal or lower device.
                    File file =
                            (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) ?
                                    new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), "NEXT Biometrics") :
                                    new File(Environment.getExternalStorageDirectory(), "NEXT Biometrics");
                    // Created here so callers always receive a path to an existing directory.
                    FileUtils.createFolder(file);
                    return file.getAbsolutePath();

                }
            }
            return null;
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    private static boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state);
    }

    private static boolean isExternalStorageReadable() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state) ||
                Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
    }
}
