package com.jalvarel.uidai;

/**
 * A header of a send packet.
 */
public final class NBUidaiSendPacketHeader
{
	private String name;
	private String value;

	/**
	 * Constructor.
	 */
	public NBUidaiSendPacketHeader (String name, String value)
	{
		this.name = name;
		this.value = value;
	}

	/**
	 * Gets the name.
	 */
	public String getName ()
	{
		return name;
	}

	/**
	 * Gets the value.
	 */
	public String getValue ()
	{
		return value;
	}
}
