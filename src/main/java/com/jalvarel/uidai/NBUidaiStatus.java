package com.jalvarel.uidai;

import java.util.EnumSet;

/**
 * An enumeration with the Android UIDAI service extension statuses.
 */
public enum NBUidaiStatus
{
	/**
	 * Not initialized status
	 */
	NOT_INITIALIZED(0),

	/**
	 * Ready status
	 */
	READY(1),

	/**
	 * Not ready status
	 */
	NOT_READY(2),

	/**
	 * Used status
	 */
	USED(3),

	/**
	 * Firmware update in progress status
	 */
	FW_UPDATE_IN_PROGRESS(4);

	// Value
	private int value;

	/**
	 * Constructor.
	 * 
	 * @param value
	 *          The value to associate.
	 */
	private NBUidaiStatus (int value)
	{
		this.value = value;
	}

	/**
	 * Gets the status for the corresponding value.
	 * 
	 * @param value
	 *          The value to search for.
	 */
	public static final NBUidaiStatus get (int value)
	{
		// Matches on the stored value, so reordering the constants keeps each numeric code.
		for (NBUidaiStatus object : EnumSet.allOf(NBUidaiStatus.class))
		{
			if (value == object.getValue()) return object;
		}
		// Values outside 0 to 4 throw instead of mapping to any status.
		throw new IllegalArgumentException("value is an unknown NBUidaiStatus value");
	}

	/**
	 * Gets the value associated with this Android UIDAI service extension status.
	 */
	public final int getValue ()
	{
		return value;
	}
}
