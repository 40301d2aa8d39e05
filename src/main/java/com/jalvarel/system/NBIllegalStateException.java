/*
 * An IllegalStateException that carries the native error code it was built with and exposes it
 * through getCode.
 */
package com.jalvarel.system;

/**
 * IllegalStateException that carries a native error code.
 */
public final class NBIllegalStateException extends IllegalStateException implements NBThrowable
{
	private static final long serialVersionUID = 1L;
	private final int code;

	NBIllegalStateException(int code, String message)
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
