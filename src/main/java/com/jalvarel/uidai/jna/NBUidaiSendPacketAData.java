package com.jalvarel.uidai.jna;

import com.jalvarel.system.jna.NBSizeType;
import com.sun.jna.Pointer;
import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

/**
 * The Class NBUidaiSendPacketAData.
 */
public class NBUidaiSendPacketAData extends Structure {
    /**
     * Instantiates a new NBUidai send packet AData.
     */
    public NBUidaiSendPacketAData() {
        super();
    }

    public int eProtocol;
    public String szHost;
    public String szPath;
    public int eMethod;
    public String szContentType;
    /**
     * The structure holds only the addresses in arsHeaders and pData. read() does not fetch what
     * they point to, and a ByReference copy shares the same native memory.
     */
    public Pointer arsHeaders;
    public int uiHeaderCount;
    public Pointer pData;
    public NBSizeType stDataSize;

    /**
     * Instantiates a new NBUidai send packet AData.
     *
     * @param pointer the pointer
     */
    public NBUidaiSendPacketAData(Pointer pointer) {
        // There is no constructor from a model object, so instances are only filled from native
        // memory at pointer.
        super(pointer);
        read();
    }

    /**
     * This order must match the native struct exactly.
     */
    @Override
    protected List<String> getFieldOrder() {
        return Arrays.asList("eProtocol", "szHost", "szPath", "eMethod", "szContentType",
                "arsHeaders", "uiHeaderCount", "pData", "stDataSize");
    }

    /**
     * The ByReference subclass of NBUidaiSendPacketAData.
     */
    public static class ByReference extends NBUidaiSendPacketAData implements Structure.ByReference {
        /**
         * Instantiates a new NBUidai send packet AData.
         */
        public ByReference() {
            // Here a bare null is unambiguous, because only one single-argument constructor
            // exists.
            this(null);
        }

        /**
         * Instantiates a new NBUidai send packet AData.
         *
         * @param value the value
         */
        public ByReference(NBUidaiSendPacketAData value) {
            // The copy shares arsHeaders, pData and stDataSize with value. A null value leaves
            // every field at its default.
            if (value != null) {
                eProtocol = value.eProtocol;
                szHost = value.szHost;
                szPath = value.szPath;
                eMethod = value.eMethod;
                szContentType = value.szContentType;
                arsHeaders = value.arsHeaders;
                uiHeaderCount = value.uiHeaderCount;
                pData = value.pData;
                stDataSize = value.stDataSize;
            }
        }
    }
}
