/*
 * Answers IPlatformService queries about the device and its storage folders. It reads each value
 * from the injected Application or from Android system properties when asked, and caches nothing.
 */
package com.jalvarel.rdservice.services;

import android.app.Application;
import android.os.Build;
import android.provider.Settings;

import com.jalvarel.rdservice.misc.FileUtils;

import javax.inject.Inject;

public class PlatformService implements IPlatformService {

    private Application application;

    @Inject
    public PlatformService(Application application) {
        this.application = application;
    }

    @Override
    public String getId() {
        return Settings.Secure.getString(application.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    @Override
    public String getName() {
        return "Android";
    }

    @Override
    public String getVersion() {
        return Build.VERSION.RELEASE;
    }

    @Override
    public String getTempFolder() {
        // The cache folder's files may be deleted by the system when storage runs low, so it only
        // suits temporary data.
        return application.getCacheDir().getAbsolutePath();
    }

    @Override
    public String getPrivateDataFolder() {
        // This is the app's internal files folder, which only this app can read and which is
        // removed on uninstall.
        return application.getFilesDir().getAbsolutePath();
    }

    @Override
    public String getPublicDataFolder() {
        return FileUtils.getPublicFolder(application);
    }
}
