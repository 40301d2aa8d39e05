/*
 * Checks how the injected settings object turns provisioned key/value strings into typed values.
 * Each test writes a provisioning file through AndroidHost.provision, calls refresh so the
 * settings reread it, and then reads the getters. Values that are out of range or cannot be parsed
 * must leave the defaults in place, while accepted ones are applied with their unit conversions.
 * The last test expects save to write a changed preference back to the file, so that a later
 * refresh keeps the change.
 */
package com.jalvarel.rdservice.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;

import com.jalvarel.rdservice.host.AndroidHost;
import com.jalvarel.rdservice.ioc.Injector;
import com.jalvarel.uidai.NBUidaiEnvironment;

import org.apache.log4j.Level;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import javax.inject.Inject;

/** The provisioning file's values, parsed and bounded as AppSettings applies them. */
@RunWith(RobolectricTestRunner.class)
public class AppSettingsTest {

    /**
     * Filled by Injector.inject in setUp and null until then, so every test depends on setUp
     * having run first.
     */
    @Inject
    private IAppSettings settings;

    @Before
    public void setUp() {
        // Runs before injection, so the settings object is created with the permissions already
        // granted.
        new AndroidHost().grantPermissions();
        Injector.inject(this);
    }

    @Test
    public void valuesOutOfBoundsOrUnreadableKeepTheDefaults() throws Exception {
        // Every value here is expected to be rejected: KeepAlive 0, a port above the TCP maximum
        // of 65535, threshold 1001, a non-numeric pin, an unknown level name, timeout 61 and
        // difference 0. No Environment key is given at all.
        AndroidHost.provision("KeepAlive", "0", "ProxyPort", "70000", "AntispoofingThreshold", "1001", "SpiAwakePin", "x",
                "LogLevel", "NOISY", "NtpTimeout", "61", "NtpTimeDifference", "0");
        settings.refresh();

        // KeepAlive is read in minutes and returned in milliseconds, so the default of 60 becomes
        // 60 * 60 * 1000 = 3,600,000.
        assertEquals(60 * 60 * 1000, settings.getKeepAliveSleep());
        assertEquals(8080, settings.getProxyPort());
        assertEquals(500, settings.getAntispoofingThreshold());
        assertEquals(-1, settings.getSpiAwakePin());
        assertEquals(Level.INFO, settings.getLogLevel());
        // NtpTimeout and NtpTimeDifference are given in seconds and returned in milliseconds, so
        // the defaults are 10 s and 300 s.
        assertEquals(10 * 1000, settings.getNtpTimeout());
        assertEquals(300 * 1000, settings.getNtpTimeDifference());
        // Without an Environment key the default is PRODUCTION.
        assertEquals(NBUidaiEnvironment.PRODUCTION, settings.getEnvironment());
    }

    @Test
    public void valuesInBoundsAreApplied() throws Exception {
        // Every key gets a value the settings accept, including the booleans and host names that
        // the first test leaves out.
        AndroidHost.provision("KeepAlive", "30", "ProxyPort", "3128", "AntispoofingThreshold", "900", "SpiAwakePin", "7",
                "LogLevel", "DEBUG", "NtpTimeout", "5", "NtpTimeDifference", "60", "UseProxy", "true", "ProxyHost", "proxy.local",
                "SpiEnabled", "true", "EnableAntispoofing", "true", "AcquireWakeLock", "true", "LogToFile", "true", "NtpHost", "ntp.local",
                "Environment", "Staging");
        settings.refresh();

        // 30 minutes becomes 30 * 60 * 1000 = 1,800,000 ms.
        assertEquals(30 * 60 * 1000, settings.getKeepAliveSleep());
        assertEquals(3128, settings.getProxyPort());
        assertEquals(900, settings.getAntispoofingThreshold());
        assertEquals(7, settings.getSpiAwakePin());
        assertEquals(Level.DEBUG, settings.getLogLevel());
        assertEquals(5 * 1000, settings.getNtpTimeout());
        assertEquals(60 * 1000, settings.getNtpTimeDifference());
        assertTrue(settings.getUseProxy() && settings.hasSpi() && settings.getEnableAntispoofing()
                && settings.getAcquireWakeLock() && settings.getLogToFile());
        assertEquals("proxy.local", settings.getProxyHost());
        assertEquals("ntp.local", settings.getNtpHost());
        assertEquals(NBUidaiEnvironment.STAGING, settings.getEnvironment());
    }

    @Test
    public void environmentNamesValuesAndEnumNamesAllParse() throws Exception {
        // "PP" is a short value and "PRODUCTION" is an enum constant name; both must map to the
        // enum, just as "Staging" does in the previous test.
        AndroidHost.provision("Environment", "PP");
        settings.refresh();
        assertEquals(NBUidaiEnvironment.PRE_PRODUCTION, settings.getEnvironment());

        AndroidHost.provision("Environment", "PRODUCTION");
        settings.refresh();
        assertEquals(NBUidaiEnvironment.PRODUCTION, settings.getEnvironment());
    }

    @Test
    public void aChangedThresholdIsSavedToTheFileAndOutlivesARefresh() throws Exception {
        AndroidHost.provision("AntispoofingThreshold", "900");
        settings.refresh();
        // Changes the stored preference directly, after refresh has loaded 900 from the file.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putInt("AntispoofingThreshold", 700).commit();

        // save writes the preferences back to the provisioning file; without it the refresh would
        // reload 900 from the file and the assert would fail.
        settings.save();
        settings.refresh();

        assertEquals(700, settings.getAntispoofingThreshold());
    }
}
