package com.jalvarel.uidai;

/**
 * The answer to a face capture request.
 */
public final class NBUidaiCaptureFaceResponse
{
	private int statusCode;
	private String statusReason;
	private byte[] faceData;

	/**
	 * Constructor.
	 */
	public NBUidaiCaptureFaceResponse (int statusCode, String statusReason, byte[] faceData)
	{
		this.statusCode = statusCode;
		this.statusReason = statusReason;
		this.faceData = faceData;
	}

	/**
	 * Gets the status code.
	 */
	public int getStatusCode ()
	{
		return statusCode;
	}

	/**
	 * Gets the status reason.
	 */
	public String getStatusReason ()
	{
		return statusReason;
	}

	/**
	 * Gets the face data.
	 */
	public byte[] getFaceData ()
	{
		return faceData;
	}
}
