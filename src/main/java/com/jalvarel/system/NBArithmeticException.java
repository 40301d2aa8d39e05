/*
 * An ArithmeticException that also holds the integer native error code it was built with, readable
 * through getCode.
 */
package com.jalvarel.system;

/**
 * ArithmeticException that carries a native error code.
 */
public final class NBArithmeticException extends ArithmeticException implements NBThrowable
{
	private static final long serialVersionUID = 1L;
	private final int code;

	NBArithmeticException(int code, String message)
	{
		super(message);
		this.code = code;
	}

	@Override
	public int getCode()
	{
		return code;
	}
}
