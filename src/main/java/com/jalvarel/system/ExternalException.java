/*
 * Unchecked exception that carries a numeric error code; the no-argument and message-only
 * constructors default that code to NBErrors.ERROR_EXTERNAL.
 */
package com.jalvarel.system;

/**
 * Class for external errors exceptions.
 */
@SuppressWarnings("javadoc")
public class ExternalException 
	extends JalvaRelExceptionBase implements NBThrowable
{
	private static final long serialVersionUID = -2735849901830093692L;
	
	ExternalException() 
	{ 
		this(NBErrors.ERROR_EXTERNAL, null); 
	}
	
	ExternalException(String message) 
	{ 
		this(NBErrors.ERROR_EXTERNAL, message); 
	}
	
	ExternalException(int code, String message)
	{
		super(code, message);
	}
	
	@Override
	public String toString()
	{
		// Omits the class name, and yields null when built without a message.
		return getMessage();
	}
}
