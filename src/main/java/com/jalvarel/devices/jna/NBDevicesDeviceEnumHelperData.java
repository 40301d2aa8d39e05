/*
 * Maps a native enumeration helper for JNA: a context value followed by init, terminate and update
 * callbacks, in getFieldOrder's order. It can be read from a Pointer or passed as a pointer
 * through ByReference.
 */
package com.jalvarel.devices.jna;

import com.jalvarel.devices.NBDevicesDeviceEnumHelper;
import com.jalvarel.system.jna.NBSizeType;
import com.sun.jna.Pointer;
import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

/**
 * Corresponds to NBDevicesDeviceEnumHelper data structure.
 */
public class NBDevicesDeviceEnumHelperData extends Structure
{
	public static class ByReference extends NBDevicesDeviceEnumHelperData implements Structure.ByReference
	{
		public ByReference()
		{
			this(null);
		}

		public ByReference(NBDevicesDeviceEnumHelperData val)
		{
			if (val != null)
			{
				// Copies references only, so the copy and val hold the same context and callback
				// objects; a null val leaves every field null.
				this.pContext = val.pContext;
				this.pInitProc = val.pInitProc;
				this.pTerminateProc = val.pTerminateProc;
				this.pUpdateProc = val.pUpdateProc;
			}
		}
	}

	public NBSizeType                                            pContext;
	public NBDevicesDeviceEnumHelper.NBDevicesEnumInitProc       pInitProc;
	public NBDevicesDeviceEnumHelper.NBDevicesEnumTerminateProc  pTerminateProc;
	public NBDevicesDeviceEnumHelper.NBDevicesEnumUpdateProc     pUpdateProc;

  public NBDevicesDeviceEnumHelperData()
  {
	}

	public NBDevicesDeviceEnumHelperData(Pointer p)
	{
		super(p);
		// Loads the four fields from the native memory at p.
		read();
  }

	@Override
	protected List<String> getFieldOrder()
	{
		return Arrays.asList(new String[] {"pContext", "pInitProc", "pTerminateProc", "pUpdateProc"});
  }
}
