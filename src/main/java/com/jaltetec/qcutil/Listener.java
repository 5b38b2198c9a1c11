package com.jaltetec.qcutil;

/**
 * Callback invoked with an event; the returned object may be null.
 */
public interface Listener {

    /**
     * Executes an object operation when an event occurs.
     * 
     * @param event An object which contains a reference to the executed event.
     * @return The result of the object operation, or null.
     * @see Event
     */
    public Object onEvent(Event event);

}
