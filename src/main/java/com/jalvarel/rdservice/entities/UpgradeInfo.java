package com.jalvarel.rdservice.entities;

/**
 * JSON details of a service upgrade event raised by the native library.
 */
public class UpgradeInfo {

    private String upgradeVersion;
    private String downloadUrl;

    public String getUpgradeVersion() {
        return upgradeVersion;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }
}
