package com.jalvarel.system.jna;

import com.sun.jna.IntegerType;

/**
 * Represents the NBUInt used in the UIDAI NB Library
 */
public final class NBUInt extends IntegerType {
	
	private static final long serialVersionUID = -5321785612643371419L;

	/**
	 * Default Constructor
	 */
	public NBUInt() {
		this(0);
	}
	
	/**
	 * Constructor
	 * 
	 * @param value Value for the NBUInt
	 */
	public NBUInt(long value) {
		// This is always 4 bytes wide and unsigned, whatever the platform word size.
		super(4, value, true);
	}
}
