/*
 * Supplies the current time as a Date.
 */
package com.jalvarel.rdservice.misc;

import java.util.Date;

public interface ITimeServer {

    Date getTime();
}
