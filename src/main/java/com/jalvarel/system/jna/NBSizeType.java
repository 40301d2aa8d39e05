package com.jalvarel.system.jna;

import com.sun.jna.IntegerType;
import com.sun.jna.Native;

/**
 * Represents the NBSizeType used in the UIDAI NB Library
 */
public final class NBSizeType extends IntegerType {
	
	private static final long serialVersionUID = -3662754229571931576L;

	/**
	 * Default Constructor
	 */
	public NBSizeType() {
		this(0);
	}
	
	/**
	 * Constructor
	 * 
	 * @param value Value for the NBSizeType
	 */
	public NBSizeType(long value) {
		// The width follows the platform size_t (4 or 8 bytes), and the value is treated as
		// unsigned.
		super(Native.SIZE_T_SIZE, value, true);
	}
}
