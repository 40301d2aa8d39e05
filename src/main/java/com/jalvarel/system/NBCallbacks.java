package com.jalvarel.system;

import java.util.Collections;
import java.util.EventListener;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/**
 * Class that used for callback register/unregister in native code. 
 */
public final class NBCallbacks 
{
	/**
	 * Callbacks map. 
	 */
	private static Map<Integer, NBCallbackParam> callbackMap = 
		Collections.synchronizedMap(new HashMap<Integer, NBCallbackParam>());
	
	private NBCallbacks()
	{	
	}
	
	/**
	 * Adds parameter to the map. 
	 * @param param event listener parameters
	 * @return event listener key 
	 */
	public static synchronized int add(NBCallbackParam param)
	{
        // Draws random keys until one is unused; any int, including zero or a negative value, can
        // be returned.
        Random rnd = new Random();
        
		int callbackKey;
		do
		{
			callbackKey = rnd.nextInt();
		} 
		while (callbackMap.containsKey(callbackKey));
		// The check and the put both run under the class lock, so two concurrent adds never get
		// the same key.
		callbackMap.put(callbackKey, param);
		return callbackKey;
	}
	
    public static synchronized int add(Object target, EventListener listener)
    {
        return add(new NBCallbackParam(target, listener));
    }
	
	/**
	 * Returns parameter by specified key. 
	 * 
	 * @param key parameter key.
	 * @return event listener
	 */
	public static synchronized NBCallbackParam get(int key)
	{
		// Returns null for a key that was never added or has been removed.
		return callbackMap.get(key);
	}
	
	/**
	 * Removes parameters by key. 
	 * @param key parameter key.
	 */
	public static synchronized void remove(int key)
	{
		callbackMap.remove(key);
	}
}
