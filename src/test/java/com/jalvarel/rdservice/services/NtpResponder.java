/*
 * Acts as an NTP server on loopback port 123 for tests. It answers each 48-byte request with a
 * server reply whose receive and transmit timestamps are the local clock plus the offset. A daemon
 * thread serves requests until close shuts the socket, which also ends its loop.
 */
package com.jalvarel.rdservice.services;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.ByteBuffer;

/** A loopback NTP server whose clock runs the given offset ahead of this machine's. */
final class NtpResponder implements AutoCloseable {
    private static final long SECONDS_1900_TO_1970 = 2208988800L;
    private final DatagramSocket socket;

    NtpResponder(long offsetMs) throws IOException {
        socket = new DatagramSocket(123, InetAddress.getLoopbackAddress());
        Thread thread = new Thread(() -> {
            byte[] request = new byte[48];
            while (!socket.isClosed()) {
                try {
                    DatagramPacket packet = new DatagramPacket(request, request.length);
                    // After close, receive throws; the exception is ignored, and the loop
                    // condition then sees the closed socket and stops.
                    socket.receive(packet);
                    ByteBuffer answer = ByteBuffer.allocate(48);
                    // Following the NTP format, byte 0 0x24 sets version 4 and server mode, and
                    // byte 1 sets stratum 1. The request's transmit timestamp at offset 40 is
                    // echoed back as the originate timestamp at 24.
                    answer.put(0, (byte) 0x24).put(1, (byte) 1);
                    answer.put(24, request, 40, 8);
                    long now = System.currentTimeMillis() + offsetMs;
                    answer.putLong(32, timestamp(now)).putLong(40, timestamp(now));
                    socket.send(new DatagramPacket(answer.array(), 48, packet.getSocketAddress()));
                } catch (IOException ignore) {
                }
            }
        }, "ntp");
        // A daemon thread, so a responder left open does not keep the JVM running.
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * The NTP timestamp holds seconds since 1900 in the high 32 bits and the fraction of a second
     * in the low 32. For 1500 ms that is 1 plus the 1900-to-1970 offset, with a fraction of 500 *
     * 2^32 / 1000 = 0x80000000.
     */
    private static long timestamp(long millis) {
        long seconds = millis / 1000 + SECONDS_1900_TO_1970;
        long fraction = (millis % 1000) * 0x100000000L / 1000;
        return seconds << 32 | fraction;
    }

    @Override
    public void close() {
        socket.close();
    }
}
