/*
 * Unit checks for the qcutil helpers: joining arguments, the parent of a bare file name, the level
 * and timestamp log formatters, and comparing versions.
 */
package com.jaltetec.qcutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jaltetec.qcutil.args.Arguments;
import com.jaltetec.qcutil.io.File;
import com.jaltetec.qcutil.io.logger.LogLevel;
import com.jaltetec.qcutil.io.logger.format.LogFormatterFactory;
import com.jaltetec.qcutil.io.logger.format.LogLevelFormatter;
import com.jaltetec.qcutil.version.Version;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;

public class QcUtilTest {

    @Test
    public void argumentsAreJoinedBySingleSpaces() {

        assertEquals("world edit", new Arguments(new String[] { "world", "edit" }).getArgumentString());
        // An empty argument array joins to the empty string.
        assertEquals("", new Arguments(new String[0]).getArgumentString());
    }

    @Test
    public void aBareFileNameHasTheWorkingDirectoryAsParent() {

        File parent = new File("plugins.txt").getParentFile();
        // Unlike java.io.File, whose getParentFile gives null for a bare name, this File gives the
        // absolute working directory.
        assertEquals(new java.io.File("").getAbsolutePath(), parent.getPath());
        assertTrue(parent.exists());
    }

    @Test
    public void formattersPutTheLevelOrTheTimestampBeforeTheRecord() {

        // The level is padded with spaces so that the record starts after a fixed width.
        assertEquals("[INFO]         message", new LogLevelFormatter().format("message", LogLevel.INFO));
        String year = new SimpleDateFormat("yyyy").format(new Date());
        // The timestamp formatter writes the date in the given pattern, then one space, then the
        // record.
        assertEquals(year + " message", LogFormatterFactory.getTimestampFormatter("yyyy").format("message", LogLevel.INFO));
    }

    @Test
    public void versionsCompareNumberByNumber() {

        // Versions are compared number by number, so 10 beats 9 where a string or decimal
        // comparison would not.
        assertTrue(new Version("1.10").bigger(new Version("1.9")));
        assertFalse(new Version("1.9").bigger(new Version("1.10")));
        // A trailing zero makes no difference, so neither 1.2 nor 1.2.0 is bigger than the other.
        assertFalse(new Version("1.2").bigger(new Version("1.2.0")));
        assertFalse(new Version("1.2.0").bigger(new Version("1.2")));
        assertTrue(new Version("1.2.1").bigger(new Version("1.2")));
        assertTrue(new Version("1.2.10").isSupported());
        assertFalse(new Version("1.2 beta").isSupported());
        assertFalse(new Version("2.0b").bigger(new Version("1.0")));
    }

}
