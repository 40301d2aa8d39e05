package com.jalvarel.uidai;

import java.util.EnumSet;

/**
 * UIDAI environment types
 */
public enum NBUidaiEnvironment {
	
	/**
	 * Each constant's value is the code exchanged with the native library.
	 */
	STAGING(0),
	PRE_PRODUCTION(1),
	PRODUCTION(2);
	
	NBUidaiEnvironment(int value) {
		this.value = value;
	}
	
	/**
	 * Get NBUidaiEnvironment enumeration from value
	 * 
	 * @param value
	 * @return NBUidaiEnvironment enumeration associated with value
	 */
	public static final NBUidaiEnvironment get(int value) {
		// Any value outside 0 to 2 matches no constant and throws IllegalArgumentException.
		for (NBUidaiEnvironment type : EnumSet.allOf(NBUidaiEnvironment.class)) {
			if (value == type.getValue())
				return type;
		}
		
		throw new IllegalArgumentException("value is an unknown NBUidaiEnvironment value");
	}
	
	/**
	 * Gets the value associated with the NBUidaiEnvironment
	 * 
	 * @return NBUidaiEnvironment value
	 */
	public final int getValue() {
		return value;
	}
	
	private int value;
}
