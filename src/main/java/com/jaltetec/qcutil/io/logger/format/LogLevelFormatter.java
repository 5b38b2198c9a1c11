package com.jaltetec.qcutil.io.logger.format;

import com.jaltetec.qcutil.io.logger.LogLevel;

/**
 * A log formatter which will add the prefix of the log level to each log message.
 */
public class LogLevelFormatter extends LogFormatter {

    @Override
    public String format(String record, LogLevel level) {

        // Left-justifies the bracketed prefix to 15 characters, so "[INFO]" gets 9 spaces; longer
        // prefixes are not cut.
        return String.format("%-15s", "[" + level.getPrefix() + "]") + record;
    }

}
