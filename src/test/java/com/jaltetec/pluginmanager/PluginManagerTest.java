package com.jaltetec.pluginmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.List;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PluginManagerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private ConsoleServer  server;

    @After
    public void stop() throws Exception {

        server.stop();
    }

    @Test
    public void startWritesTheDefaultsAndKeepsWhatTheUserChanged() throws Exception {

        server = new ConsoleServer(folder.getRoot());
        ConsoleServer.writePlugin(server.file("plugins/Alpha.jar"), "Alpha", "1.0", "");
        // start returns every line up to "Done!", which covers the plug-ins' load and enable logs.
        List<String> lines = server.start(1);
        assertTrue(lines.contains("[INFO] [Alpha] onEnable ran"));
        assertTrue(lines.contains("[INFO] [PluginManager] Enabling PluginManager v1.0"));
        server.stop();

        File configFile = server.file("plugins/PluginManager/config.yml");
        YamlConfiguration config = YamlConfiguration.loadConfiguration(configFile);
        // Only the types of these keys are checked, not their values.
        for (String path : new String[] { "logVersionInfo", "checkVersions.onStart", "checkVersions.onJoin", "update.autoUpdate", "error.printSilenceErrors",
                "pluginlist.buildOnStart" }) {
            assertTrue(path, config.isBoolean(path));
        }
        assertEquals("plugins.txt", config.get("file.list"));
        assertEquals("plugin-info.txt", config.get("file.info"));
        assertEquals(100, config.get("pluginlist.pageCount"));
        assertTrue(config.isList("blacklist"));
        assertTrue(server.file("plugins/PluginMetrics/config.yml").exists());

        // The config sets only file.list. The check at the end shows that the start neither reset
        // it nor ignored it. "2 plugins" means Alpha and PluginManager.
        server.start(1, "file:\n  list: lists/all.txt\n");
        server.run("pm listfile", "Successfully listed 2 plugins into lists/all.txt!");
        assertEquals("lists/all.txt", YamlConfiguration.loadConfiguration(configFile).get("file.list"));
        assertTrue(server.file("lists/all.txt").exists());
    }

}
