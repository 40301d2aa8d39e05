/*
 * Drives the Bluetooth packet link against a Robolectric-shadowed RFCOMM socket. It checks the
 * bytes the link frames on send and how it walks a received frame, and that each failure surfaces
 * as an NBUException carrying a specific NBUApi code. setUp enables the shadow adapter and builds
 * the socket. The socket's output sink and input feeder let the test read what the link writes and
 * feed what it reads. Before packets flow, the link has to be initialized, opened and given a
 * timeout, in that order, which open does.
 */
package com.jalvarel.devices;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.IOException;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class BluetoothCommInterfaceTest {

    private static final String ADDRESS = "00:11:22:33:44:55";

    private final BluetoothCommInterface link = new BluetoothCommInterface();
    private BluetoothSocket bluetoothSocket;
    private ShadowBluetoothSocket socket;

    @Before
    public void setUp() throws IOException {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        bluetoothSocket = adapter.getRemoteDevice(ADDRESS)
                .createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
        socket = shadowOf(bluetoothSocket);
    }

    /**
     * NBUException is caught from a plain Runnable, so it has to be unchecked. Codes are compared
     * as hex strings so that a mismatch reads like the NBUApi constants. The AssertionError from
     * fail is not caught here, so a call that succeeds still fails the test.
     */
    private static void assertCode(int code, Runnable call) {
        try {
            call.run();
            fail("no error");
        } catch (NBUException e) {
            assertEquals(Integer.toHexString(code), Integer.toHexString(e.getCode()));
        }
    }

    private void open() {
        link.initializeHandler();
        link.openHandler(ADDRESS);
        // A timeout of 100 keeps the no-data case below short.
        link.setTimeoutHandler(100);
    }

    @Test
    public void sendsAndReceivesFramedPackets() throws IOException {
        open();
        // Declares two data bytes. The frame written is the start byte, then the length 0x0002
        // high byte first, then the data, so the sink holds 2, 0, 2, 0x10, 0x20. The true flag
        // marks the last byte.
        link.startPacketSendHandler(2);
        link.sendByteHandler((byte) 0x10, false);
        link.sendByteHandler((byte) 0x20, true);
        byte[] sent = new byte[5];
        assertEquals(5, socket.getOutputStreamSink().read(sent));
        assertArrayEquals(new byte[] {2, 0, 2, 0x10, 0x20}, sent);

        socket.getInputStreamFeeder().write(DeviceLinkTest.packet(new byte[] {0x33}));
        // The feeder holds start, 0, 1, 0x33. After the start byte the link hands back the two
        // length bytes one at a time. setRemainingSizeHandler(1) then says one data byte is left,
        // so the read after 0x33 goes past it and fails.
        link.waitForPacketStartHandler();
        assertEquals(0, link.receiveByteHandler());
        assertEquals(1, link.receiveByteHandler());
        link.setRemainingSizeHandler(1);
        assertEquals(0x33, link.receiveByteHandler());
        assertCode(NBUApi.NBUERROR_COMM_DATA_ERROR, link::receiveByteHandler);
    }

    @Test
    public void failuresComeBackAsNbuApiCodes() throws IOException {
        // Opening before initializing fails, a malformed address is rejected, and starting a
        // packet before any open finds no device.
        assertCode(NBUApi.NBUERROR_NOT_INITIALIZED, () -> link.openHandler(ADDRESS));
        link.initializeHandler();
        assertCode(NBUApi.NBUERROR_BAD_PARAM, () -> link.openHandler("00:11:22:33:44:ZZ"));
        assertCode(NBUApi.NBUERROR_COMM_NO_DEVICE, () -> link.startPacketSendHandler(1));

        open();
        assertCode(NBUApi.NBUERROR_COMM_TIMEOUT, link::waitForPacketStartHandler);
        // 0x55 is not the start byte, so the wait rejects it instead of timing out.
        socket.getInputStreamFeeder().write(0x55);
        assertCode(NBUApi.NBUERROR_COMM_START_PACKET, link::waitForPacketStartHandler);
        // 0x10000 is one more than two length bytes can carry; a zero-length packet is refused as
        // well.
        assertCode(NBUApi.NBUERROR_COMM_BAD_DATA_LENGTH, () -> link.setRemainingSizeHandler(0x10000));
        assertCode(NBUApi.NBUERROR_COMM_BAD_DATA_LENGTH, () -> link.startPacketSendHandler(0));
        link.startPacketSendHandler(2);
        // Marks the first of two declared bytes as the last, so the byte count does not match the
        // declared length.
        assertCode(NBUApi.NBUERROR_COMM_BAD_DATA_LENGTH, () -> link.sendByteHandler((byte) 1, true));
        assertCode(NBUApi.NBUERROR_BAD_PARAM, () -> link.setTimeoutHandler(0));

        // Closing the socket under the link makes a fresh open report no device.
        bluetoothSocket.close();
        assertCode(NBUApi.NBUERROR_COMM_NO_DEVICE, () -> link.openHandler(ADDRESS));
    }

    @Test
    public void missingAdapterIsNoDevice() {
        // With Bluetooth unsupported there is no usable adapter, so initialization itself fails.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);

        assertCode(NBUApi.NBUERROR_COMM_NO_DEVICE, link::initializeHandler);
    }
}
