package com.jalvarel.rdservice;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;

import com.jalvarel.rdservice.misc.FileUtils;
import com.jalvarel.rdservice.misc.StringUtils;
import com.jalvarel.rdservice.services.IPlatformService;
import com.jalvarel.rdservice.settings.IAppSettings;
import com.jalvarel.uidai.NBUidaiServiceInfo;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

@SuppressWarnings("unused")
public final class ServiceConfig {

  /* Company name */
  public static final String COMPANY_NAME = "NEXT Biometrics";

  /* Required android permissions */
  public static final String[] PERMISSIONS = {
    Manifest.permission.INTERNET,
    Manifest.permission.RECEIVE_BOOT_COMPLETED,
    Manifest.permission.WAKE_LOCK
  };

  /* Optional android permissions. Apply only if public storage exists */
  public static final String[] PERMISSIONS_OPTIONAL = {
    Manifest.permission.WRITE_EXTERNAL_STORAGE,
    Manifest.permission.READ_EXTERNAL_STORAGE
  };

  /* Files */
  public static final String SETTINGS_FILE_NAME = "preferences.xml";
  public static final String LOG_FILE_NAME      = "log.log";

  /* Intents */
  public static final String DEVICE_INFO_INTENT = "in.gov.uidai.rdservice.fp.INFO";
  public static final String CAPTURE_INTENT     = "in.gov.uidai.rdservice.fp.CAPTURE";

  /**
   * Gets permissions.
   * Suggests optional permissions if storage is available.
   *
   * @param context Context
   * @return List of permissions
   */
  public static String[] getPermissions(Context context) {
    // Required permissions come first. Optional ones are appended only when a public folder
    // exists.
    List<String> permissions = new LinkedList<>();

    Collections.addAll(permissions, PERMISSIONS);

    /* Suggest optional permissions if storage is available */
    if (FileUtils.hasPublicFolder(context)) {
      Collections.addAll(permissions, PERMISSIONS_OPTIONAL);
    }

    // The array is sized to the list, so the list's order and count carry over unchanged.
    return permissions.toArray(new String[permissions.size()]);
  }

  /**
   * Gets service info for service initialize.
   *
   * @param platformService Platform service
   * @param appSettings     Application settings
   * @return Service information
   */
  public static NBUidaiServiceInfo getServiceInfo(IPlatformService platformService, IAppSettings appSettings) {
    // Arguments are positional, so their order must match the NBUidaiServiceInfo constructor. The
    // literals true, false and 0 are fixed here and are not read from settings.
    return new NBUidaiServiceInfo(
      appSettings.getEnvironment(),
      platformService.getId(),
      platformService.getName(),
      platformService.getVersion(),
      BuildConfig.DP_ID,
      BuildConfig.RDS_ID,
      BuildConfig.RDS_VER,
      appSettings.getPublicKeyDirectory(),
      appSettings.getPrivateKeyDirectory(),
      appSettings.getLicense(),
      true,
      appSettings.hasSpi(),
      appSettings.getSpiName(),
      appSettings.getSpiAwakePin(),
      appSettings.getSpiResetPin(),
      appSettings.getSpiChipSelectPin(),
      appSettings.getSpiFlags(),
      appSettings.getEnableAntilatent(),
      appSettings.getEnableAntispoofing(),
      appSettings.getAntispoofingThreshold(),
      false,
      0,
      appSettings.getBluetoothEnabled(),
      appSettings.getBluetoothDeviceAddress().getBytes()
    );
  }

  /**
   * Gets expiration date string.
   */
  public static String getExpirationDate() {
    return BuildConfig.EXPIRATION_DATE;
  }

  /**
   * Returns true in case current date is after expiration date.
   */
  public static boolean isExpired() {
    // A null or empty date means the app never expires. Any exception, including an unparseable
    // date, falls through to return true, so a malformed date counts as expired.
    try {
      @SuppressLint("SimpleDateFormat")
      SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

      /* Get expiration date */
      String expirationDateString = getExpirationDate();

      /* Check if expiration date is not set */
      if (StringUtils.isNullOrEmpty(expirationDateString)) {
        return false;
      }

      // With the pattern yyyy-MM-dd the result is midnight at the start of that day in the default
      // time zone, so the app already counts as expired for the whole of the given day.
      Date expirationDate = (Date)dateFormat.parseObject(expirationDateString);

      Date currentDate = new Date();

      /* Check is application expired */
      return currentDate.after(expirationDate);
    }
    catch (Exception exception) {
      exception.printStackTrace();
    }

    return true;
  }

  /**
   * Gets start-up warning.
   */
  public static String getStartupWarning() {
    return BuildConfig.STARTUP_WARNING;
  }
}
