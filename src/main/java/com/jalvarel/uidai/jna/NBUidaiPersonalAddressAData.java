package com.jalvarel.uidai.jna;

import com.jalvarel.uidai.NBUidaiPersonalAddress;
import com.sun.jna.Pointer;
import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

/**
 * The Class NBUidaiPersonalAddressAData.
 */
public class NBUidaiPersonalAddressAData extends Structure {
    /**
     * Instantiates a new NBUidai personal address AData.
     */
    public NBUidaiPersonalAddressAData() {
        super();
    }

    public String szMatchStrategy;
    public String szCareOf;
    public String szHouse;
    public String szStreet;
    public String szLandmark;
    public String szLocality;
    public String szCity;
    public String szPoName;
    public String szSubDistrict;
    public String szDistrict;
    public String szState;
    public String szPinCode;
    public String szCountry;

    /**
     * Instantiates a new NBUidai personal address AData.
     *
     * @param source the source
     */
    public NBUidaiPersonalAddressAData(NBUidaiPersonalAddress source) {
        super();
        // A null source leaves all thirteen strings null.
        if (source != null) {
            szMatchStrategy = source.getMatchStrategy();
            szCareOf = source.getCareOf();
            szHouse = source.getHouse();
            szStreet = source.getStreet();
            szLandmark = source.getLandmark();
            szLocality = source.getLocality();
            szCity = source.getCity();
            szPoName = source.getPoName();
            szSubDistrict = source.getSubDistrict();
            szDistrict = source.getDistrict();
            szState = source.getState();
            szPinCode = source.getPinCode();
            szCountry = source.getCountry();
        }
    }

    /**
     * Instantiates a new NBUidai personal address AData.
     *
     * @param p the p
     */
    public NBUidaiPersonalAddressAData(Pointer p) {
        // Reads the native struct at p into these fields at once.
        super(p);
        read();
    }

    /**
     * The native layout is thirteen string pointers in exactly this order. A name missing from or
     * added to this list makes JNA reject the structure, so keep it in step with the fields.
     */
    @Override
    protected List<String> getFieldOrder() {
        return Arrays.asList("szMatchStrategy", "szCareOf", "szHouse", "szStreet", "szLandmark",
                "szLocality", "szCity", "szPoName", "szSubDistrict", "szDistrict",
                "szState", "szPinCode", "szCountry");
    }

    /**
     * The ByReference subclass of NBUidaiPersonalAddressAData.
     */
    public static class ByReference extends NBUidaiPersonalAddressAData implements Structure.ByReference {

        /**
         * Instantiates a new NBUidai personal address AData.
         */
        public ByReference() {
            // The cast picks the AData overload, since a bare null would be ambiguous.
            this((NBUidaiPersonalAddressAData) null);
        }

        /**
         * Instantiates a new NBUidai personal address AData.
         *
         * @param source the source
         */
        public ByReference(NBUidaiPersonalAddressAData source) {
            // Only the String references are copied. JNA makes the native character copies when
            // this structure is written.
            if (source != null) {
                szMatchStrategy = source.szMatchStrategy;
                szCareOf = source.szCareOf;
                szHouse = source.szHouse;
                szStreet = source.szStreet;
                szLandmark = source.szLandmark;
                szLocality = source.szLocality;
                szCity = source.szCity;
                szPoName = source.szPoName;
                szSubDistrict = source.szSubDistrict;
                szDistrict = source.szDistrict;
                szState = source.szState;
                szPinCode = source.szPinCode;
                szCountry = source.szCountry;
            }
        }

        /**
         * Instantiates a new NBUidai personal address AData.
         *
         * @param source the source
         */
        public ByReference(NBUidaiPersonalAddress source) {
            // Builds from the model object and accepts null the same way as the base constructor.
            super(source);
        }
    }
}
