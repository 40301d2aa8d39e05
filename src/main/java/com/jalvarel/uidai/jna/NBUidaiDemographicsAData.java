package com.jalvarel.uidai.jna;

import com.jalvarel.uidai.NBUidaiDemographics;
import com.sun.jna.Pointer;
import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

/**
 * The Class NBUidaiDemographicsAData.
 */
public class NBUidaiDemographicsAData extends Structure {
    /**
     * Instantiates a new nBUidai demographics.
     */
    public NBUidaiDemographicsAData() {
        super();
    }

    public String szLang;
    public NBUidaiPersonalInformationAData sPi;
    public NBUidaiPersonalAddressAData sPa;
    public NBUidaiPersonalFullAddressAData sPfa;

    /**
     * Instantiates a demographics.
     *
     * @param demographics the demographics
     */
    public NBUidaiDemographicsAData(NBUidaiDemographics demographics) {
        super();
        // A null demographics leaves szLang and all three nested parts unset. Otherwise each part
        // is built from its own getter, and those constructors accept null.
        if (demographics != null) {
            szLang = demographics.getLanguage();
            sPi = new NBUidaiPersonalInformationAData(demographics.getPi());
            sPa = new NBUidaiPersonalAddressAData(demographics.getPa());
            sPfa = new NBUidaiPersonalFullAddressAData(demographics.getPfa());
        }
    }

    /**
     * Instantiates a demographics.
     *
     * @param p the p
     */
    public NBUidaiDemographicsAData(Pointer p) {
        super(p);
        read();
    }

    /**
     * This order must match the native struct. sPi, sPa and sPfa are embedded by value, not held
     * as pointers, so their sizes add to this one.
     */
    @Override
    protected List<String> getFieldOrder() {
        return Arrays.asList("szLang", "sPi", "sPa", "sPfa");
    }

    /**
     * The ByReference subclass of NBUidaiDemographicsAData.
     */
    public static class ByReference extends NBUidaiDemographicsAData implements Structure.ByReference {

        /**
         * Instantiates a demographics.
         */
        public ByReference() {
            // The cast picks the AData overload, since a bare null would be ambiguous.
            this((NBUidaiDemographicsAData) null);
        }

        /**
         * Instantiates a demographics.
         *
         * @param value the demographics
         */
        public ByReference(NBUidaiDemographicsAData value) {
            // The nested structs are shared with value, not copied, so a change through one is
            // seen by the other.
            if (value != null) {
                szLang = value.szLang;
                sPi = value.sPi;
                sPa = value.sPa;
                sPfa = value.sPfa;
            }
        }

        /**
         * Instantiates a demographics.
         *
         * @param demographics the demographics
         */
        public ByReference(NBUidaiDemographics demographics) {
            super(demographics);
        }
    }
}
