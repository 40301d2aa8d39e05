/*
 * Severity levels paired with integer codes 0 to 3, convertible both ways.
 */
package com.jalvarel.rdservice.ui.entities;

import java.util.EnumSet;

public enum EventType
{
    NONE(0),
    INFORMATION(1),
    WARNING(2),
    ERROR(3);

    private int value;

    EventType(int value) {
        this.value = value;
    }

    /**
     * Reverse lookup by code; any value outside 0 to 3 throws IllegalArgumentException and never
     * returns null.
     */
    public static final EventType get(int value) {
        for(EventType type : EnumSet.allOf(EventType.class)) {
            if(value == type.getValue()) {
                return type;
            }
        }

        throw new IllegalArgumentException("value is an unknown EventType value");
    }

    public final int getValue() {
        return this.value;
    }
}
