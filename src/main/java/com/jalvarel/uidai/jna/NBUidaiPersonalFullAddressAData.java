package com.jalvarel.uidai.jna;

import com.jalvarel.uidai.NBUidaiPersonalFullAddress;
import com.sun.jna.Pointer;
import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

/**
 * The Class NBUidaiPersonalFullAddressAData.
 */
public class NBUidaiPersonalFullAddressAData extends Structure {
    /**
     * Instantiates a new NBUidai personal full address AData.
     */
    public NBUidaiPersonalFullAddressAData() {
        super();
    }

    public String szMatchStrategy;
    public String szAddress;
    public String szMatchAddressPercentage;
    public String szLocalAddress;
    public String szMatchLocalAddressPercentage;

    /**
     * Instantiates a new NBUidai personal full address AData.
     *
     * @param source the source
     */
    public NBUidaiPersonalFullAddressAData(NBUidaiPersonalFullAddress source) {
        super();
        // A null source leaves all five strings null. The percentage values stay strings and are
        // passed as text, not numbers.
        if (source != null) {
            szMatchStrategy = source.getMatchStrategy();
            szAddress = source.getAddress();
            szMatchAddressPercentage = source.getMatchAddressPercentage();
            szLocalAddress = source.getLocalAddress();
            szMatchLocalAddressPercentage = source.getMatchLocalAddressPercentage();
        }
    }

    /**
     * Instantiates a new NBUidai personal full address AData.
     *
     * @param p the p
     */
    public NBUidaiPersonalFullAddressAData(Pointer p) {
        // Reads the native struct at p into these fields at once.
        super(p);
        read();
    }

    /**
     * This order defines the native layout and must match the native struct exactly.
     */
    @Override
    protected List<String> getFieldOrder() {
        return Arrays.asList("szMatchStrategy", "szAddress", "szMatchAddressPercentage", "szLocalAddress", "szMatchLocalAddressPercentage");
    }

    /**
     * The ByReference subclass of NBUidaiPersonalFullAddressAData.
     */
    public static class ByReference extends NBUidaiPersonalFullAddressAData implements Structure.ByReference {

        /**
         * Instantiates a new NBUidai personal full address AData.
         */
        public ByReference() {
            // The cast picks the AData overload, since a bare null would be ambiguous.
            this((NBUidaiPersonalFullAddressAData) null);
        }

        /**
         * Instantiates a new NBUidai personal full address AData.
         *
         * @param source the source
         */
        public ByReference(NBUidaiPersonalFullAddressAData source) {
            // Copies String references only. A null source leaves every field null.
            if (source != null) {
                szMatchStrategy = source.szMatchStrategy;
                szAddress = source.szAddress;
                szMatchAddressPercentage = source.szMatchAddressPercentage;
                szLocalAddress = source.szLocalAddress;
                szMatchLocalAddressPercentage = source.szMatchLocalAddressPercentage;
            }
        }

        /**
         * Instantiates a new NBUidai personal full address AData.
         *
         * @param source the source
         */
        public ByReference(NBUidaiPersonalFullAddress source) {
            super(source);
        }
    }
}
