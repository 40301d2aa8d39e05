package com.jalvarel.uidai.event;

import com.jalvarel.uidai.NBUidaiLogType;

import java.util.EventObject;

/**
 * Represents an Android UIDAI service extension log event. 
 */
public final class NBUidaiLogEvent extends EventObject
{
	// Unique identifier
	private static final long serialVersionUID = -9082358579471697649L;

	// Fields
	private NBUidaiLogType logType;
	private String logMessage;

	/**
	 * Constructor.
	 * 
	 * @param source
	 *          The object on which the event initially occurred.
	 * @param logType
	 *          The event log type.
	 * @param logMessage
	 *          The event log message.
	 */
	public NBUidaiLogEvent (Object source, NBUidaiLogType logType, String logMessage)
	{
		// Constructor
		super(source);

		// Set the object data
		this.logType = logType;
		// Both values are fixed here and have no setters. EventObject has already thrown
		// IllegalArgumentException if source was null.
		this.logMessage = logMessage;
	}

	/**
	 * Gets the log type for this event.
	 */
	public NBUidaiLogType getLogType ()
	{
		// May be null; the constructor does not check it.
		return logType;
	}
	
	/**
	 * Gets the log message for this event.
	 */
	public String getLogMessage ()
	{
		return logMessage;
	} 
}
