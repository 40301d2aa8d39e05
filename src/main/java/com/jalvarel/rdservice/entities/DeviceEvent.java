package com.jalvarel.rdservice.entities;

/**
 * JSON details of a device event raised by the native library.
 */
public class DeviceEvent {

    private String serialNumber;
    private String error;

    public String getSerialNumber() {
        return serialNumber;
    }

    public String getError() {
        return error;
    }
}
