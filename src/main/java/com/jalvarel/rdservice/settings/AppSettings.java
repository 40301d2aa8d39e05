/*
 * Loads an XML settings file from the public data folder into a Settings object, copies the
 * recognised entries into the default SharedPreferences, and serves typed getters that read either
 * those preferences or the raw settings list. The constructor calls refresh, which re-reads the
 * file and reapplies it. A file that cannot be loaded is deleted and replaced by an empty
 * Settings. save copies the current preference values back into the entries already in the list
 * and writes the XML out, through MediaStore on Android R and later or straight to the file path
 * otherwise. The settings list, settingsPath and preferences are shared by every method and are
 * all set before any getter can run.
 */
package com.jalvarel.rdservice.settings;

import android.app.Application;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.widget.Toast;

import com.jalvarel.rdservice.R;
import com.jalvarel.rdservice.ServiceConfig;
import com.jalvarel.rdservice.logs.Log4jHelper;
import com.jalvarel.rdservice.misc.Encryption;
import com.jalvarel.rdservice.misc.IntUtils;
import com.jalvarel.rdservice.misc.XmlUtils;
import com.jalvarel.rdservice.services.IPlatformService;
import com.jalvarel.rdservice.settings.entities.Settings;
import com.jalvarel.uidai.NBUidaiEnvironment;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Proxy;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import javax.inject.Inject;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class AppSettings implements IAppSettings {

    /**
     * Used only by load, to log a read or parse failure before it returns null.
     */
    private Logger logger = Log4jHelper.getLogger(AppSettings.class);

    private Application application;
    private IPlatformService platformService;
    private SharedPreferences preferences;
    /**
     * Parsed copy of the settings file. Its key/value list is what getSettingString reads and what
     * save overwrites before serialising. It is replaced on every refresh, so references held
     * elsewhere go stale.
     */
    private Settings settings;
    /**
     * Path string of the settings file, rebuilt by each refresh. save writes to it on devices
     * older than Android R.
     */
    private String settingsPath;
    /**
     * Application context, not an Activity. It supplies the content resolver for MediaStore access
     * and the context for Toast messages.
     */
    private Context context;

    /**
     * preferences must be assigned before refresh runs, because applySettings writes into it.
     * Calling refresh last means the getters already see the file's values on first use.
     */
    @Inject
    public AppSettings(Application application, IPlatformService platformService) {
        this.application = application;
        this.platformService = platformService;
        this.context = application.getApplicationContext();

        preferences = PreferenceManager.getDefaultSharedPreferences(application.getApplicationContext());

        refresh();
    }

    /**
     * Copies only the keys it recognises into one editor. Unknown keys are ignored. A value that
     * fails to parse or falls outside its resource bounds is dropped, so the earlier preference
     * survives. Log level, NTP and wake-lock keys are never copied, because their getters read the
     * settings list directly.
     */
    private void applySettings(SharedPreferences preferences, Settings settings) {
        SharedPreferences.Editor preferencesEditor = preferences.edit();

        for (Settings.Setting setting : settings.getSettings()) {
            // parseEnvironment accepts three spellings, and environmentToString turns the result
            // into the canonical stored value. An unrecognised value throws, the exception is
            // swallowed, and the preference keeps its previous value.
            if (getResourceString(R.string.environment_key).equals(setting.getKey())) {
                try {
                    preferencesEditor.putString(getResourceString(R.string.environment_key), environmentToString(parseEnvironment(setting.getValue())));
                } catch (RuntimeException ignore) {
                }
            } else if (getResourceString(R.string.keep_alive_key).equals(setting.getKey())) {
                try {
                    int keepAlive = IntUtils.parse(setting.getValue());
                    // Both bounds are inclusive. A value equal to keep_alive_min or keep_alive_max
                    // is stored, while one below the minimum or above the maximum is skipped
                    // silently.
                    if (keepAlive >= IntUtils.parse(getResourceString(R.string.keep_alive_min)) && keepAlive <= IntUtils.parse(getResourceString(R.string.keep_alive_max))) {
                        preferencesEditor.putInt(getResourceString(R.string.keep_alive_key), keepAlive);
                    }
                } catch (NumberFormatException ignore) {
                }
            } else if (getResourceString(R.string.use_proxy_key).equals(setting.getKey())) {
                // Boolean.parseBoolean returns true only for "true" in any letter case. A
                // misspelled value therefore switches the flag off instead of leaving it
                // unchanged, and the same holds for the other boolean keys.
                preferencesEditor.putBoolean(getResourceString(R.string.use_proxy_key), Boolean.parseBoolean(setting.getValue()));
            } else if (getResourceString(R.string.proxy_host_key).equals(setting.getKey())) {
                preferencesEditor.putString(getResourceString(R.string.proxy_host_key), setting.getValue());
            } else if (getResourceString(R.string.proxy_port_key).equals(setting.getKey())) {
                try {
                    int proxyPort = IntUtils.parse(setting.getValue());
                    // Inclusive range check against the proxy port resources, handled the same way
                    // as keep-alive.
                    if (proxyPort >= IntUtils.parse(getResourceString(R.string.proxy_port_min)) && proxyPort <= IntUtils.parse(getResourceString(R.string.proxy_port_max))) {
                        preferencesEditor.putInt(getResourceString(R.string.proxy_port_key), proxyPort);
                    }
                } catch (NumberFormatException ignore) {
                }
            } else if (getResourceString(R.string.proxy_user_name_key).equals(setting.getKey())) {
                preferencesEditor.putString(getResourceString(R.string.proxy_user_name_key), setting.getValue());
            } else if (getResourceString(R.string.proxy_user_password_key).equals(setting.getKey())) {
                preferencesEditor.putString(getResourceString(R.string.proxy_user_password_key), setting.getValue());
            } else if (getResourceString(R.string.spi_enabled_key).equals(setting.getKey())) {
                preferencesEditor.putBoolean(getResourceString(R.string.spi_enabled_key), Boolean.parseBoolean(setting.getValue()));
            } else if (getResourceString(R.string.spi_name_key).equals(setting.getKey())) {
                preferencesEditor.putString(getResourceString(R.string.spi_name_key), setting.getValue());
            } else if (getResourceString(R.string.spi_awake_pin_key).equals(setting.getKey())) {
                try {
                    // The SPI pin and flag values are checked only for parsing, with no range
                    // limits, so any integer the parser accepts, negative ones included, is
                    // stored.
                    preferencesEditor.putInt(getResourceString(R.string.spi_awake_pin_key), IntUtils.parse(setting.getValue()));
                } catch (NumberFormatException ignore) {
                }
            } else if (getResourceString(R.string.spi_reset_pin_key).equals(setting.getKey())) {
                try {
                    preferencesEditor.putInt(getResourceString(R.string.spi_reset_pin_key), IntUtils.parse(setting.getValue()));
                } catch (NumberFormatException ignore) {
                }
            } else if (getResourceString(R.string.spi_chip_select_pin_key).equals(setting.getKey())) {
                try {
                    preferencesEditor.putInt(getResourceString(R.string.spi_chip_select_pin_key), IntUtils.parse(setting.getValue()));
                } catch (NumberFormatException ignore) {
                }
            } else if (getResourceString(R.string.spi_flags_key).equals(setting.getKey())) {
                try {
                    preferencesEditor.putInt(getResourceString(R.string.spi_flags_key), IntUtils.parse(setting.getValue()));
                } catch (NumberFormatException ignore) {
                }
            } else if (getResourceString(R.string.enable_antilatent_key).equals(setting.getKey())) {
                preferencesEditor.putBoolean(getResourceString(R.string.enable_antilatent_key), Boolean.parseBoolean(setting.getValue()));
            } else if (getResourceString(R.string.enable_antispoofing_key).equals(setting.getKey())) {
                preferencesEditor.putBoolean(getResourceString(R.string.enable_antispoofing_key), Boolean.parseBoolean(setting.getValue()));
            } else if (getResourceString(R.string.antispoofing_threshold_key).equals(setting.getKey())) {
                try {
                    int antispoofingThreshold = IntUtils.parse(setting.getValue());
                    // A threshold above 1000 skips this entry through continue, so the old
                    // preference remains. There is no lower bound, so zero or negative values are
                    // stored.
                    if (antispoofingThreshold > 1000) {
                        continue;
                    }
                    preferencesEditor.putInt(getResourceString(R.string.antispoofing_threshold_key), antispoofingThreshold);
                } catch (NumberFormatException ignore) {
                }
            }
        }

        // A single apply after the loop makes every change visible in memory at once and writes it
        // to disk asynchronously.
        preferencesEditor.apply();
    }

    /**
     * Each environment is matched by its enum name, its display string resource or its
     * stored-value resource, with exact, case-sensitive equals. A null or unmatched value reaches
     * the throw.
     */
    private NBUidaiEnvironment parseEnvironment(String value) {
        if (NBUidaiEnvironment.STAGING.toString().equals(value)
                || getResourceString(R.string.environment_staging).equals(value)
                || getResourceString(R.string.environment_staging_value).equals(value)) {
            return NBUidaiEnvironment.STAGING;
        } else if (NBUidaiEnvironment.PRE_PRODUCTION.toString().equals(value)
                || getResourceString(R.string.environment_pre_production).equals(value)
                || getResourceString(R.string.environment_pre_production_value).equals(value)) {
            return NBUidaiEnvironment.PRE_PRODUCTION;
        } else if (NBUidaiEnvironment.PRODUCTION.toString().equals(value)
                || getResourceString(R.string.environment_production).equals(value)
                || getResourceString(R.string.environment_production_value).equals(value)) {
            return NBUidaiEnvironment.PRODUCTION;
        } else {
            throw new RuntimeException(getResourceString(R.string.exception_unknown_environment));
        }
    }

    /**
     * Returns the stored-value spelling, which parseEnvironment accepts again, so
     * parseEnvironment(environmentToString(e)) returns e for all three constants.
     */
    private String environmentToString(NBUidaiEnvironment environment) {
        switch (environment) {
            case STAGING:
                return getResourceString(R.string.environment_staging_value);
            case PRE_PRODUCTION:
                return getResourceString(R.string.environment_pre_production_value);
            case PRODUCTION:
                return getResourceString(R.string.environment_production_value);
            default:
                throw new RuntimeException(getResourceString(R.string.exception_unknown_environment));
        }
    }

    @Override
    public void refresh() {
        // The path is recomputed on every call, so a change in the platform's public folder is
        // picked up the next time refresh runs.
        String publicDataFolder = platformService.getPublicDataFolder();
        File settingsFile = new File(publicDataFolder, ServiceConfig.SETTINGS_FILE_NAME);
        settingsPath = settingsFile.toString();
        if (settingsFile.exists()) {
            settings = load(settingsFile);
            // load returns null for any read or parse failure. Deleting the file stops later
            // refreshes from failing on the same content. Preferences are not cleared, so values
            // applied earlier stay in effect.
            if (settings == null) {
                settings = new Settings();
                settingsFile.delete();
            }
        } else {
            settings = new Settings();
        }
        applySettings(preferences, settings);
    }

    @Override
    public NBUidaiEnvironment getEnvironment() {
        // Reads the canonical string from preferences, falling back to the default resource when
        // it is absent. A stored value that matches none of the accepted spellings makes this
        // method throw RuntimeException.
        return parseEnvironment(getString(getResourceString(R.string.environment_key), getResourceString(R.string.environment_default)));
    }

    @Override
    public String getPublicKeyDirectory() {
        return getString(getResourceString(R.string.public_key_directory_key), platformService.getPublicDataFolder());
    }

    @Override
    public String getPrivateKeyDirectory() {
        return getString(getResourceString(R.string.private_key_directory_key), platformService.getPrivateDataFolder());
    }

    @Override
    public int getKeepAliveSleep() {
        // The preference holds minutes. It is checked again here because preferences can be
        // written outside applySettings, and an out-of-range value falls back to the default.
        int keepAlive = getInt(getResourceString(R.string.keep_alive_key), IntUtils.parse(getResourceString(R.string.keep_alive_default)));
        if (keepAlive < IntUtils.parse(getResourceString(R.string.keep_alive_min)) || keepAlive > IntUtils.parse(getResourceString(R.string.keep_alive_max))) {
            keepAlive = IntUtils.parse(getResourceString(R.string.keep_alive_default));
        }
        // Converts minutes to milliseconds, for example 5 becomes 5 * 60 * 1000 = 300000.
        return keepAlive * 60 * 1000;
    }

    @Override
    public boolean getVerifyCertificates() {
        // The key name is computed at runtime rather than taken from resources. When nothing is
        // stored under it, certificates are verified.
        return getBoolean(getVerifyCertificatesName(), true);
    }

    @Override
    public boolean getAcquireWakeLock() {
        // Reads the settings list, not preferences, so this value changes only when the file
        // changes and refresh runs. save does not write it back.
        return Boolean.parseBoolean(getSettingString(getResourceString(R.string.acquire_wake_lock_key), getResourceString(R.string.acquire_wake_lock_default)));
    }

    /**
     * Only these six exact upper-case names are recognised. Any other input, null included, falls
     * back to the log_level_default resource, which is parsed by this same method and so must
     * itself be one of the six names.
     */
    private Level parseLevel(String value) {
        if ("ALL".equals(value)) {
            return Level.ALL;
        } else if ("DEBUG".equals(value)) {
            return Level.DEBUG;
        } else if ("INFO".equals(value)) {
            return Level.INFO;
        } else if ("WARN".equals(value)) {
            return Level.WARN;
        } else if ("ERROR".equals(value)) {
            return Level.ERROR;
        } else if ("FATAL".equals(value)) {
            return Level.FATAL;
        } else {
            return parseLevel(getResourceString(R.string.log_level_default));
        }
    }

    @Override
    public Level getLogLevel() {
        return parseLevel(getSettingString(getResourceString(R.string.log_level_key), getResourceString(R.string.log_level_default)));
    }

    @Override
    public boolean getLogToFile() {
        return Boolean.parseBoolean(getSettingString(getResourceString(R.string.log_to_file_key), getResourceString(R.string.log_to_file_default)));
    }

    @Override
    public String getNtpHost() {
        return getSettingString(getResourceString(R.string.ntp_host_key), getResourceString(R.string.ntp_host_default));
    }

    @Override
    public int getNtpTimeout() {
        // Read from the settings list in seconds, checked against inclusive bounds and reset to
        // the default when outside them. Exceptions from IntUtils.parse are not caught here.
        int ntpTimeout = IntUtils.parse(getSettingString(getResourceString(R.string.ntp_timeout_key), getResourceString(R.string.ntp_timeout_default)));
        if (ntpTimeout < IntUtils.parse(getResourceString(R.string.ntp_timeout_min)) || ntpTimeout > IntUtils.parse(getResourceString(R.string.ntp_timeout_max))) {
            ntpTimeout = IntUtils.parse(getResourceString(R.string.ntp_timeout_default));
        }
        // Seconds to milliseconds, for example 10 becomes 10000.
        return ntpTimeout * 1000;
    }

    @Override
    public int getNtpTimeDifference() {
        int ntpTimeDifference = IntUtils.parse(getSettingString(getResourceString(R.string.ntp_time_difference_key), getResourceString(R.string.ntp_time_difference_default)));
        if (ntpTimeDifference < IntUtils.parse(getResourceString(R.string.ntp_time_difference_min)) || ntpTimeDifference > IntUtils.parse(getResourceString(R.string.ntp_time_difference_max))) {
            ntpTimeDifference = IntUtils.parse(getResourceString(R.string.ntp_time_difference_default));
        }
        // The same seconds-to-milliseconds conversion applies to the allowed clock difference, for
        // example 30 becomes 30000.
        return ntpTimeDifference * 1000;
    }

    @Override
    public boolean getUseProxy() {
        return getBoolean(getResourceString(R.string.use_proxy_key), Boolean.parseBoolean(getResourceString(R.string.use_proxy_default)));
    }

    @Override
    public Proxy.Type getProxyType() {
        // Always HTTP. No setting can change the proxy type.
        return Proxy.Type.HTTP;
    }

    @Override
    public String getProxyHost() {
        return getString(getResourceString(R.string.proxy_host_key), getResourceString(R.string.proxy_host_default));
    }

    @Override
    public int getProxyPort() {
        // Checked against the proxy_port bounds again on read, and the default is returned instead
        // when the value lies outside them.
        int proxyPort = getInt(getResourceString(R.string.proxy_port_key), IntUtils.parse(getResourceString(R.string.proxy_port_default)));
        if (proxyPort < IntUtils.parse(getResourceString(R.string.proxy_port_min)) || proxyPort > IntUtils.parse(getResourceString(R.string.proxy_port_max))) {
            proxyPort = IntUtils.parse(getResourceString(R.string.proxy_port_default));
        }
        return proxyPort;
    }

    @Override
    public String getProxyUserName() {
        return getString(getResourceString(R.string.proxy_user_name_key), getResourceString(R.string.proxy_user_name_default));
    }

    @Override
    public String getProxyPassword() {
        return getString(getResourceString(R.string.proxy_user_password_key), getResourceString(R.string.proxy_user_password_default));
    }

    @Override
    public byte[] getLicense() {
        // Stays null when the license file is absent. Any Throwable while reading, Errors
        // included, is also swallowed and yields null, so callers must handle null.
        byte[] license = null;
        try {
            String mobileDataFolder = platformService.getPublicDataFolder();
            File licenseFile = new File(mobileDataFolder, "iengine.lic");
            if (licenseFile.exists()) {
                license = FileUtils.readFileToByteArray(licenseFile);
            }
        } catch (Throwable ignore) {
        }
        return license;
    }

    @Override
    public boolean getBluetoothEnabled() {
        // The Bluetooth values come only from preferences. applySettings never imports them from
        // the file, although save exports the enabled flag and the address.
        return getBoolean(getResourceString(R.string.Bluetooth_enabled_key), Boolean.parseBoolean(getResourceString(R.string.Bluetooth_enabled_default)));
    }

    @Override
    public String getBluetoothDeviceAddress() {
        return getString(getResourceString(R.string.Bluetooth_address_key), getResourceString(R.string.Bluetooth_address_default));
    }

    @Override
    public String getBluetoothDeviceName() {
        return getString(getResourceString(R.string.Bluetooth_name_address_key), getResourceString(R.string.Bluetooth_address_default));
    }

    @Override
    public boolean hasSpi() {
        return getBoolean(getResourceString(R.string.spi_enabled_key), Boolean.parseBoolean(getResourceString(R.string.spi_enabled_default)));
    }

    @Override
    public String getSpiName() {
        return getString(getResourceString(R.string.spi_name_key), getResourceString(R.string.spi_name_default));
    }

    @Override
    public int getSpiAwakePin() {
        // The SPI getters return the stored preference or the parsed default resource, with no
        // range check on read.
        return getInt(getResourceString(R.string.spi_awake_pin_key), IntUtils.parse(getResourceString(R.string.spi_awake_pin_default)));
    }

    @Override
    public int getSpiResetPin() {
        return getInt(getResourceString(R.string.spi_reset_pin_key), IntUtils.parse(getResourceString(R.string.spi_reset_pin_default)));
    }

    @Override
    public int getSpiChipSelectPin() {
        return getInt(getResourceString(R.string.spi_chip_select_pin_key), IntUtils.parse(getResourceString(R.string.spi_chip_select_pin_default)));
    }

    @Override
    public int getSpiFlags() {
        return getInt(getResourceString(R.string.spi_flags_key), IntUtils.parse(getResourceString(R.string.spi_flags_default)));
    }

    @Override
    public boolean getEnableAntilatent() {
        return getBoolean(getResourceString(R.string.enable_antilatent_key), Boolean.parseBoolean(getResourceString(R.string.enable_antilatent_default)));
    }

    @Override
    public boolean getEnableAntispoofing() {
        return getBoolean(getResourceString(R.string.enable_antispoofing_key), Boolean.parseBoolean(getResourceString(R.string.enable_antispoofing_default)));
    }

    @Override
    public int getAntispoofingThreshold() {
        return getInt(getResourceString(R.string.antispoofing_threshold_key), IntUtils.parse(getResourceString(R.string.antispoofing_threshold_default)));
    }

    /**
     * Inserts a new MediaStore row under the Documents subfolder, named with
     * ServiceConfig.SETTINGS_FILE_NAME, and writes the serialised settings to it. RELATIVE_PATH
     * only exists on newer Android releases, and save calls this only on Android R and later. Any
     * failure is rethrown as RuntimeException. The Toast needs a thread with a Looper.
     */
    public void createAndWriteFile(Context context) {
        try {
            ContentValues contentValues = new ContentValues();
            // File name
            contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, ServiceConfig.SETTINGS_FILE_NAME);
            // File path
            contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOCUMENTS + "/NEXT Biometrics/");

            // insert returns the content Uri of the new row, which is then opened for writing.
            Uri uri = context.getContentResolver().insert(MediaStore.Files.getContentUri("external"), contentValues);
            OutputStream file = context.getContentResolver().openOutputStream(uri);
            // getBytes() uses the platform default charset, the same one the pre-R branch of save
            // writes with.
            file.write(XmlUtils.serialize(settings).getBytes());
            file.close();
            Toast.makeText(context, "File created successfully.", Toast.LENGTH_SHORT).show();
        } catch (Exception ex) {
            throw new RuntimeException(ex.getMessage(), ex);
        }
    }

    /**
     * Searches the Documents subfolder through MediaStore for an entry whose display name equals
     * fileName, and overwrites it if one is found. Otherwise it delegates to createAndWriteFile,
     * which names the new entry ServiceConfig.SETTINGS_FILE_NAME whatever fileName says. Failures
     * outside the inner write are rethrown as RuntimeException.
     */
    public void FindAndwriteOrOverWriteFile(Context context, String fileName) {
        try {
            Uri queryUri = MediaStore.Files.getContentUri("external");

            // The folder in which the file is looked up
            String[] selectionArgs = {Environment.DIRECTORY_DOCUMENTS + "/NEXT Biometrics/"};

            // The query filters only by relative path. Matching by name happens in the loop below.
            Cursor cursor = context.getContentResolver().query(queryUri, null,
                    MediaStore.MediaColumns.RELATIVE_PATH + "=?", selectionArgs, null);

            Uri insertUri = null;

            // An empty result means the folder holds no entries visible to the app, so a new file
            // is created.
            if (cursor.getCount() != 0) {

                while (cursor.moveToNext()) {
                    // InsertFile -> check the current file name
                    // - if -> equal OverWrite - that file
                    // - else -> create a new File
                    String curFileName = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME));
                    // Case-sensitive comparison, and the first match wins if several entries share
                    // the name.
                    if (curFileName.equals(fileName)) {
                        long id = cursor.getLong(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                        insertUri = ContentUris.withAppendedId(queryUri, id);
                        break;
                    }
                }
                cursor.close();

                if (insertUri == null) {
                    createAndWriteFile(context);
                } else {
                    try {
                        // Mode "wt" truncates before writing, so a shorter new XML leaves none of
                        // the old content behind.
                        OutputStream outputStream = context.getContentResolver().openOutputStream(insertUri, "wt");
                        outputStream.write(XmlUtils.serialize(settings).getBytes());
                        outputStream.close();
                        Toast.makeText(context, "File written successfully.", Toast.LENGTH_SHORT).show();
                    } catch (IOException e) {
                        // A write failure on an existing entry only shows a Toast and returns
                        // normally, unlike the creation path, which throws.
                        Toast.makeText(context, "Failed to write file.", Toast.LENGTH_SHORT).show();
                    }
                }

            } else {
                cursor.close();
                createAndWriteFile(context);
            }

        } catch (Exception ex) {
            throw new RuntimeException(ex.getMessage(), ex);
        }
    }

    /**
     * Only entries already present in the loaded list are updated. A key missing from the file is
     * never added, and entries such as log level or NTP keep their loaded values. Each value goes
     * through its getter, so out-of-range preferences are saved as their defaults.
     */
    @Override
    public void save() {
        for (Settings.Setting setting : settings.getSettings()) {
            if (getResourceString(R.string.environment_key).equals(setting.getKey())) {
                setting.setValue(environmentToString(getEnvironment()));
            } else if (getResourceString(R.string.keep_alive_key).equals(setting.getKey())) {
                // Turns milliseconds back into minutes, for example 300000 / 60 / 1000 = 5,
                // matching the unit applySettings expects.
                setting.setValue(Integer.toString(getKeepAliveSleep() / 60 / 1000));
            } else if (getResourceString(R.string.use_proxy_key).equals(setting.getKey())) {
                setting.setValue(Boolean.toString(getUseProxy()));
            } else if (getResourceString(R.string.proxy_host_key).equals(setting.getKey())) {
                setting.setValue(getProxyHost());
            } else if (getResourceString(R.string.proxy_port_key).equals(setting.getKey())) {
                setting.setValue(Integer.toString(getProxyPort()));
            } else if (getResourceString(R.string.proxy_user_name_key).equals(setting.getKey())) {
                setting.setValue(getProxyUserName());
            } else if (getResourceString(R.string.proxy_user_password_key).equals(setting.getKey())) {
                setting.setValue(getProxyPassword());
            } else if (getResourceString(R.string.spi_enabled_key).equals(setting.getKey())) {
                setting.setValue(Boolean.toString(hasSpi()));
            } else if (getResourceString(R.string.spi_name_key).equals(setting.getKey())) {
                setting.setValue(getSpiName());
            } else if (getResourceString(R.string.spi_awake_pin_key).equals(setting.getKey())) {
                setting.setValue(Integer.toString(getSpiAwakePin()));
            } else if (getResourceString(R.string.spi_reset_pin_key).equals(setting.getKey())) {
                setting.setValue(Integer.toString(getSpiResetPin()));
            } else if (getResourceString(R.string.spi_chip_select_pin_key).equals(setting.getKey())) {
                setting.setValue(Integer.toString(getSpiChipSelectPin()));
            } else if (getResourceString(R.string.spi_flags_key).equals(setting.getKey())) {
                setting.setValue(Integer.toString(getSpiFlags()));
            } else if (getResourceString(R.string.enable_antilatent_key).equals(setting.getKey())) {
                setting.setValue(Boolean.toString(getEnableAntilatent()));
            } else if (getResourceString(R.string.enable_antispoofing_key).equals(setting.getKey())) {
                setting.setValue(Boolean.toString(getEnableAntispoofing()));
            } else if (getResourceString(R.string.antispoofing_threshold_key).equals(setting.getKey())) {
                setting.setValue(Integer.toString(getAntispoofingThreshold()));
            } else if (getResourceString(R.string.Bluetooth_enabled_key).equals(setting.getKey())) {
                setting.setValue(Boolean.toString(getBluetoothEnabled()));
            } else if (getResourceString(R.string.Bluetooth_address_key).equals(setting.getKey())) {
                setting.setValue(getBluetoothDeviceAddress());
            }
        }
        try {
            // On Android R and later the file is written through MediaStore. Older releases write
            // straight to the path that refresh computed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                FindAndwriteOrOverWriteFile(context, ServiceConfig.SETTINGS_FILE_NAME);
            } else {
                // The default charset matches the charset load uses on the same branch.
                FileUtils.writeStringToFile(new File(settingsPath), XmlUtils.serialize(settings), Charset.defaultCharset());
            }
        } catch (Exception ex) {
            throw new RuntimeException(ex.getMessage(), ex);
        }
    }

    /**
     * Every key comparison in applySettings and save goes through here, so each loop iteration
     * performs several resource lookups.
     */
    private String getResourceString(int id) {
        return application.getResources().getString(id);
    }

    /**
     * Linear scan in list order. With duplicate keys the first one wins, and the default is
     * returned only when no entry has the key.
     */
    private String getSettingString(String key, String defaultValue) {
        for (Settings.Setting setting : settings.getSettings()) {
            if (key.equals(setting.getKey())) {
                return setting.getValue();
            }
        }
        return defaultValue;
    }

        /**
         * Only the File's name is used. The directory is ignored, and the file is searched for in
         * the Documents subfolder through MediaStore. The contents are decoded as UTF-8. When
         * there is no match or the read fails, a Toast is shown and null is returned.
         */
        private String readFileFromExternalLocation(File file) {
            Uri queryUri = MediaStore.Files.getContentUri("external");

            String relativePath = Environment.DIRECTORY_DOCUMENTS + "/NEXT Biometrics/";

            Cursor cursor = context.getContentResolver().query(queryUri, null,
                    MediaStore.MediaColumns.RELATIVE_PATH + "=?", new String[]{relativePath}, null);

            Uri currentFileUri = null;

            if (cursor.getCount() != 0) {
                while (cursor.moveToNext()) {
                    // Look for the file with the requested name
                    String curFileName = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME));
                    // Exact, case-sensitive match on display name, and the first matching row is
                    // used.
                    if (curFileName.equals(file.getName())) {
                        long id = cursor.getLong(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                        currentFileUri = ContentUris.withAppendedId(queryUri, id);
                        break;
                    }
                }
                cursor.close();

                if (currentFileUri == null) {
                    Toast.makeText(context, file.getName() + " not found.", Toast.LENGTH_SHORT).show();
                } else {
                    try {
                        InputStream inputStream = context.getContentResolver().openInputStream(currentFileUri);

                        byte[] bytes = IOUtils.toByteArray(inputStream);
                        inputStream.close();

                        return new String(bytes, StandardCharsets.UTF_8);
                    } catch (IOException e) {
                        Toast.makeText(context, "Failed to read file.", Toast.LENGTH_SHORT).show();
                    }
                }
            } else {
                cursor.close();
                Toast.makeText(context, "No file found in \"" + Environment.DIRECTORY_DOCUMENTS + "/NEXT Biometrics/\"", Toast.LENGTH_LONG).show();
            }
            return null;
        }

    /**
     * Chooses MediaStore lookup or direct file reading by Android release, then deserialises the
     * XML. Any Throwable is logged and turned into a null result, which refresh treats as an
     * unusable file.
     */
    private Settings load(File file) {
        Settings settings = null;
        try {
            String content = "";
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                content = readFileFromExternalLocation(file);
            } else {
                content = FileUtils.readFileToString(file, Charset.defaultCharset());
            }
            settings = XmlUtils.deserialize(Settings.class, content);
        } catch (Throwable ex) {
            logger.error(ex.getMessage(), ex);
        }
        return settings;
    }

    private void clear() {
        SharedPreferences.Editor preferencesEditor = preferences.edit();
        preferencesEditor.clear();
        preferencesEditor.apply();
    }

    private String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    /**
     * SharedPreferences throws ClassCastException when a key holds a different type. applySettings
     * stores these keys with putInt, which keeps the types consistent.
     */
    private int getInt(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    private boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    private static String getVerifyCertificatesName() {
        return Encryption.encryptDecrypt(new byte[]{});
    }
}
