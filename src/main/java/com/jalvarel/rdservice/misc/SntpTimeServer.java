/*
 * Gives the current time from the NTP host and timeout in IAppSettings via TrueTime, falling back
 * to the device clock. TrueTime is set up lazily on the first getTime.
 */
package com.jalvarel.rdservice.misc;

import com.instacart.library.truetime.TrueTime;
import com.jalvarel.rdservice.logs.Log4jHelper;
import com.jalvarel.rdservice.settings.IAppSettings;

import java.util.Date;

import javax.inject.Inject;

import org.apache.log4j.Logger;

public class SntpTimeServer implements ITimeServer {

    private Logger logger = Log4jHelper.getLogger(SntpTimeServer.class);
    private IAppSettings appSettings;

    private boolean initialized;

    @Inject
    public SntpTimeServer(IAppSettings appSettings) {
        this.appSettings = appSettings;
    }

    /**
     * A failure is logged at debug level and leaves initialized false, so the next getTime tries
     * again.
     */
    private boolean initialize() {
        if (initialized)
            return true;
        try {
            TrueTime.build()
                    .withNtpHost(appSettings.getNtpHost())
                    .withConnectionTimeout(appSettings.getNtpTimeout())
                    .initialize();
            initialized = true;
        } catch (Throwable e) {
            logger.debug(e.getMessage(), e);
            return false;
        }

        return true;
    }

    @Override
    public Date getTime() {
        // The device clock is used when setup fails or TrueTime.now throws.
        if (!initialized && !initialize())
            return new Date();

        try {
            return TrueTime.now();
        } catch (Throwable e) {
            logger.debug(e.getMessage(), e);
            return new Date();
        }
    }
}
