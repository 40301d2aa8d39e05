/*
 * A NullPointerException that also holds an integer native error code, which callers read through
 * getCode.
 */
package com.jalvarel.system;

/**
 * NullPointerException that carries a native error code.
 */
public final class NBNullPointerException extends NullPointerException implements NBThrowable
{
	private static final long serialVersionUID = 1L;
	private final int code;

	NBNullPointerException(int code, String message)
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
