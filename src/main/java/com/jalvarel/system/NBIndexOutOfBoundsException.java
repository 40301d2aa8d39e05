/*
 * An IndexOutOfBoundsException paired with a native error code, created only from within
 * com.jalvarel.system.
 */
package com.jalvarel.system;

/**
 * IndexOutOfBoundsException that carries a native error code.
 */
public final class NBIndexOutOfBoundsException extends IndexOutOfBoundsException implements NBThrowable
{
	private static final long serialVersionUID = 1L;
	private final int code;

	NBIndexOutOfBoundsException(int code, String message)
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
