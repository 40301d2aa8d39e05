package com.jalvarel.uidai;

import java.util.EnumSet;

/**
 * An enumeration with the Android UIDAI service extension send packet protocols.
 */
public enum NBUidaiSendPacketProtocol
{
	/**
	 * HTTP protocol
	 */
	HTTP(0),

	/**
	 * HTTPS protocol
	 */
	HTTPS(1);

	// Value
	private int value;

	/**
	 * Constructor.
	 * 
	 * @param value
	 *          The value to associate.
	 */
	private NBUidaiSendPacketProtocol (int value)
	{
		this.value = value;
	}

	/**
	 * Gets the send packet protocol for the corresponding value.
	 * 
	 * @param value
	 *          The value to search for.
	 */
	public static final NBUidaiSendPacketProtocol get (int value)
	{
		// Matches on the stored value, so reordering the constants keeps each numeric code.
		for (NBUidaiSendPacketProtocol object : EnumSet.allOf(NBUidaiSendPacketProtocol.class))
		{
			if (value == object.getValue()) return object;
		}
		// Only 0 and 1 map; every other int throws.
		throw new IllegalArgumentException("value is an unknown NBUidaiSendPacketProtocol value");
	}

	/**
	 * Gets the value associated with this Android UIDAI service extension send packet protocol.
	 */
	public final int getValue ()
	{
		return value;
	}
}
