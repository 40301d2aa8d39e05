package com.jalvarel.uidai.event;

import com.jalvarel.uidai.NBUidaiEventType;

import java.util.EventObject;

/**
 * Represents an Android UIDAI service extension event event. 
 */
public final class NBUidaiEventEvent extends EventObject
{
	// Unique identifier
	private static final long serialVersionUID = -6251501840037646377L;

	// Fields
	private NBUidaiEventType eventType;
	private String eventDetails;

	/**
	 * Constructor.
	 * 
	 * @param source
	 *          The object on which the event initially occurred.
	 * @param eventType
	 *          The event type.
	 * @param eventDetails
	 *          The event details.
	 */
	public NBUidaiEventEvent (Object source, NBUidaiEventType eventType, String eventDetails)
	{
		// Constructor
		super(source);
		
		// Set the object data
		this.eventType = eventType;
		// Both values are fixed here and have no setters. EventObject has already thrown
		// IllegalArgumentException if source was null.
		this.eventDetails = eventDetails;
	}

	/**
	 * Gets the event type that caused this event.
	 */
	public NBUidaiEventType getEventType ()
	{
		// May be null; the constructor does not check it.
		return eventType;
	}
	
	/**
	 * Gets the event details that caused this event.
	 */
	public String getEventDetails ()
	{
		return eventDetails;
	} 
}
