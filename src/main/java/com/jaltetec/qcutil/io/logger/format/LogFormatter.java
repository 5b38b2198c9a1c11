package com.jaltetec.qcutil.io.logger.format;

import com.jaltetec.qcutil.io.logger.LogLevel;

/**
 * This is an abstract class for formatting log messages which are sent to a logger.<br>
 * <br>
 * Formatters are possible by creating a class extending this class.
 * Some more formatters are created by using {@link LogFormatterFactory}.
 */
public abstract class LogFormatter {

    /**
     * Formats a message log record and its level.
     * Every formatter should return a string including the message.
     * 
     * @param record The record which should be formatted
     * @param level The level of the log record.
     * @return The formatted string.
     */
    public abstract String format(String record, LogLevel level);

}
