package com.jalvarel.uidai;

/**
 * The answer to a send packet.
 */
public final class NBUidaiReceivePacket
{
	private int statusCode;
	private String statusReason;
	private String contentType;
	private byte[] data;

	/**
	 * Constructor.
	 */
	public NBUidaiReceivePacket (int statusCode, String statusReason, String contentType, byte[] data)
	{
		this.statusCode = statusCode;
		this.statusReason = statusReason;
		this.contentType = contentType;
		this.data = data;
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
	 * Gets the content type.
	 */
	public String getContentType ()
	{
		return contentType;
	}

	/**
	 * Gets the data.
	 */
	public byte[] getData ()
	{
		return data;
	}
}
