/* Stand-in for TrueTime (not served here): hands the SNTP exchange on to commons-net's NTP client. */
package com.instacart.library.truetime;

import org.apache.commons.net.ntp.NTPUDPClient;
import org.apache.commons.net.ntp.TimeInfo;

import java.io.IOException;
import java.net.InetAddress;
import java.util.Date;

public class TrueTime {
    private static final TrueTime INSTANCE = new TrueTime();
    private static volatile Long offsetMs;

    private String ntpHost;
    private int timeoutMs;

    public static TrueTime build() {
        return INSTANCE;
    }

    public synchronized TrueTime withNtpHost(String ntpHost) {
        this.ntpHost = ntpHost;
        return this;
    }

    public synchronized TrueTime withConnectionTimeout(int timeoutMs) {
        this.timeoutMs = timeoutMs;
        return this;
    }

    /** Asks the NTP host once and keeps the clock offset it gives. */
    public synchronized void initialize() throws IOException {
        NTPUDPClient client = new NTPUDPClient();
        client.setDefaultTimeout(timeoutMs);
        try {
            client.open();
            TimeInfo info = client.getTime(InetAddress.getByName(ntpHost));
            info.computeDetails();
            if (info.getOffset() == null) {
                throw new IOException("NTP answer without a time offset");
            }
            offsetMs = info.getOffset();
        } finally {
            client.close();
        }
    }

    /** The time of the NTP host: this clock plus the offset. */
    public static Date now() {
        if (offsetMs == null) {
            throw new IllegalStateException("TrueTime was not initialized");
        }
        return new Date(System.currentTimeMillis() + offsetMs);
    }
}
