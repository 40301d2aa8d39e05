/*
 * A RuntimeException carrying a native error code. Its package-private constructor limits creation
 * to this package.
 */
package com.jalvarel.system;

/**
 * RuntimeException that carries a native error code.
 */
public final class NBRuntimeException extends RuntimeException implements NBThrowable
{
	private static final long serialVersionUID = 1L;
	private final int code;

	NBRuntimeException(int code, String message)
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
