/*
 * Configures log4j for the process through one shared LogConfigurator and hands out loggers.
 * initialize sets the root level and switches both appenders off. It then turns on the LogCat
 * appender, the rolling file appender or both, as asked, applies the configuration and sets
 * isInitialized. getLogger falls back to ERROR level with LogCat only when initialize has not run
 * yet. The file appender writes into a logs folder under FileUtils' public folder, and from
 * Android 11 on a missing file is first created through MediaStore.
 */
package com.jalvarel.rdservice.logs;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Toast;

import com.jalvarel.rdservice.ServiceConfig;
import com.jalvarel.rdservice.misc.FileUtils;
import com.jalvarel.rdservice.misc.StringUtils;

import de.mindpipe.android.logging.log4j.LogConfigurator;

import java.io.File;
import java.io.OutputStream;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class Log4jHelper {

    private static final String PATTERN = "%d{yyyy-MM-dd HH:mm:ss} %-5p [%c{1}] %m%n";

    private static final LogConfigurator logConfigurator = new LogConfigurator();

    private static boolean isInitialized = false;

    public static void initialize(Level rootLevel) {
        initialize(null, rootLevel, false, true);
    }

    /**
     * Each call reapplies the shared configurator, so a later call replaces the earlier appender
     * choice. context is used only on the file-appender path, and the one-argument overload passes
     * null because it asks for LogCat only.
     */
    public static void initialize(Context context, Level rootLevel, boolean useFileAppender, boolean useLogCatAppender) {
        logConfigurator.setRootLevel(rootLevel);

        // Both appenders start disabled; each is enabled only when requested
        logConfigurator.setUseFileAppender(false);
        logConfigurator.setUseLogCatAppender(false);

        // If the public folder cannot be resolved, configureFileAppender returns early and the
        // file appender stays off.
        if (useFileAppender)
            configureFileAppender(context);

        if (useLogCatAppender)
            configureLogCatAppender(context);

        logConfigurator.configure();

        isInitialized = true;

    }

    private static void configureLogCatAppender(Context context) {
        logConfigurator.setLogCatPattern(PATTERN);
        logConfigurator.setUseLogCatAppender(true);
    }

    /**
     * Inserts an entry named ServiceConfig.LOG_FILE_NAME under Documents/NEXT Biometrics/logs into
     * MediaStore's external files collection, writes a one-line header into it and shows a toast.
     * Any failure, including the open or the write, is rethrown unchecked.
     */
    public static void createAndWriteFile(Context context) {
        try {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Files.FileColumns.DISPLAY_NAME, ServiceConfig.LOG_FILE_NAME);
            values.put(MediaStore.Files.FileColumns.RELATIVE_PATH, Environment.DIRECTORY_DOCUMENTS + "/NEXT Biometrics/logs/");

            Uri uri = context.getContentResolver().insert(MediaStore.Files.getContentUri("external"), values);
            // No entry could be made: the file appender creates the file itself.
            if (uri == null)
                return;
            OutputStream outputStream = context.getContentResolver().openOutputStream(uri);

            outputStream.write("Next Biometrics - Log file Generation started.".getBytes());
            outputStream.close();
            Toast.makeText(context, "Log File created successfully.", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    private static void configureFileAppender(Context context) {
        // Null or empty when permissions are missing or storage is not mounted read-write.
        String publicDataFolder = FileUtils.getPublicFolder(context);
        if (StringUtils.isNullOrEmpty(publicDataFolder))
            return;

        File parentFile = new File(publicDataFolder, "logs");
        FileUtils.createFolder(parentFile);

        File logFile = new File(parentFile, ServiceConfig.LOG_FILE_NAME);


        // Below Android 11 the file appender is left to create the file at this path itself.
        if (!logFile.exists() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            createAndWriteFile(context);
        }
        String filePath = logFile.toString();

        logConfigurator.setFileName(filePath);
        // The file rolls over at 1024 * 1024 = 1,048,576 bytes, and at most 10 backups are kept.
        logConfigurator.setMaxFileSize(1024 * 1024);
        logConfigurator.setFilePattern(PATTERN);
        logConfigurator.setMaxBackupSize(10);
        logConfigurator.setUseFileAppender(true);
    }

    /**
     * The lazy default needs no context because it enables LogCat only.
     */
    private static void checkInitialized() {
        if (!isInitialized)
            initialize(Level.ERROR);
    }

    public static Logger getLogger(String name) {
        checkInitialized();
        return Logger.getLogger(name);
    }

    public static Logger getLogger(Class clazz) {
        checkInitialized();
        return Logger.getLogger(clazz);
    }
}
