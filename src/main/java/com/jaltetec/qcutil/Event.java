package com.jaltetec.qcutil;

/**
 * An event which is passed to a {@link Listener}.
 */
public class Event {

}
