/*
 * An IllegalArgumentException holding a native error code. Only code in this package can create
 * it.
 */
package com.jalvarel.system;

/**
 * IllegalArgumentException that carries a native error code.
 */
public final class NBIllegalArgumentException extends IllegalArgumentException implements NBThrowable
{
	private static final long serialVersionUID = 1L;
	private final int code;

	NBIllegalArgumentException(int code, String message)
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
