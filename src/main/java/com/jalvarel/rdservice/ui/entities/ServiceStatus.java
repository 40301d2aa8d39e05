/*
 * Snapshot of the service and its attached device, mapped to and from XML by the Simple framework.
 */
package com.jalvarel.rdservice.ui.entities;

import org.simpleframework.xml.Default;

@Default(required = false)
public class ServiceStatus
{
    private String status;
    private boolean hasDevice;
    private String deviceModel;
    private String deviceSerialNumber;
    private String deviceCode;
    private String deviceStatus;
    private String[] events;

    public ServiceStatus() {

    }

    /**
     * The argument order differs from the field order: deviceStatus comes third, before
     * deviceModel, so positional callers must match this list.
     */
    public ServiceStatus(String status, boolean hasDevice, String deviceStatus, String deviceModel, String deviceSerialNumber, String deviceCode, String[] events) {
        this.status = status;
        this.hasDevice = hasDevice;
        this.deviceStatus = deviceStatus;
        this.deviceModel = deviceModel;
        this.deviceSerialNumber = deviceSerialNumber;
        this.deviceCode = deviceCode;
        this.events = events;
    }

    public String getServiceStatus() {
        return this.status;
    }

    public boolean isHasDevice() {
        return this.hasDevice;
    }

    public String getDeviceModel() {
        return this.deviceModel;
    }

    public String getDeviceSerialNumber() {
        return this.deviceSerialNumber;
    }

    public String getDeviceCode() {
        return this.deviceCode;
    }

    public String getDeviceStatus() { return this.deviceStatus; }

    public String[] getEvents() {
        return this.events;
    }
}
