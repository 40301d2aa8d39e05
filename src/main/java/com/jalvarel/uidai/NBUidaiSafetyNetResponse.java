package com.jalvarel.uidai;

/**
 * A wrapper class for the Android SafetyNet server response.
 */
public final class NBUidaiSafetyNetResponse
{
	// Response fields
	private String response;
	private String errorCode;
	private String errorMessage;

	/**
	 * Constructor.
	 * 
	 * @param response
	 *          The Android SafetyNet server response.
	 * @param errorCode
	 *          The error code.
	 * @param errorMessage
	 *          The error message.
	 */
	public NBUidaiSafetyNetResponse (String response, String errorCode, String errorMessage)
	{
		// Set the object data
		this.response = response;
		// No argument is checked; any of the three may be null.
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
	}

	/**
	 * Constructor.
	 * 
	 * @param response
	 *          The Android SafetyNet server response.
	 */
	public NBUidaiSafetyNetResponse (String response)
	{
		// A plain response leaves errorCode and errorMessage null.
		this(response, null, null);
	}

	/**
	 * Constructor.
	 * 
	 * @param errorCode
	 *          The error code.
	 * @param errorMessage
	 *          The error message.
	 */
	public NBUidaiSafetyNetResponse (String errorCode, String errorMessage)
	{
		// An error result leaves response null, so callers can tell the two cases apart by which
		// side is null.
		this(null, errorCode, errorMessage);
	}

	/**
	 * Gets the Android SafetyNet server response.
	 */
	public String getResponse ()
	{
		return response;
	}

	/**
	 * Gets the error code.
	 */
	public String getErrorCode ()
	{
		return errorCode;
	}

	/**
	 * Gets the error message.
	 */
	public String getErrorMessage ()
	{
		return errorMessage;
	}
}
