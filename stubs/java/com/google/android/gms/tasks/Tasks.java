/* Stand-in for Google Play services (not served here): answers from this emulated device's own state. */
package com.google.android.gms.tasks;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;

public final class Tasks {
    private Tasks() {
    }

    /** Runs the work at once and returns its finished task. */
    public static <T> Task<T> call(Callable<T> work) {
        return Task.of(work);
    }

    public static <T> T await(Task<T> task) throws ExecutionException {
        if (!task.isSuccessful()) {
            throw new ExecutionException(task.getException());
        }
        return task.getResult();
    }
}
