package com.jaltetec.qcutil;

/**
 * Entry point of the utility library.
 */
public class QcUtil {

    /**
     * Handles a throwable by printing its stack trace.
     * 
     * @param throwable The throwable which will be handled.
     */
    public static void handleThrowable(Throwable throwable) {

        // Prints to standard error and doesn't rethrow, so the caller carries on.
        throwable.printStackTrace();
    }

    private QcUtil() {

    }

}
