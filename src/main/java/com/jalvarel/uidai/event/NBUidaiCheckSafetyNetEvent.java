package com.jalvarel.uidai.event;

import com.jalvarel.uidai.NBUidaiSafetyNetResponse;

import java.util.EventObject;

/**
 * Represents an Android UIDAI service extension check Android SafetyNet event. 
 */
public final class NBUidaiCheckSafetyNetEvent extends EventObject
{
	// Unique identifier
	private static final long serialVersionUID = -6251501840037646377L;

	// Fields
	private String token;
	private NBUidaiSafetyNetResponse response;

	/**
	 * Constructor.
	 * 
	 * @param source
	 *          The object on which the event initially occurred.
	 * @param token
	 *          The token.
	 */
	public NBUidaiCheckSafetyNetEvent (Object source, String token)
	{
		// Constructor
		super(source);
		
		// Set the object data
		this.token = token;
	}

	/**
	 * Gets the token.
	 */
	public String getToken ()
	{
		// Stored as passed; null is accepted.
		return token;
	}

	/**
	 * Gets the Android SafetyNet response.
	 */
	public NBUidaiSafetyNetResponse getResponse ()
	{
		// Null until setResponse is called; only the token is set at construction.
		return response;
	}

	/**
	 * Sets the Android SafetyNet response.
	 * 
	 * @param response
	 *          The Android SafetyNet response.
	 */
	public void setResponse (NBUidaiSafetyNetResponse response)
	{
		// Stored as given with no check; a later call replaces an earlier one.
		this.response = response;
	}
}
