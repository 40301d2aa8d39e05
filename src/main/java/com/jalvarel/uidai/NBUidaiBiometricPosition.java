package com.jalvarel.uidai;

import java.util.EnumSet;

/**
 * Biometric positions (ISO finger position codes, plus the face).
 */
public enum NBUidaiBiometricPosition
{
	UNKNOWN(0),
	RIGHT_THUMB(1),
	RIGHT_INDEX(2),
	RIGHT_MIDDLE(3),
	RIGHT_RING(4),
	RIGHT_LITTLE(5),
	LEFT_THUMB(6),
	LEFT_INDEX(7),
	LEFT_MIDDLE(8),
	LEFT_RING(9),
	LEFT_LITTLE(10),
	FACE(11);

	// Value
	private int value;

	private NBUidaiBiometricPosition (int value)
	{
		this.value = value;
	}

	/**
	 * Gets the position for the corresponding value.
	 */
	public static final NBUidaiBiometricPosition get (int value)
	{
		for (NBUidaiBiometricPosition object : EnumSet.allOf(NBUidaiBiometricPosition.class))
		{
			if (value == object.getValue()) return object;
		}
		throw new IllegalArgumentException("value is an unknown NBUidaiBiometricPosition value");
	}

	/**
	 * Gets the value associated with this position.
	 */
	public final int getValue ()
	{
		return value;
	}
}
