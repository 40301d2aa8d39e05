package com.jalvarel.uidai.jna;

import com.sun.jna.Pointer;
import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

/**
 * The Class NBUidaiSendPacketHeaderAData.
 */
public class NBUidaiSendPacketHeaderAData extends Structure {
    /**
     * Instantiates a new NBUidai send packet header AData.
     */
    public NBUidaiSendPacketHeaderAData() {
        super();
    }

    public String szHeader;
    public String szValue;

    /**
     * Instantiates a new NBUidai send packet header AData.
     *
     * @param pointer the pointer
     */
    public NBUidaiSendPacketHeaderAData(Pointer pointer) {
        // Reads the name and value pair from native memory at pointer.
        super(pointer);
        read();
    }

    /**
     * The header name comes before its value in the native layout.
     */
    @Override
    protected List<String> getFieldOrder() {
        return Arrays.asList("szHeader", "szValue");
    }

    /**
     * The ByReference subclass of NBUidaiSendPacketHeaderAData.
     */
    public static class ByReference extends NBUidaiSendPacketHeaderAData implements Structure.ByReference {
        /**
         * Instantiates a new NBUidai send packet header AData.
         */
        public ByReference() {
            // A bare null is unambiguous here, since there is only one single-argument
            // constructor.
            this(null);
        }

        /**
         * Instantiates a new NBUidai send packet header AData.
         *
         * @param value the value
         */
        public ByReference(NBUidaiSendPacketHeaderAData value) {
            // A null value leaves both strings null. Otherwise the String references are shared.
            if (value != null) {
                szHeader = value.szHeader;
                szValue = value.szValue;
            }
        }
    }
}
