/*
 * Pauses the calling thread.
 */
package com.jalvarel.rdservice.misc;

public class ThreadUtils {

    public static void sleep() {
        try {
            // One second. An interruption is rethrown as an unchecked exception.
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            throw new RuntimeException(e.getMessage(), e);
        }
    }
}
