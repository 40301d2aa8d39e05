/*
 * Unchecked exception base that holds an integer error code, set by the constructor and read
 * through the final getCode.
 */
package com.jalvarel.system;

/**
 * Base class for NExBioApi compatible exceptions.
 *
 */
@SuppressWarnings("javadoc")
public abstract class JalvaRelExceptionBase 
	extends RuntimeException 
	implements NBThrowable
{

	private static final long serialVersionUID = 6888089888797528673L;
	private int code;

	protected JalvaRelExceptionBase(int code, String message)
	{
		super(message);
		this.code = code;
	}

	@Override
	public final int getCode()
	{
		return code;
	}
}
