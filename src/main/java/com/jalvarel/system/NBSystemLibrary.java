/*
 * Loads the native library during class initialization with ASCII Win32-style options, adding
 * stdcall only on 32-bit Windows. It then exposes those options and the library handle so that
 * classes such as NBErrors can register native methods against it. Any failure during loading is
 * rethrown as ExceptionInInitializerError.
 */
package com.jalvarel.system;

import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.NativeLibrary;
import com.sun.jna.Platform;
import com.sun.jna.win32.StdCallLibrary;
import com.sun.jna.win32.W32APIOptions;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Represents native library. 
 */
public final class NBSystemLibrary 
{
	/** 
	 * NBSystemLibrary source options 
	 */
    public static final Map<String, Object> API_OPTIONS;

	/** Native library */
	static final NativeLibrary NATIVE_LIBRARY;
	
	static 
	{
		try 
		{
			Map<String, Object> options = new HashMap<String, Object>();
			options.putAll(W32APIOptions.ASCII_OPTIONS);
			// use stdcall on 32-bit Windows
			if (Platform.isWindows() && !Platform.is64Bit()) 
			{
				options.put(Library.OPTION_CALLING_CONVENTION, 
							StdCallLibrary.STDCALL_CONVENTION);
			}
			// Wrapped as read-only so that callers sharing API_OPTIONS cannot change the settings
			// used for later bindings.
			API_OPTIONS = Collections.unmodifiableMap(options);
			
			NATIVE_LIBRARY = NativeLibrary.getInstance("NBUidai", NBSystemLibrary.API_OPTIONS);
			Native.register(NBSystemLibrary.class, NBSystemLibrary.NATIVE_LIBRARY);
		}
		catch (Throwable e) 
		{
			throw new ExceptionInInitializerError(e);
		}
	}
	
	private NBSystemLibrary() 
	{
	}
}
