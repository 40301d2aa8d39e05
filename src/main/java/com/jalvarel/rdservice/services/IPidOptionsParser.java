/*
 * Turns a PID options XML string into a PidOptions entity.
 */
package com.jalvarel.rdservice.services;

import com.jalvarel.rdservice.entities.PidOptions;

public interface IPidOptionsParser {

    PidOptions parse(String pidOptionsXml);
}
