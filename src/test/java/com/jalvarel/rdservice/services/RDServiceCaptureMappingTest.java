/*
 * Runs real captures against an emulated USB device and reads the resulting PidData. setUp plugs
 * in a permitted device and initializes the service before any capture. capture fixes the iris and
 * photo counts at zero and sets pidVer and the timeout, then appends only the attributes under
 * test. It returns the serialized PidData.
 */
package com.jalvarel.rdservice.services;

import static org.junit.Assert.assertTrue;

import android.util.Base64;

import com.jalvarel.rdservice.host.AndroidHost;
import com.jalvarel.rdservice.ioc.Injector;
import com.jalvarel.rdservice.misc.XmlUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;

import javax.inject.Inject;

/**
 * How RDService maps PidOptions onto the native capture: positions, template types, environments
 * and formats, read back from the PidData that the SDK builds.
 */
@RunWith(RobolectricTestRunner.class)
public class RDServiceCaptureMappingTest {

    private final AndroidHost host = new AndroidHost().prepareDevice();

    @Inject
    private IRDService rdService;

    @Before
    public void setUp() {
        host.plugUsbDevice(true);
        Injector.inject(this);
        rdService.initialize();
    }

    @After
    public void tearDown() {
        host.shutdown();
    }

    private String capture(String opts) {
        return XmlUtils.serialize(rdService.capture("<PidOptions ver=\"1.0\"><Opts iCount=\"0\" iType=\"0\" pCount=\"0\" pType=\"0\""
                + " pidVer=\"2.0\" timeout=\"5000\" " + opts + "/></PidOptions>"));
    }

    private static String pid(String pidData) {
        // (?s) lets the pattern span line breaks. The Base64 text of the Data element of type X or
        // P is kept and decoded as UTF-8 to reach the inner Pid XML.
        String data = pidData.replaceAll("(?s).*<Data type=\"[XP]\">([^<]*)</Data>.*", "$1");
        return new String(Base64.decode(data, Base64.DEFAULT), StandardCharsets.UTF_8);
    }

    @Test
    public void facePositionsAreSkippedAndMissingOnesAreUnknown() {
        // Three fingers with the positions FACE and LEFT_INDEX: FACE is dropped, LEFT_INDEX fills
        // the first slot, and the two slots left over come out as UNKNOWN.
        String pid = pid(capture("fCount=\"3\" fType=\"0\" format=\"0\" env=\"P\" posh=\"FACE, LEFT_INDEX\""));

        assertTrue(pid, pid.matches("(?s).*posh=\"LEFT_INDEX\".*posh=\"UNKNOWN\".*posh=\"UNKNOWN\".*"));
        assertTrue(pid, !pid.contains("posh=\"FACE\""));
    }

    @Test
    public void fingerTypesMapToTemplateFormats() {
        // Each fType, 0, 1 and 2, shows up unchanged in the PidData.
        assertTrue(capture("fCount=\"1\" fType=\"0\" format=\"0\" env=\"P\"").contains("fType=\"0\""));
        assertTrue(capture("fCount=\"1\" fType=\"1\" format=\"0\" env=\"P\"").contains("fType=\"1\""));
        assertTrue(capture("fCount=\"1\" fType=\"2\" format=\"0\" env=\"P\"").contains("fType=\"2\""));
    }

    @Test
    public void environmentsAndFormatsReachTheSdk() {
        // Each environment leads to its own ci value, and format 1 also yields a Data element of
        // type P.
        assertTrue(capture("fCount=\"1\" fType=\"0\" format=\"0\" env=\"S\"").contains("ci=\"20271231\""));
        assertTrue(capture("fCount=\"1\" fType=\"0\" format=\"0\" env=\"PP\"").contains("ci=\"20281231\""));
        String production = capture("fCount=\"1\" fType=\"0\" format=\"1\" env=\"P\"");
        assertTrue(production, production.contains("ci=\"20291231\"") && production.contains("<Data type=\"P\">"));
    }
}
