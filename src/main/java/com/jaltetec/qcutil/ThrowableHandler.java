package com.jaltetec.qcutil;

/**
 * An interface for objects to handle throwables of other objects.
 */
public interface ThrowableHandler {

    /**
     * Handles a throwable.
     * It is arbitrary what will be done with the throwable.
     * 
     * @param throwable The throwable which will be handled.
     */
    public void handleThrowable(Throwable throwable);

}
