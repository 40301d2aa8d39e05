package com.jalvarel.uidai.jna;

import com.jalvarel.uidai.NBUidaiPersonalInformation;
import com.sun.jna.Pointer;
import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

/**
 * The Class NBUidaiPersonalInformationAData.
 */
public class NBUidaiPersonalInformationAData extends Structure {
    /**
     * Instantiates a new NBUidai personal information AData.
     */
    public NBUidaiPersonalInformationAData() {
        super();
    }

    public String szMatchingStrategy;
    public String szName;
    public String szMatchNamePercentage;
    public String szLocalName;
    public String szMatchLocalNamePercentage;
    public String szGender;
    public String szDob;
    public String szDobt;
    public String szAge;
    public String szPhone;
    public String szEmail;

    /**
     * Instantiates a new NBUidai personal information AData.
     *
     * @param source the source
     */
    public NBUidaiPersonalInformationAData(NBUidaiPersonalInformation source) {
        super();
        // A null source leaves every field null. Age and the match percentages are carried as
        // strings, not numbers.
        if (source != null) {
            szMatchingStrategy = source.getMatchingStrategy();
            szName = source.getName();
            szMatchNamePercentage = source.getMatchNamePercentage();
            szLocalName = source.getLocalName();
            szMatchLocalNamePercentage = source.getMatchLocalNamePercentage();
            szGender = source.getGender();
            szDob = source.getDob();
            szDobt = source.getDobt();
            szAge = source.getAge();
            szPhone = source.getPhone();
            szEmail = source.getEmail();
        }
    }

    /**
     * Instantiates a new NBUidai personal information AData.
     *
     * @param p the p
     */
    public NBUidaiPersonalInformationAData(Pointer p) {
        // Reads the native struct at p into these fields at once.
        super(p);
        read();
    }

    /**
     * The eleven string pointers are laid out in this order. It must match the native struct, and
     * every public field must be listed.
     */
    @Override
    protected List<String> getFieldOrder() {
        return Arrays.asList("szMatchingStrategy", "szName", "szMatchNamePercentage", "szLocalName",
                "szMatchLocalNamePercentage", "szGender", "szDob", "szDobt", "szAge", "szPhone", "szEmail");
    }

    /**
     * The ByReference subclass of NBUidaiPersonalInformationAData.
     */
    public static class ByReference extends NBUidaiPersonalInformationAData implements Structure.ByReference {

        /**
         * Instantiates a new NBUidai personal information AData.
         */
        public ByReference() {
            // The cast picks the AData overload, since a bare null would be ambiguous.
            this((NBUidaiPersonalInformationAData) null);
        }

        /**
         * Instantiates a new NBUidai personal information AData.
         *
         * @param source the source
         */
        public ByReference(NBUidaiPersonalInformationAData source) {
            // Copies String references only. A null source leaves every field null.
            if (source != null) {
                szMatchingStrategy = source.szMatchingStrategy;
                szName = source.szName;
                szMatchNamePercentage = source.szMatchNamePercentage;
                szLocalName = source.szLocalName;
                szMatchLocalNamePercentage = source.szMatchLocalNamePercentage;
                szGender = source.szGender;
                szDob = source.szDob;
                szDobt = source.szDobt;
                szAge = source.szAge;
                szPhone = source.szPhone;
                szEmail = source.szEmail;
            }
        }

        /**
         * Instantiates a new NBUidai personal information AData.
         *
         * @param source the source
         */
        public ByReference(NBUidaiPersonalInformation source) {
            super(source);
        }
    }
}
