/*
 * Reads the PidOptions XML root into its ver attribute and optional Opts and Demo children through
 * Simple XML annotations.
 */
package com.jalvarel.rdservice.entities;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * UIDAI PidOptions: the capture request an application sends with the CAPTURE intent.
 */
@Root(name = "PidOptions", strict = false)
public class PidOptions {

    @Attribute(name = "ver", required = false)
    private String version;

    /**
     * Either child may be absent and then reads as null, so callers check before use.
     */
    @Element(name = "Opts", required = false)
    private Opts opts;

    @Element(name = "Demo", required = false)
    private Demo demo;

    public String getVersion() {
        return version;
    }

    public Opts getOpts() {
        return opts;
    }

    public Demo getDemo() {
        return demo;
    }
}
