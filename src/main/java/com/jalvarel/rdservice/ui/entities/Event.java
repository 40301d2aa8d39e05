/*
 * Immutable record of one UI event: a severity type, an action code, a main message and an
 * optional second message. The shorter constructors chain down to the four-argument one and fill
 * in defaults.
 */
package com.jalvarel.rdservice.ui.entities;

public class Event
{
    private EventType type;
    private EventAction action;
    private String message;
    private String additionalMessage;

    /**
     * Defaults to type NONE and action NONE, with message "" and additionalMessage null.
     */
    public Event() {
        this(EventType.NONE, EventAction.NONE);
    }

    public Event(EventType type, EventAction action) {
        this(type, action, "");
    }

    public Event(EventType type, EventAction action, String message) {
        this(type, action, message, null);
    }

    public Event(EventType type, EventAction action, String message, String additionalMessage) {
        this.type = type;
        this.action = action;
        this.message = message;
        this.additionalMessage = additionalMessage;
    }

    public EventType getType() {
        return this.type;
    }

    public EventAction getAction() {
        return this.action;
    }

    public String getMessage() {
        return this.message;
    }

    public String getAdditionalMessage() {
        return this.additionalMessage;
    }
}
