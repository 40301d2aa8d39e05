/*
 * Converts a capture request into a JNA structure that native code can read. Enums become their
 * integer values, and demographics become a nested child structure. The native memory layout
 * follows the list in getFieldOrder, not the order the fields are declared in. The pointer
 * constructor fills the fields from existing native memory. ByReference copies field values so the
 * structure can be passed as a pointer.
 */
package com.jalvarel.uidai.jna;

import com.jalvarel.uidai.NBUidaiBiometricPosition;
import com.jalvarel.uidai.NBUidaiCaptureInfo;
import com.sun.jna.Pointer;
import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

/**
 * The Class NBUidaiCaptureInfoAData.
 */
public class NBUidaiCaptureInfoAData extends Structure {
    /**
     * Instantiates a new NBUidai capture info AData.
     */
    public NBUidaiCaptureInfoAData() {
        super();
    }

    public String szOtp;
    public String szWadh;
    public int ePidFormat;
    public int eFaceTemplateFormat;
    public int uiFaceCount;
    public int eFingerTemplateFormat;
    public int uiFingerPositionsCount;
    /**
     * JNA needs array fields allocated before it sizes the structure, so the native struct always
     * holds exactly 10 position slots.
     */
    public int[] areFingerPositions = new int[10];
    public int iTimeout;
    public NBUidaiDemographicsAData sDemographics;
    public String szPidVer;
    public int eEnvironment;

    /**
     * Instantiates a new NBUidai capture info AData.
     *
     * @param captureInfo the capture info
     */
    public NBUidaiCaptureInfoAData(NBUidaiCaptureInfo captureInfo) {
        super();
        if (captureInfo != null) {
            // The environment, template-format and PID-format getters must return non-null values,
            // because getValue is called on them directly.
            eEnvironment = captureInfo.getEnvironment().getValue();
            szPidVer = captureInfo.getPidVersion();
            // A null demographics source still yields a child structure, because that constructor
            // skips copying on null and leaves its fields empty.
            sDemographics = new NBUidaiDemographicsAData(captureInfo.getDemagraphics());
            iTimeout = captureInfo.getTimeout();
            areFingerPositions = new int[10];
            uiFingerPositionsCount = 0;
            if (captureInfo.getFingerPositions() != null) {
                NBUidaiBiometricPosition[] positions = captureInfo.getFingerPositions();
                // The count keeps the full input length, but the loop copies at most 10 entries.
                // For example, 3 positions fill slots 0-2 and leave 3-9 at zero.
                uiFingerPositionsCount = positions.length;
                for (int i = 0; i < Math.min(uiFingerPositionsCount, areFingerPositions.length); i++) {
                    areFingerPositions[i] = positions[i].getValue();
                }
            }
            eFingerTemplateFormat = captureInfo.getFingerTemplateFormat().getValue();
            uiFaceCount = captureInfo.getFaceCount();
            eFaceTemplateFormat = captureInfo.getFaceTemplateFormat().getValue();
            ePidFormat = captureInfo.getPidFormat().getValue();
            szWadh = captureInfo.getWadh();
            szOtp = captureInfo.getOtp();
        }
    }

    /**
     * Instantiates a new NBUidai capture info AData.
     *
     * @param p the pointer
     */
    public NBUidaiCaptureInfoAData(Pointer p) {
        super(p);
        // Calling read right after binding to the pointer loads the native contents into the Java
        // fields.
        read();
    }

    @Override
    protected List<String> getFieldOrder() {
        // This order must match the native struct declaration, because JNA lays out memory from
        // it.
        return Arrays.asList("eEnvironment", "szPidVer", "sDemographics", "iTimeout",
                "areFingerPositions", "uiFingerPositionsCount", "eFingerTemplateFormat",
                "uiFaceCount", "eFaceTemplateFormat", "ePidFormat", "szWadh", "szOtp");
    }

    /**
     * The ByReference subclass of NBUidaiCaptureInfoAData.
     */
    public static class ByReference extends NBUidaiCaptureInfoAData implements Structure.ByReference {

        /**
         * Instantiates a new by reference.
         */
        public ByReference() {
            // The cast picks the copy constructor, since a bare null would match more than one
            // constructor.
            this((NBUidaiCaptureInfoAData) null);
        }

        /**
         * Instantiates a new by reference.
         *
         * @param value the value
         */
        public ByReference(NBUidaiCaptureInfoAData value) {
            if (value != null) {
                eEnvironment = value.eEnvironment;
                szPidVer = value.szPidVer;
                sDemographics = value.sDemographics;
                iTimeout = value.iTimeout;
                // Plain assignment shares the array and the demographics structure with the source
                // object rather than copying them.
                areFingerPositions = value.areFingerPositions;
                uiFingerPositionsCount = value.uiFingerPositionsCount;
                eFingerTemplateFormat = value.eFingerTemplateFormat;
                uiFaceCount = value.uiFaceCount;
                eFaceTemplateFormat = value.eFaceTemplateFormat;
                ePidFormat = value.ePidFormat;
                szWadh = value.szWadh;
                szOtp = value.szOtp;
            }
        }

        /**
         * Instantiates a new by reference.
         *
         * @param captureInfo the capture info
         */
        public ByReference(NBUidaiCaptureInfo captureInfo) {
            super(captureInfo);
        }
    }
}
