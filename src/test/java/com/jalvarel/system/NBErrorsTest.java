package com.jalvarel.system;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.concurrent.CancellationException;

/** How a callback's exception becomes the error code that the SDK records. */
public class NBErrorsTest {

    @Test
    public void cancellationIsRecordedAsCanceledAndOtherIllegalStatesAsInvalidOperations() {
        assertEquals(NBErrors.ERROR_OPERATION_CANCELED, NBErrors.setLast(new CancellationException("stopped")));
        assertEquals(NBErrors.ERROR_INVALID_OPERATION, NBErrors.setLast(new IllegalStateException("busy")));
    }
}
