package com.jalvarel.uidai.jna;

import com.jalvarel.uidai.NBUidaiSafetyNetResponse;
import com.sun.jna.Pointer;
import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

/**
 * The Class NBUidaiSafetyNetResponseAData.
 */
public class NBUidaiSafetyNetResponseAData extends Structure {
    /**
     * Instantiates a new NBUidai safety net response AData.
     */
    public NBUidaiSafetyNetResponseAData() {
        super();
    }

    public String szErrorMessage;
    public String szErrorCode;
    public String szResponse;

    /**
     * Instantiates a new NBUidai safety net response AData.
     *
     * @param safetyNetResponse the safety net response
     */
    public NBUidaiSafetyNetResponseAData(NBUidaiSafetyNetResponse safetyNetResponse) {
        // A null response leaves all three strings null.
        this();
        if (safetyNetResponse != null) {
            szResponse = safetyNetResponse.getResponse();
            szErrorCode = safetyNetResponse.getErrorCode();
            szErrorMessage = safetyNetResponse.getErrorMessage();
        }
    }

    /**
     * Instantiates a new NBUidai safety net response AData.
     * @param p the p
     */
    public NBUidaiSafetyNetResponseAData(Pointer p) {
        // Reads the native struct at p into these fields at once.
        super(p);
        read();
    }

    /**
     * Native layout puts szResponse first and szErrorMessage last, the reverse of the declarations
     * above. This list, not the declaration order, decides where each field sits.
     */
    @Override
    protected List<String> getFieldOrder() {
        return Arrays.asList("szResponse", "szErrorCode", "szErrorMessage");
    }

    /**
     * The ByReference subclass of NBUidaiSafetyNetResponseAData.
     */
    public static class ByReference extends NBUidaiSafetyNetResponseAData implements Structure.ByReference {
        /**
         * Instantiates a new NBUidai safety net response AData.
         */
        public ByReference() {
            // The cast sends null to the model-object overload, which leaves all fields null.
            this((NBUidaiSafetyNetResponse) null);
        }

        /**
         * Instantiates a new NBUidai safety net response AData.
         *
         * @param value the value
         */
        public ByReference(NBUidaiSafetyNetResponseAData value) {
            // Copies String references only. A null value leaves every field null.
            if (value != null) {
                szResponse = value.szResponse;
                szErrorCode = value.szErrorCode;
                szErrorMessage = value.szErrorMessage;
            }
        }

        /**
         * Instantiates a new NBUidai safety net response AData.
         *
         * @param safetyResponse the safety response
         */
        public ByReference(NBUidaiSafetyNetResponse safetyResponse) {
            super(safetyResponse);
        }
    }
}
