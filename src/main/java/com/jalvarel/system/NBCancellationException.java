/*
 * A CancellationException paired with a native error code that callers read back through
 * NBThrowable's getCode.
 */
package com.jalvarel.system;

/**
 * CancellationException that carries a native error code.
 */
public final class NBCancellationException extends java.util.concurrent.CancellationException implements NBThrowable
{
	private static final long serialVersionUID = 1L;
	private final int code;

	NBCancellationException(int code, String message)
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
