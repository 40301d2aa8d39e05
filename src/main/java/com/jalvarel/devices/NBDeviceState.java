package com.jalvarel.devices;

import java.util.EnumSet;

/**
 * Maps the integer states reported by the native library to constants.
 */
enum NBDeviceState {
    /// <summary>The device is not connected.</summary>
    NOT_CONNECTED(0),

    /// <summary>The device is connected, but is not awake.</summary>
    NOT_AWAKE(1),

    /// <summary>The device is connected and awake.</summary>
    AWAKE(2)
    ;
    private int value;

    NBDeviceState(
            int driverValue
    ) {
        value = driverValue;
    }

    /// <summary>Returns the state matching the native value.</summary>
    public static final NBDeviceState get(int driverValue) {
        // Unknown native values throw IllegalArgumentException instead of returning null, so
        // getState fails on states not listed here.
        for (NBDeviceState deviceState : EnumSet.allOf(NBDeviceState.class)) {
            if (driverValue == deviceState.getValue()) {
                return deviceState;
            }
        }

        throw new IllegalArgumentException("value is an unknown NBDeviceState value");
    }

    public final int getValue() {
        return value;
    }
}
