/*
 * Mirrors a native service-info structure for JNA, whose public fields are laid out in the order
 * getFieldOrder gives. One constructor fills the fields from an NBUidaiServiceInfo and copies the
 * license bytes into newly allocated native memory. Another wraps an existing native block and
 * reads it into the fields. The nested ByReference variant is passed as a pointer rather than by
 * value, and can be built from an info object or by copying another instance field by field.
 */
package com.jalvarel.uidai.jna;

import com.jalvarel.system.jna.NBSizeType;
import com.jalvarel.uidai.NBUidaiServiceInfo;
import com.sun.jna.Memory;
import com.sun.jna.Pointer;
import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

public class NBUidaiServiceInfoAData extends Structure
{
    public int eEnvironment;
    public String szPlatformId;
    public String szPlatformName;
    public String szPlatformVersion;
    public String szDpId;
    public String szRdsId;
    public String szRdsVer;
    public String szPublicKeyFolder;
    public String szPrivateKeyFolder;
    /**
     * Address of the license bytes, paired with stLicenseDataSize; it is Pointer.NULL with a size
     * of 0 when no license was given.
     */
    public Pointer pLicenseData;
    public NBSizeType stLicenseDataSize;
    public boolean bEnableSafetyNet;
    public boolean bHasSpi;
    public String  szDeviceSpiName;
    public int iDeviceSpiAwakePin;
    public int iDeviceSpiResetPin;
    public int iDeviceSpiChipSelectPin;
    public int uiDeviceSpiFlags;
    public boolean bEnableAntilatent;
    public boolean bEnableAntispoofing;
    public int iAntispoofingThreshold;
    public boolean bHasUart;
    public int iUartPort;
    public boolean bHasBluetooth;
    /**
     * JNA embeds a primitive array inline in the structure, so its 17-byte length is part of the
     * native layout, and the array must exist before the structure size is computed.
     */
    public byte[] aBluetoothAddress = new byte[17];

    public NBUidaiServiceInfoAData()
    {
    }

    /**
     * A null info leaves every field at its default (the address array stays 17 zero bytes).
     */
    public NBUidaiServiceInfoAData(NBUidaiServiceInfo info)
    {
        super();
        if (info != null)
        {
            eEnvironment = info.getEnvironment().getValue();
            szPlatformId = info.getPlatformId();
            szPlatformName = info.getPlatformName();
            szPlatformVersion = info.getPlatformVersion();
            szDpId = info.getDpId();
            szRdsId = info.getRdsId();
            szRdsVer = info.getRdsVer();
            szPublicKeyFolder = info.getPublicKeyFolder();
            szPrivateKeyFolder = info.getPrivateKeyFolder();

            // These defaults cover a null license: a null pointer with a zero size, so the native
            // side sees no license data.
            pLicenseData = Pointer.NULL;
            stLicenseDataSize = new NBSizeType(0L);
            if (info.getLicense() != null)
            {
                // Native memory sized to the license. Holding it in this field keeps the JNA
                // Memory reachable, so the buffer is not freed while the structure refers to it.
                pLicenseData = new Memory(info.getLicense().length);
                pLicenseData.write(0L, info.getLicense(), 0, info.getLicense().length);
                stLicenseDataSize = new NBSizeType(info.getLicense().length);
            }

            bEnableSafetyNet = info.getEnableSafetyNet();
            bHasSpi = info.isHasSpi();
            szDeviceSpiName = info.getSpiName();
            iDeviceSpiAwakePin = info.getSpiAwakePin();
            iDeviceSpiResetPin = info.getSpiResetPin();
            iDeviceSpiChipSelectPin = info.getSpiChipSelectPin();
            uiDeviceSpiFlags = info.getSpiFlags();
            bEnableAntilatent = info.getEnableAntilatent();
            bEnableAntispoofing = info.getEnableAntispoofing();
            iAntispoofingThreshold = info.getAntispoofingThreshold();
            bHasUart = info.isHasUart();
            iUartPort = info.getUartPort();
            bHasBluetooth = info.isHasBluetooth();
            aBluetoothAddress = info.getBluetoothAddress();
        }
    }

    /**
     * Wraps an existing native structure at peer. read() then copies its native contents into the
     * Java fields, which would otherwise keep their defaults.
     */
    public NBUidaiServiceInfoAData(Pointer peer)
    {
        super(peer);
        read();
    }

    @Override
    protected List<String> getFieldOrder()
    {
        // JNA lays out the fields in exactly this order, so it must match the native struct and
        // each name must match a declared field. Adding or reordering an entry here changes the
        // layout.
        return Arrays.asList("eEnvironment", "szPlatformId", "szPlatformName", "szPlatformVersion", "szDpId",
                "szRdsId", "szRdsVer", "szPublicKeyFolder", "szPrivateKeyFolder", "pLicenseData", "stLicenseDataSize",
                "bEnableSafetyNet", "bHasSpi", "szDeviceSpiName", "iDeviceSpiAwakePin", "iDeviceSpiResetPin", "iDeviceSpiChipSelectPin",
                "uiDeviceSpiFlags", "bEnableAntilatent", "bEnableAntispoofing", "iAntispoofingThreshold", "bHasUart", "iUartPort",
                "bHasBluetooth", "aBluetoothAddress");
    }

    public static class ByReference extends NBUidaiServiceInfoAData implements Structure.ByReference
    {
        public ByReference()
        {
            // The cast picks the NBUidaiServiceInfo constructor, because a bare null would match
            // both single-argument constructors. The result keeps all defaults.
            this((NBUidaiServiceInfo)null);
        }

        public ByReference(NBUidaiServiceInfo info)
        {
            super(info);
        }

        /**
         * Copies another instance field by field. The license pointer and the address array are
         * shared references, so both structures point at the same native buffer and the same byte
         * array. A null source leaves the defaults.
         */
        public ByReference(NBUidaiServiceInfoAData infoData)
        {
            super();
            if (infoData != null)
            {
                eEnvironment = infoData.eEnvironment;
                szPlatformId = infoData.szPlatformId;
                szPlatformName = infoData.szPlatformName;
                szPlatformVersion = infoData.szPlatformVersion;
                szDpId = infoData.szDpId;
                szRdsId = infoData.szRdsId;
                szRdsVer = infoData.szRdsVer;
                szPublicKeyFolder = infoData.szPublicKeyFolder;
                szPrivateKeyFolder = infoData.szPrivateKeyFolder;
                pLicenseData = infoData.pLicenseData;
                stLicenseDataSize = infoData.stLicenseDataSize;
                bEnableSafetyNet = infoData.bEnableSafetyNet;
                bHasSpi = infoData.bHasSpi;
                szDeviceSpiName = infoData.szDeviceSpiName;
                iDeviceSpiAwakePin = infoData.iDeviceSpiAwakePin;
                iDeviceSpiResetPin = infoData.iDeviceSpiResetPin;
                iDeviceSpiChipSelectPin = infoData.iDeviceSpiChipSelectPin;
                uiDeviceSpiFlags = infoData.uiDeviceSpiFlags;
                bEnableAntilatent = infoData.bEnableAntilatent;
                bEnableAntispoofing = infoData.bEnableAntispoofing;
                iAntispoofingThreshold = infoData.iAntispoofingThreshold;
                bHasUart = infoData.bHasUart;
                iUartPort = infoData.iUartPort;
                bHasBluetooth = infoData.bHasBluetooth;
                aBluetoothAddress = infoData.aBluetoothAddress;
            }
        }
    }
}
