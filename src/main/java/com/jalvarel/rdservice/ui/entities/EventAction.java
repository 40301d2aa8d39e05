/*
 * Maps action names to fixed integer codes, so actions can travel as plain ints and be turned back
 * with get. Codes fall in one range from 100 and another from 200 for the REQUEST_ names.
 */
package com.jalvarel.rdservice.ui.entities;

import java.util.EnumSet;

public enum EventAction
{
    NONE(0),
    STATUS(100),
    DEVICE_INFO(101),
    CAPTURE(102),
    PREVIEW(103),
    SHOW_INFO(104),
    UPGRADE(105),
    UNINSTALL(106),
    CAPTURED_FACE(107),

    REQUEST_STATUS(200),
    REQUEST_DEVICE_INFO(201),
    REQUEST_CAPTURE(202),
    REQUEST_KEEP_ALIVE(203),
    REQUEST_RE_REGISTER(204),
    REQUEST_ROTATE_KEYS(205),
    REQUEST_SERVICE_RESTART(206),
    REQUEST_CAPTURE_FACE(207),
    REQUEST_SERVICE_PAUSE(208),
    REQUEST_SERVICE_RESUME(209);

    private int value;

    EventAction(int value) {
        this.value = value;
    }

    /**
     * Linear search over all constants; an unmatched code such as 108 throws
     * IllegalArgumentException rather than returning null.
     */
    public static final EventAction get(int value) {
        for(EventAction action : EnumSet.allOf(EventAction.class)) {
            if(value == action.getValue()) {
                return action;
            }
        }

        throw new IllegalArgumentException("value is an unknown EventAction value");
    }

    public final int getValue() {
        return this.value;
    }
}
