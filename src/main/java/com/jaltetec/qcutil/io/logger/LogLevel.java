package com.jaltetec.qcutil.io.logger;

/**
 * The level of a log record.
 */
public enum LogLevel {

    INFO;

    /**
     * Returns the prefix which is written before records of this level.
     * 
     * @return The prefix, e.g. "INFO".
     */
    public String getPrefix() {

        // The prefix is the constant's name, so renaming a constant changes the log output.
        return name();
    }

}
