/*
 * An OutOfMemoryError that also reports, through getCode, the native error code it was built with.
 */
package com.jalvarel.system;

/**
 * OutOfMemoryError that carries a native error code.
 */
public final class NBOutOfMemoryError extends OutOfMemoryError implements NBThrowable
{
	private static final long serialVersionUID = 1L;
	private final int code;

	NBOutOfMemoryError(int code, String message)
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
