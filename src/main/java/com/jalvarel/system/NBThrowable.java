package com.jalvarel.system;

/**
 * Implemented by every exception that carries a native error code.
 */
public interface NBThrowable
{
	/**
	 * Returns the native error code.
	 * 
	 * @return the error code
	 */
	int getCode();
}
