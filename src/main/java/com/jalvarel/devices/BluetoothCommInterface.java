package com.jalvarel.devices;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * The native library's byte link to a Bluetooth device: an RFCOMM serial port socket. A packet on
 * the wire is the START_PACKET token, its length in two bytes (high byte first), then its data.
 */
public class BluetoothCommInterface extends NBUCommInterface {
    //region Constants
    public static final byte START_PACKET = 0x02;
    public static final int MAX_PACKET_SIZE = 0xFFFF;
    private static final UUID SERIAL_PORT_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    private static final int DEFAULT_TIMEOUT = 5000;
    //endregion

    //region Fields
    private BluetoothAdapter adapter;
    private BluetoothSocket socket;
    private InputStream input;
    private OutputStream output;
    private String address;
    private int timeout = DEFAULT_TIMEOUT;
    private int remainingSize;
    private int sendSize;
    private ByteArrayOutputStream sendBuffer;
    //endregion

    //region Protected events
    /**
     * Takes the default Bluetooth adapter.
     */
    @Override
    protected void initializeHandler() {
        adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            throw new NBUException(NBUApi.NBUERROR_COMM_NO_DEVICE, "No Bluetooth adapter");
        }
    }

    /**
     * Closes the link and lets the adapter go.
     */
    @Override
    protected void terminateHandler() {
        closeHandler();
        adapter = null;
    }

    /**
     * Connects an RFCOMM serial port socket to the device at this Bluetooth address.
     */
    @Override
    protected void openHandler(String devPath) {
        if (adapter == null) {
            throw new NBUException(NBUApi.NBUERROR_NOT_INITIALIZED);
        }
        if (devPath == null || !BluetoothAdapter.checkBluetoothAddress(devPath)) {
            throw new NBUException(NBUApi.NBUERROR_BAD_PARAM, "Invalid Bluetooth address: " + devPath);
        }
        if (!adapter.isEnabled()) {
            throw new NBUException(NBUApi.NBUERROR_COMM_NO_DEVICE, "Bluetooth is off");
        }
        closeHandler();
        address = devPath;
        try {
            adapter.cancelDiscovery();
            socket = adapter.getRemoteDevice(devPath).createRfcommSocketToServiceRecord(SERIAL_PORT_UUID);
            socket.connect();
            input = socket.getInputStream();
            output = socket.getOutputStream();
        } catch (IOException e) {
            closeHandler();
            throw new NBUException(NBUApi.NBUERROR_COMM_NO_DEVICE, e.getMessage());
        }
    }

    /**
     * Closes the socket, if one is open.
     */
    @Override
    protected void closeHandler() {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException ignore) {
            }
        }
        socket = null;
        input = null;
        output = null;
    }

    /**
     * Connects again to the last address opened.
     */
    @Override
    protected void reopenHandler() {
        openHandler(address);
    }

    /**
     * Sets the time that a read waits for a byte.
     */
    @Override
    protected void setTimeoutHandler(int timeout) {
        if (timeout <= 0) {
            throw new NBUException(NBUApi.NBUERROR_BAD_PARAM);
        }
        this.timeout = timeout;
    }

    /**
     * Reads the START_PACKET token; the two length bytes follow.
     */
    @Override
    protected void waitForPacketStartHandler() {
        if (readByte() != START_PACKET) {
            throw new NBUException(NBUApi.NBUERROR_COMM_START_PACKET);
        }
        remainingSize = 2;
    }

    /**
     * Reads one byte of the packet being received.
     */
    @Override
    protected byte receiveByteHandler() {
        if (remainingSize <= 0) {
            throw new NBUException(NBUApi.NBUERROR_COMM_DATA_ERROR);
        }
        remainingSize--;
        return readByte();
    }

    /**
     * Sets how many bytes of the packet being received are left.
     */
    @Override
    protected void setRemainingSizeHandler(int remainingBytesCount) {
        if (remainingBytesCount < 0 || remainingBytesCount > MAX_PACKET_SIZE) {
            throw new NBUException(NBUApi.NBUERROR_COMM_BAD_DATA_LENGTH);
        }
        remainingSize = remainingBytesCount;
    }

    /**
     * Starts a packet: the START_PACKET token and the packet length.
     */
    @Override
    protected void startPacketSendHandler(int dataLen) {
        checkOpen();
        if (dataLen <= 0 || dataLen > MAX_PACKET_SIZE) {
            throw new NBUException(NBUApi.NBUERROR_COMM_BAD_DATA_LENGTH);
        }
        sendSize = dataLen;
        sendBuffer = new ByteArrayOutputStream(dataLen + 3);
        sendBuffer.write(START_PACKET);
        sendBuffer.write(dataLen >> 8);
        sendBuffer.write(dataLen & 0xFF);
    }

    /**
     * Adds a byte to the packet, and sends the packet with its last byte.
     */
    @Override
    protected void sendByteHandler(byte data, boolean isLastByte) {
        checkOpen();
        if (sendBuffer == null || sendBuffer.size() - 3 >= sendSize) {
            throw new NBUException(NBUApi.NBUERROR_COMM_DATA_ERROR);
        }
        sendBuffer.write(data);
        boolean complete = sendBuffer.size() - 3 == sendSize;
        if (isLastByte != complete) {
            sendBuffer = null;
            throw new NBUException(NBUApi.NBUERROR_COMM_BAD_DATA_LENGTH);
        }
        if (complete) {
            try {
                output.write(sendBuffer.toByteArray());
                output.flush();
            } catch (IOException e) {
                throw new NBUException(NBUApi.NBUERROR_COMM_OS_ERROR, e.getMessage());
            } finally {
                sendBuffer = null;
            }
        }
    }
    //endregion

    //region Private methods
    private void checkOpen() {
        if (socket == null) {
            throw new NBUException(NBUApi.NBUERROR_COMM_NO_DEVICE);
        }
    }

    /**
     * Reads one byte within the timeout.
     */
    private byte readByte() {
        checkOpen();
        long deadline = System.currentTimeMillis() + timeout;
        try {
            while (input.available() <= 0) {
                if (System.currentTimeMillis() >= deadline) {
                    throw new NBUException(NBUApi.NBUERROR_COMM_TIMEOUT);
                }
                Thread.sleep(5);
            }
            int value = input.read();
            if (value < 0) {
                throw new NBUException(NBUApi.NBUERROR_COMM_OS_ERROR, "Connection closed");
            }
            return (byte) value;
        } catch (IOException e) {
            throw new NBUException(NBUApi.NBUERROR_COMM_OS_ERROR, e.getMessage());
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new NBUException(NBUApi.NBUERROR_COMM_TIMEOUT);
        }
    }
    //endregion
}
