package com.jalvarel.uidai;

import java.util.EnumSet;

/**
 * An enumeration with the Android UIDAI service extension PID formats.
 */
public enum NBUidaiPidFormat
{
	/**
	 * XML format
	 */
	XML(0),

	/**
	 * Protocol buffers format
	 */
	PROTOBUF(1);

	// Value
	private int value;

	/**
	 * Constructor.
	 * 
	 * @param value
	 *          The value to associate.
	 */
	private NBUidaiPidFormat (int value)
	{
		this.value = value;
	}

	/**
	 * Gets the PID format for the corresponding value.
	 * 
	 * @param value
	 *          The value to search for.
	 */
	public static final NBUidaiPidFormat get (int value)
	{
		// Matches on the stored value rather than ordinal(), so reordering the constants keeps
		// their codes.
		for (NBUidaiPidFormat object : EnumSet.allOf(NBUidaiPidFormat.class))
		{
			if (value == object.getValue()) return object;
		}
		// Only 0 and 1 map; every other int throws.
		throw new IllegalArgumentException("value is an unknown NBUidaiPidFormat value");
	}

	/**
	 * Gets the value associated with this Android UIDAI service extension PID format.
	 */
	public final int getValue ()
	{
		return value;
	}
}
