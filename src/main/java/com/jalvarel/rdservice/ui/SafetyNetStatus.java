/*
 * Maps the integer codes 0 to 3 to status constants and back. get checks each constant and throws
 * IllegalArgumentException for any other code, such as 4.
 */
package com.jalvarel.rdservice.ui;

import java.util.EnumSet;

public enum SafetyNetStatus {
	NORESULT(0), PASSED(1), FAILED(2), RETRY(3);

	private int value;

	private SafetyNetStatus(int value) {
		this.value = value;
	}

	public static final SafetyNetStatus get(int value) {
		for (SafetyNetStatus s : EnumSet.allOf(SafetyNetStatus.class)) {
			if (value == s.getValue()) {
				return s;
			}
		}
		throw new IllegalArgumentException(
				"value is an unknown SafetyNetStatus value");
	}

	public final int getValue() {
		return value;
	}

}
