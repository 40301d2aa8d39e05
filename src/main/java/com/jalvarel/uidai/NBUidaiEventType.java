package com.jalvarel.uidai;

import java.util.EnumSet;

/**
 * An enumeration with the types of Android UIDAI service extension API specific events.
 */
public enum NBUidaiEventType
{
	/**
	 * Unknown
	 */
	UNKNOWN(0),

	/**
	 * Device added
	 */
	DEVICE_ADDED(100),

	/**
	 * Device removed
	 */
	DEVICE_REMOVED(101),

	/**
	 * Device registration started
	 */
	DEVICE_REGISTRATION_START(110),

	/**
	 * Device registration finished
	 */
	DEVICE_REGISTRATION_FINISH(111),

	/**
	 * Device registration failed
	 */
	DEVICE_REGISTRATION_ERROR(112),

	/**
	 * Device key rolling started
	 */
	DEVICE_ROTATION_KEYS_START(120),

	/**
	 * Device key rolling finished
	 */
	DEVICE_ROTATION_KEYS_FINISH(121),

	/**
	 * Device key rolling failed
	 */
	DEVICE_ROTATION_KEYS_ERROR(122),

	/**
	 * Device validation failed
	 */
	DEVICE_VALIDATION_ERROR(123),

	/**
	 * Service upgrade event occurred
	 */
	SERVICE_UPGRADE(200),

	/**
	 * Service destroy event occurred
	 */
	SERVICE_DESTROY(201),

	/**
	 * Service sync time event occurred
	 */
	SERVICE_SYNC_TIME(202),

	/**
	 * On service status change
	 */
	SERVICE_STATUS_CHANGED(203);

	// Value
	private int value;

	/**
	 * Constructor.
	 * 
	 * @param value
	 *          The value to associate.
	 */
	private NBUidaiEventType (int value)
	{
		this.value = value;
	}

	/**
	 * Gets the event type for the corresponding value.
	 * 
	 * @param value
	 *          The value to search for.
	 */
	public static final NBUidaiEventType get (int value)
	{
		// Looks up by the stored number, not ordinal(). The codes jump from 0 to 100s and 200s, so
		// ordinal() matches only UNKNOWN.
		for (NBUidaiEventType object : EnumSet.allOf(NBUidaiEventType.class))
		{
			if (value == object.getValue()) return object;
		}
		// Unlisted numbers throw instead of mapping to UNKNOWN; UNKNOWN comes back only for 0.
		throw new IllegalArgumentException("value is an unknown NBUidaiEventType value");
	}

	/**
	 * Gets the value associated with this Android UIDAI service extension specific event type.
	 */
	public final int getValue ()
	{
		// For every constant after UNKNOWN this number differs from ordinal().
		return value;
	}
}
