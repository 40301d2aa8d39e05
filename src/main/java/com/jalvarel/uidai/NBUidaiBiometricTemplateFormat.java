package com.jalvarel.uidai;

import java.util.EnumSet;

/**
 * Enumerates UIDAI biometric template formats
 */
public enum NBUidaiBiometricTemplateFormat {

	/**
	 * Each constant's value is the code exchanged with the native library and must stay in step
	 * with it.
	 */
	FMR(0),
	FIR(1),
	FID(2),
	FMRFIR(3);				// Combination of FMR and FIR templates
	
	NBUidaiBiometricTemplateFormat(int value) {
		this.value = value;
	}
	
	/**
	 * Gets the enumerated type from its value
	 * 
	 * @param value
	 * @return Enumerated type associated with the value
	 */
	public static final NBUidaiBiometricTemplateFormat get(int value) {
		// Does a linear scan over all constants. A value with no constant, such as 4, throws
		// IllegalArgumentException.
		for (NBUidaiBiometricTemplateFormat type : EnumSet.allOf(NBUidaiBiometricTemplateFormat.class)) {
			if (value == type.getValue()) {
				return type;
			}
		}
		
		throw new IllegalArgumentException("value is an unknown NBUidaiBiometricTemplateFormat value");
	}
	
	/**
	 * Gets the value associated with the enumerated type
	 * 
	 * @return Value associated with the type
	 */
	public final int getValue() {
		return value;
	}
	
	private int value;
}
