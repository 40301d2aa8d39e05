package com.jalvarel.uidai;

import java.util.EnumSet;

/**
 * An enumeration with the Android UIDAI service extension log types.
 */
public enum NBUidaiLogType
{
	/**
	 * Unknown log type
	 */
	UNKNOWN(0),
	
	/**
	 * Error log type
	 */
	ERROR(1),
	
	/**
	 * Warning log type
	 */
	WARNING(2),
	
	/**
	 * Information log type
	 */
	INFORMATION(3),
	
	/**
	 * Debug log type
	 */
	DEBUG(4);

	// Value
	private int value;

	/**
	 * Constructor.
	 * 
	 * @param value
	 *          The value to associate.
	 */
	private NBUidaiLogType (int value)
	{
		this.value = value;
	}

	/**
	 * Gets the log type for the corresponding value.
	 * 
	 * @param value
	 *          The value to search for.
	 */
	public static final NBUidaiLogType get (int value)
	{
		// Matches on the stored value, so reordering the constants keeps each numeric code.
		for (NBUidaiLogType object : EnumSet.allOf(NBUidaiLogType.class))
		{
			if (value == object.getValue()) return object;
		}
		// Values outside 0 to 4 throw; they do not fall back to UNKNOWN.
		throw new IllegalArgumentException("value is an unknown NBUidaiLogType value");
	}

	/**
	 * Gets the value associated with this Android UIDAI service extension log type.
	 */
	public final int getValue ()
	{
		return value;
	}
}
