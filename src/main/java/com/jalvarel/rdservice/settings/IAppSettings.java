/*
 * Declares the configuration the RD service reads: the UIDAI environment, key directories, proxy
 * and certificate options, Bluetooth and SPI device details, NTP, license bytes, logging,
 * antispoofing and keep-alive values. Callers read each value through a getter. The interface also
 * declares save and refresh, and what they do depends on the implementing class.
 */
package com.jalvarel.rdservice.settings;

import com.jalvarel.uidai.NBUidaiEnvironment;

import java.net.Proxy;

import org.apache.log4j.Level;

public interface IAppSettings {

    boolean getAcquireWakeLock();

    NBUidaiEnvironment getEnvironment();

    String getPrivateKeyDirectory();

    String getPublicKeyDirectory();

    boolean getUseProxy();

    Proxy.Type getProxyType();

    String getProxyHost();

    int getProxyPort();

    String getProxyUserName();

    String getProxyPassword();

    boolean getVerifyCertificates();

    boolean getBluetoothEnabled();

    String getBluetoothDeviceName();

    String getBluetoothDeviceAddress();

    boolean hasSpi();

    String getNtpHost();

    int getNtpTimeout();

    int getNtpTimeDifference();

    byte[] getLicense();

    Level getLogLevel();

    boolean getLogToFile();

    boolean getEnableAntispoofing();

    int getAntispoofingThreshold();
    
    boolean getEnableAntilatent();
    
    int getKeepAliveSleep();


    String getSpiName();

    int getSpiFlags();

    int getSpiChipSelectPin();

    int getSpiResetPin();

    int getSpiAwakePin();

    void save();

    void refresh();
}
