package com.jalvarel.uidai;

import java.util.EnumSet;

/**
 * An enumeration with the Android UIDAI service extension send packet methods.
 */
public enum NBUidaiSendPacketMethod
{
	/**
	 * GET method
	 */
	GET(0),

	/**
	 * POST method
	 */
	POST(1),
	
	/**
	 * PUT method
	 */
	PUT(2);

	// Value
	private int value;

	/**
	 * Constructor.
	 * 
	 * @param value
	 *          The value to associate.
	 */
	private NBUidaiSendPacketMethod (int value)
	{
		this.value = value;
	}

	/**
	 * Gets the send packet method for the corresponding value.
	 * 
	 * @param value
	 *          The value to search for.
	 */
	public static final NBUidaiSendPacketMethod get (int value)
	{
		// Matches on the stored value, so reordering the constants keeps each numeric code.
		for (NBUidaiSendPacketMethod object : EnumSet.allOf(NBUidaiSendPacketMethod.class))
		{
			if (value == object.getValue()) return object;
		}
		// Only 0, 1 and 2 map; every other int throws.
		throw new IllegalArgumentException("value is an unknown NBUidaiSendPacketMethod value");
	}

	/**
	 * Gets the value associated with this Android UIDAI service extension send packet method.
	 */
	public final int getValue ()
	{
		return value;
	}
}
