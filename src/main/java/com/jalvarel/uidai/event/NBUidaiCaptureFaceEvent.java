package com.jalvarel.uidai.event;

import com.jalvarel.uidai.NBUidaiCaptureFaceResponse;

import java.util.EventObject;

/**
 * Represents an Android UIDAI service extension capture face event. 
 */
public final class NBUidaiCaptureFaceEvent extends EventObject
{
	// Unique identifier
	private static final long serialVersionUID = -7834160945374194743L;

	// Response fields
	private NBUidaiCaptureFaceResponse response;

	/**
	 * Constructor.
	 * 
	 * @param source
	 *          The object on which the event initially occurred.
	 */
	public NBUidaiCaptureFaceEvent (Object source)
	{
		// Constructor
		super(source);
	}

	/**
	 * Gets the Android UIDAI service extension capture face response.
	 */
	public NBUidaiCaptureFaceResponse getResponse ()
	{
		// Null until setResponse is called; the constructor sets only the source.
		return response;
	}

	/**
	 * Sets the Android UIDAI service extension capture face response data.
	 * 
	 * @param response
	 *          The Android UIDAI service extension capture face response data.
	 */
	public void setResponse (NBUidaiCaptureFaceResponse response)
	{
		// No check is made, so the response may be replaced or cleared with null at any time.
		this.response = response;
	}
}
