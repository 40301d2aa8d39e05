package com.jalvarel.system;

import java.util.EventListener;

/**
 * Class that describes callback parameter for native to Java callbacks.
 */
public final class NBCallbackParam 
{
	private final Object target;
	private final EventListener listener;
	
	NBCallbackParam(Object target, EventListener listener)
	{
		this.target = target;
		this.listener = listener;
	}
	
	/**
	 * Returns the target object.
	 * 
	 * @return the target object.
	 */
	public Object getTarget() 
	{
		return target;
	}
	
	/**
	 * Returns the event listener.
	 * 
	 * @return the event listener.
	 */
	public EventListener getListener() 
	{
		return listener;
	}
	
	@Override
	public int hashCode()
	{
		// The hash uses only the listener, to match equals; a null listener makes this throw.
		return listener.hashCode();
	}
	
	@Override
	public boolean equals(Object o)
	{
		NBCallbackParam param = (o instanceof NBCallbackParam) ? (NBCallbackParam)o : null;
		// Equality ignores the target, so two params with the same listener are equal.
		return listener.equals((param != null) ? param.listener : null);
	}
}
