/*
 * A checked TimeoutException that also holds the native error code it was constructed with.
 */
package com.jalvarel.system;

/**
 * TimeoutException that carries a native error code.
 */
public final class NBTimeoutException extends java.util.concurrent.TimeoutException implements NBThrowable
{
	private static final long serialVersionUID = 1L;
	private final int code;

	NBTimeoutException(int code, String message)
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
