/*
 * Maps a native device-info record for JNA: a 256-byte path buffer followed by three ints, in the
 * order getFieldOrder gives. An instance can be built empty, read from a Pointer, or filled from a
 * string.
 */
package com.jalvarel.devices.jna;

import com.sun.jna.Pointer;
import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

/**
 * Corresponds to NBDeviceInfoExAData data structure.
 */
public class NBDeviceInfoExAData extends Structure
{
  public static class ByReference extends NBDeviceInfoExAData implements Structure.ByReference
  {
    public ByReference()
    {
      this(null);
    }

    public ByReference(NBDeviceInfoExAData val)
    {
      if (val != null)
      {
        // szPath takes val's array itself, so both structures share one buffer; a null val keeps
        // the defaults.
        this.szPath = val.szPath;
        this.iFileDescriptor = val.iFileDescriptor;
        this.iVendorId = val.iVendorId;
        this.iProductId = val.iProductId;
      }
    }

    public ByReference(String szPath, int iFileDescriptor, int iVendorId, int iProductId)
    {
      super(szPath, iFileDescriptor, iVendorId, iProductId);
    }
  }

  public byte[] szPath          = new byte[256];
  public int    iFileDescriptor = 0;
  public int    iVendorId       = 0;
  public int    iProductId      = 0;

  public NBDeviceInfoExAData()
  {
  }

  public NBDeviceInfoExAData(Pointer p)
  {
    super(p);
    // Fills the Java fields from the native memory at p.
    read();
  }

  public NBDeviceInfoExAData(String szPath, int iFileDescriptor, int iVendorId, int iProductId)
  {
    this();

    // getBytes uses the default charset; more than 256 bytes makes arraycopy throw, while fewer
    // leave the zeroed tail of the buffer in place.
    byte[] utf_path = szPath.getBytes();
    System.arraycopy(utf_path, 0, this.szPath, 0, utf_path.length);

    this.iFileDescriptor = iFileDescriptor;
    this.iVendorId = iVendorId;
    this.iProductId = iProductId;
  }

  @Override
  protected List<String> getFieldOrder()
  {
    return Arrays.asList("szPath", "iFileDescriptor", "iVendorId", "iProductId");
  }
}
