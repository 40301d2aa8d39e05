/*
 * Reports platform identity and the temp, private and public data folder paths as strings.
 */
package com.jalvarel.rdservice.services;

public interface IPlatformService {

    String getId();

    String getName();

    String getVersion();

    String getTempFolder();

    String getPrivateDataFolder();

    String getPublicDataFolder();
}
