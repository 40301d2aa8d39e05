/*
 * An UnsupportedOperationException paired with a native error code, which callers read back
 * through NBThrowable's getCode.
 */
package com.jalvarel.system;

/**
 * UnsupportedOperationException that carries a native error code.
 */
public final class NBUnsupportedOperationException extends UnsupportedOperationException implements NBThrowable
{
	private static final long serialVersionUID = 1L;
	private final int code;

	NBUnsupportedOperationException(int code, String message)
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
