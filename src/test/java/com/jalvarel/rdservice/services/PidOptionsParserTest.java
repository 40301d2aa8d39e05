/*
 * Checks that PidOptionsParser accepts a well-formed PidOptions document, extra elements included.
 * It also checks that each single-attribute corruption is rejected with its own
 * RDServiceCaptureException code. Every rejected case is VALID with one attribute replaced or
 * removed, so each code can be tied to that attribute.
 */
package com.jalvarel.rdservice.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.jalvarel.rdservice.exceptions.RDServiceCaptureException;

import org.junit.Test;

public class PidOptionsParserTest {

    private static final String VALID = "<PidOptions ver=\"1.0\"><Opts fCount=\"1\" fType=\"0\" iCount=\"0\" iType=\"0\" pCount=\"0\""
            + " pType=\"0\" format=\"0\" pidVer=\"2.0\" timeout=\"10000\" env=\"P\"/><CustOpts><Param name=\"a\" value=\"b\"/></CustOpts></PidOptions>";

    private static void assertRejected(int code, String options) {
        try {
            new PidOptionsParser().parse(options);
            fail("accepted " + options);
        } catch (RDServiceCaptureException e) {
            // The options string is the assertion message, so a failure names the variant that got
            // the wrong code.
            assertEquals(options, code, e.getCode());
        }
    }

    @Test
    public void acceptsValidOptionsWithUnknownElements() {
        assertEquals("2.0", new PidOptionsParser().parse(VALID).getOpts().getPidVersion());
    }

    @Test
    public void rejectsEachInvalidOptionWithItsCode() {
        assertRejected(100, VALID.replace("ver=\"1.0\"", "ver=\"2.0\""));
        // The leading space removes only the PidOptions ver attribute and leaves pidVer untouched.
        assertRejected(100, VALID.replace(" ver=\"1.0\"", ""));
        assertRejected(100, "<PidOptions");
        assertRejected(150, VALID.replace("pidVer=\"2.0\"", "pidVer=\"\""));
        assertRejected(190, VALID.replace("format=\"0\"", "format=\"X\""));
        assertRejected(160, VALID.replace("timeout=\"10000\"", "timeout=\"0\""));
        assertRejected(160, VALID.replace("timeout=\"10000\"", "timeout=\"soon\""));
        // 11 and -1 are both outside the accepted finger count and give the same code.
        assertRejected(120, VALID.replace("fCount=\"1\"", "fCount=\"11\""));
        assertRejected(120, VALID.replace("fCount=\"1\"", "fCount=\"-1\""));
        assertRejected(110, VALID.replace("fType=\"0\"", "fType=\"3\""));
        // iCount 1 and iCount 3 give different codes, 760 and 140.
        assertRejected(760, VALID.replace("iCount=\"0\"", "iCount=\"1\""));
        assertRejected(140, VALID.replace("iCount=\"0\"", "iCount=\"3\""));
        assertRejected(130, VALID.replace("iType=\"0\"", "iType=\"1\""));
        assertRejected(100, VALID.replace("pCount=\"0\"", "pCount=\"2\""));
        assertRejected(100, VALID.replace("pType=\"0\"", "pType=\"1\""));
    }
}
