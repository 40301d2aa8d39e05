/*
 * An IOException that also reports, through getCode, the native error code given at construction.
 */
package com.jalvarel.system;

/**
 * IOException that carries a native error code.
 */
public final class NBIOException extends java.io.IOException implements NBThrowable
{
	private static final long serialVersionUID = 1L;
	private final int code;

	NBIOException(int code, String message)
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
