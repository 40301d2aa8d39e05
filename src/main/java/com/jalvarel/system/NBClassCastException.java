/*
 * A ClassCastException carrying a native error code. Its package-private constructor limits
 * creation to this package.
 */
package com.jalvarel.system;

/**
 * ClassCastException that carries a native error code.
 */
public final class NBClassCastException extends ClassCastException implements NBThrowable
{
	private static final long serialVersionUID = 1L;
	private final int code;

	NBClassCastException(int code, String message)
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
