package com.jaltetec.qcutil.io.logger.format;

import com.jaltetec.qcutil.io.logger.LogLevel;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * This class can be used to create generic formatters.
 */
public class LogFormatterFactory {

    /**
     * Returns a default date formatter with a timestamp as prefix.
     * 
     * @param timestampFormat The format String of the timestamp.
     * @return The default date formatter.
     */
    public static LogFormatter getTimestampFormatter(final String timestampFormat) {

        // The pattern is not checked here, so an invalid one only fails with
        // IllegalArgumentException when the first record is formatted.
        return new LogFormatter() {

            @Override
            public String format(String record, LogLevel level) {

                // A new SimpleDateFormat per call avoids sharing that non-thread-safe class
                // between logging threads.
                return new SimpleDateFormat(timestampFormat).format(new Date()) + " " + record;
            }

        };
    }

    private LogFormatterFactory() {

    }

}
