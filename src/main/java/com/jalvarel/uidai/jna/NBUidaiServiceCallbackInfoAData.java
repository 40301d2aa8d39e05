package com.jalvarel.uidai.jna;

import com.jalvarel.system.jna.NBSizeType;
import com.jalvarel.uidai.NBUidai;
import com.sun.jna.Pointer;
import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

/**
 * The Class NBUidaiServiceCallbackInfoAData.
 */
public class NBUidaiServiceCallbackInfoAData extends Structure {
    /**
     * Instantiates a new NBUidai service callback info AData.
     */
    public NBUidaiServiceCallbackInfoAData() {
        super();
    }

    /**
     * Each procedure field is followed directly by its own parameter field, and getFieldOrder
     * keeps every pair adjacent in the native layout.
     */
    public NBUidai.NBUidaiLogProcA pLogProc;
    public NBSizeType pLogProcParam;
    public NBUidai.NBUidaiEventProcA pEventProc;
    public NBSizeType pEventProcParam;
    public NBUidai.NBUidaiSendReceiveProcA pSendReceiveProc;
    public NBSizeType pSendReceiveProcParam;
    public NBUidai.NBUidaiPreviewProcA pPreviewProc;
    public NBSizeType pPreviewProcParam;
    public NBUidai.NBUidaiCheckSafetyNetProcA pCheckSafetyNetProc;
    public NBSizeType pCheckSafetyNetParam;
    public NBUidai.NBUidaiCaptureFaceProcA pCaptureFaceProc;
    public NBSizeType pCaptureFaceProcParam;

    /**
     * Instantiates a new NBUidai service callback info AData.
     *
     * @param pLogProc the LogProc
     * @param pLogProcParam the LogProcParam
     * @param pEventProc the EventProc
     * @param pEventProcParam the EventProcParam
     * @param pSendReceiveProc the SendReceiveProc
     * @param pSendReceiveProcParam the SendReceiveProcParam
     * @param pPreviewProc the PreviewProc
     * @param pPreviewProcParam the PreviewProcParam
     * @param pCheckSafetyNetProc the CheckSafetyNetProc
     * @param pCheckSafetyNetParam the CheckSafetyNetParam
     * @param pCaptureFaceProc the CaptureFaceProc
     * @param pCaptureFaceProcParam the CaptureFaceProcParam
     */
    public NBUidaiServiceCallbackInfoAData(NBUidai.NBUidaiLogProcA pLogProc, NBSizeType pLogProcParam,
                                           NBUidai.NBUidaiEventProcA pEventProc, NBSizeType pEventProcParam,
                                           NBUidai.NBUidaiSendReceiveProcA pSendReceiveProc, NBSizeType pSendReceiveProcParam,
                                           NBUidai.NBUidaiPreviewProcA pPreviewProc, NBSizeType pPreviewProcParam,
                                           NBUidai.NBUidaiCheckSafetyNetProcA pCheckSafetyNetProc, NBSizeType pCheckSafetyNetParam,
                                           NBUidai.NBUidaiCaptureFaceProcA pCaptureFaceProc, NBSizeType pCaptureFaceProcParam) {
        // Arguments are stored as given, with no null checks. Native code receives only the
        // addresses of the procedures. The procedure objects must stay referenced from Java for as
        // long as native code may call them, or the JVM may collect them.
        super();
        this.pLogProc = pLogProc;
        this.pLogProcParam = pLogProcParam;
        this.pEventProc = pEventProc;
        this.pEventProcParam = pEventProcParam;
        this.pSendReceiveProc = pSendReceiveProc;
        this.pSendReceiveProcParam = pSendReceiveProcParam;
        this.pPreviewProc = pPreviewProc;
        this.pPreviewProcParam = pPreviewProcParam;
        this.pCheckSafetyNetProc = pCheckSafetyNetProc;
        this.pCheckSafetyNetParam = pCheckSafetyNetParam;
        this.pCaptureFaceProc = pCaptureFaceProc;
        this.pCaptureFaceProcParam = pCaptureFaceProcParam;
    }

    /**
     * Instantiates a new NBUidai service callback info AData.
     *
     * @param pointer the pointer
     */
    public NBUidaiServiceCallbackInfoAData(Pointer pointer) {
        // Reads the twelve fields from native memory at pointer.
        super(pointer);
        read();
    }

    /**
     * Twelve fields in six procedure and parameter pairs. The order must match the native struct
     * exactly, because moving one pair shifts every later field.
     */
    @Override
    protected List<String> getFieldOrder() {
        return Arrays.asList("pLogProc", "pLogProcParam", "pEventProc", "pEventProcParam",
                "pSendReceiveProc", "pSendReceiveProcParam", "pPreviewProc", "pPreviewProcParam",
                "pCheckSafetyNetProc", "pCheckSafetyNetParam", "pCaptureFaceProc", "pCaptureFaceProcParam");
    }

    /**
     * The ByReference subclass of NBUidaiServiceCallbackInfoAData.
     */
    public static class ByReference extends NBUidaiServiceCallbackInfoAData implements Structure.ByReference {
        /**
         * Instantiates a new NBUidai service callback info AData.
         */
        public ByReference() {
            // Leaves all twelve fields null.
            super();
        }

        /**
         * Instantiates a new NBUidai service callback info AData.
         *
         * @param value the value
         */
        public ByReference(NBUidaiServiceCallbackInfoAData value) {
            // Unlike the other ByReference copies, a null value throws NullPointerException here.
            // The copy shares the same procedure objects and parameters as value.
            this(value.pLogProc, value.pLogProcParam, value.pEventProc, value.pEventProcParam, value.pSendReceiveProc,
                    value.pSendReceiveProcParam, value.pPreviewProc, value.pPreviewProcParam, value.pCheckSafetyNetProc,
                    value.pCheckSafetyNetParam, value.pCaptureFaceProc, value.pCaptureFaceProcParam);
        }

        /**
         * Instantiates a new NBUidai service callback info AData.
         *
         * @param pLogProc the LogProc
         * @param pLogProcParam the LogProcParam
         * @param pEventProc the EventProc
         * @param pEventProcParam the EventProcParam
         * @param pSendReceiveProc the SendReceiveProc
         * @param pSendReceiveProcParam the SendReceiveProcParam
         * @param pPreviewProc the PreviewProc
         * @param pPreviewProcParam the PreviewProcParam
         * @param pCheckSafetyNetProc the CheckSafetyNetProc
         * @param pCheckSafetyNetParam the CheckSafetyNetParam
         * @param pCaptureFaceProc the CaptureFaceProc
         * @param pCaptureFaceProcParam the CaptureFaceProcParam
         */
        public ByReference(NBUidai.NBUidaiLogProcA pLogProc, NBSizeType pLogProcParam,
                           NBUidai.NBUidaiEventProcA pEventProc, NBSizeType pEventProcParam,
                           NBUidai.NBUidaiSendReceiveProcA pSendReceiveProc, NBSizeType pSendReceiveProcParam,
                           NBUidai.NBUidaiPreviewProcA pPreviewProc, NBSizeType pPreviewProcParam,
                           NBUidai.NBUidaiCheckSafetyNetProcA pCheckSafetyNetProc, NBSizeType pCheckSafetyNetParam,
                           NBUidai.NBUidaiCaptureFaceProcA pCaptureFaceProc, NBSizeType pCaptureFaceProcParam) {
            // Delegates to the base constructor, so the same reachability rule for the procedure
            // objects applies.
            super(pLogProc, pLogProcParam, pEventProc, pEventProcParam, pSendReceiveProc, pSendReceiveProcParam,
                    pPreviewProc, pPreviewProcParam, pCheckSafetyNetProc, pCheckSafetyNetParam, pCaptureFaceProc,
                    pCaptureFaceProcParam);
        }
    }
}
