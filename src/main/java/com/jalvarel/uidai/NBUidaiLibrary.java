package com.jalvarel.uidai;

import com.jalvarel.system.NBErrors;
import com.jalvarel.system.NBSystemLibrary;
import com.jalvarel.system.NBVersion;
import com.jalvarel.system.jna.NBVersionData;
import com.sun.jna.Native;
import com.sun.jna.NativeLibrary;

/**
 * The interface class to the Android UIDAI service extension API native library.
 */
public final class NBUidaiLibrary
{
	// Native library
	public static final NativeLibrary NATIVE_LIBRARY;

	/**
	 * Loads the Android UIDAI service extension API native library.
	 */
	static
	{
		// Loads the Android UIDAI service extension API native library.
		try
		{
			// Get the native library
			NATIVE_LIBRARY = NativeLibrary.getInstance(
				"NBUidai",
				NBSystemLibrary.API_OPTIONS);

			// Register the native library
			Native.register(
				NBUidaiLibrary.class,
				NATIVE_LIBRARY);
		}
		catch (Throwable e)
		{
			// Throw the exception
			throw new ExceptionInInitializerError(e);
		}
	}
	
	/**
	 * Constructor.
	 */
	private NBUidaiLibrary ()
	{
		// Nothing to do here
	}

	/**
	 * Gets the version of the Android UIDAI service extension API native library built into your application.
	 */
	public static final NBVersion getVersion ()
	{
		// Get the current version
		NBVersionData.ByReference versionData = new NBVersionData.ByReference();
		// The native method is static, so this call first runs the class's static loader; a
		// missing NBUidai library surfaces as ExceptionInInitializerError here.
		NBErrors.requireNoErr(NBUidaiLibraryGetVersion(versionData));
		// Conversion happens only after requireNoErr returned, so a failed native call never
		// reaches this line.
		return versionData.toVersion();
	}

	/**
	 * Gets the version of the Android UIDAI service extension API native library.
	 * 
	 * @param versionData
	 *          The current version.
	 */
	private static native int NBUidaiLibraryGetVersion (NBVersionData.ByReference versionData);
}
