/*
 * Tests Config on a YAML file in a temporary folder. get must return the boxed type that each YAML
 * value parses to, and setDefaults followed by save must add missing keys without overwriting the
 * ones the file already has.
 */
package com.jaltetec.pluginmanager.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ConfigTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void getGivesTheTypesThatItsCallersCastTo() throws Exception {

        File file = folder.newFile("config.yml");
        Files.write(file.toPath(), "flag: true\ncount: 100\nratio: 1.5\nbig: 10000000000\nname: text\nlist: [a, b]\n".getBytes("UTF-8"));
        Config config = new Config(file);

        assertEquals(Boolean.TRUE, config.get("flag"));
        assertEquals(Integer.valueOf(100), config.get("count"));
        assertEquals(Double.valueOf(1.5), config.get("ratio"));
        // 10000000000 is beyond the int range, so it comes back as a Long, while 100 comes back as
        // an Integer.
        assertEquals(Long.valueOf(10000000000L), config.get("big"));
        assertEquals("text", config.get("name"));
        assertEquals(Arrays.asList("a", "b"), config.get("list"));
        // A key that is absent gives null rather than an exception.
        assertEquals(null, config.get("missing"));
    }

    @Test
    public void setDefaultsKeepsWhatTheUserSet() throws Exception {

        File file = folder.newFile("config.yml");
        Files.write(file.toPath(), "pluginlist:\n  pageCount: 5\nlogVersionInfo: false\n".getBytes("UTF-8"));
        Config config = new Config(file);
        config.setDefaults();
        config.save();

        Config reloaded = new Config(file);
        // The 5 from the file survives setDefaults, while buildPluginListOnStart, absent from the
        // file, gets its default of false.
        assertEquals(5, reloaded.get(Config.pluginListPageCount));
        assertEquals(false, reloaded.get(Config.logVersionInfo));
        assertEquals(false, reloaded.get(Config.buildPluginListOnStart));
        assertTrue(reloaded.get(Config.blacklist) instanceof java.util.List);
    }

}
