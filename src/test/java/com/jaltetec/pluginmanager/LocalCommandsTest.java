package com.jaltetec.pluginmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The subcommands that need no network, typed at the stand-in server's console.
 */
public class LocalCommandsTest {

    /**
     * Header of Alpha's info block, used by several tests as an exact line to look for.
     */
    private static final String ALPHA_INFO = "==========[ Alpha-Info ]==========";

    /**
     * JUnit gives each test a new empty folder and deletes it afterwards, so every test starts
     * with no config.yml and no output files.
     */
    @Rule
    public TemporaryFolder      folder     = new TemporaryFolder();
    private ConsoleServer       server;

    @Before
    public void setUp() throws Exception {

        // The constructor copies target/PluginManager.jar, so the plug-in jar must already be
        // built before these tests can run.
        server = new ConsoleServer(folder.getRoot());
        // Alpha declares a single author plus a description and website, while Beta gives an
        // authors list and nothing else, so the output labels differ: "Author: Ann" against
        // "Authors: Bob, Carl".
        ConsoleServer.writePlugin(server.file("plugins/Alpha.jar"), "Alpha", "1.0", "author: Ann\ndescription: The first sample\nwebsite: http://example.org/alpha");
        ConsoleServer.writePlugin(server.file("plugins/Beta.jar"), "Beta", "2.1", "authors: [Bob, Carl]");
    }

    @After
    public void tearDown() throws Exception {

        // stop types "stop" only if the process is still alive, so a test that ends after the
        // server has exited does not wait again.
        server.stop();
    }


    @Test
    public void helpListsEverySubcommandUnderTheNameTyped() throws Exception {

        server.start(1);
        // run returns the lines up to the forceupdate entry, so the checks below see only entries
        // printed before it. Each command line is directly followed by its indented description.
        List<String> lines = server.run("pm", "/pm forceupdate <Plugins...|all>");
        assertTrue(lines.contains("/pm checkversion <Plugins...|all>"));
        assertEquals("  Lists some or all plugins with additional information", lines.get(lines.indexOf("/pm list <Plugins...|all>") + 1));
        // Help written under the full command name repeats every entry with "/pluginmanager" in
        // place of "/pm".
        assertTrue(server.run("pluginmanager help", "/pluginmanager forceupdate <Plugins...|all>").contains("/pluginmanager list <Plugins...|all>"));
    }

    @Test
    public void listShowsTheInstalledPluginsAligned() throws Exception {

        server.start(1);
        // Names are padded to the longest name plus two spaces: PluginManager has 13 characters,
        // so the column is 15 wide and Alpha gets 10 spaces. The count of 3 includes PluginManager
        // itself.
        assertEquals(Arrays.asList("==========[ Plugins (3) ]==========", "Alpha          Version: 1.0  Author: Ann", "Beta           Version: 2.1  Authors: Bob, Carl",
                "PluginManager  Version: 1.0"), server.run("pm list all", "PluginManager  Version"));
        // A plug-in that isn't installed is neither listed nor counted.
        assertEquals(Arrays.asList("==========[ Plugins (1) ]==========", "Alpha  Version: 1.0  Author: Ann"), server.run("pm list Alpha Nosuch", "Alpha  Version"));
        // With no plug-in names, list prints only the header with the total count and no rows.
        assertEquals(Arrays.asList("==========[ Plugins (3) ]=========="), server.run("pm list", "Plugins (3)"));
    }

    @Test
    public void listfileWritesTheListUncoloured() throws Exception {

        server.start(1);
        // Nosuch is skipped, so the count is 2. plugins.txt is the default file name and is
        // resolved against the server folder.
        server.run("pm listfile Alpha Beta Nosuch", "Successfully listed 2 plugins into plugins.txt!");
        // The file is compared line by line with no colour codes, and the column width here is 7
        // because the longest name, Beta's neighbour Alpha, has 5 characters.
        assertEquals(Arrays.asList("==========[ Plugins (2) ]==========", "Alpha  Version: 1.0  Author: Ann", "Beta   Version: 2.1  Authors: Bob, Carl"),
                Files.readAllLines(server.file("plugins.txt").toPath()));
    }

    @Test
    public void infoShowsABlockForEachInstalledPlugin() throws Exception {

        server.start(1);
        // Beta's plugin.yml has no description or website, so those lines are absent. The marker
        // stops at Beta's Loaded line, so nothing printed for Nosuch is checked.
        assertEquals(Arrays.asList("==========[ Beta-Info ]==========", "Version: 2.1", "Authors: Bob, Carl", "Main-Class: com.jaltetec.sample.SamplePlugin", "Loaded: Yes"),
                server.run("pm info Beta Nosuch", "Loaded"));
        // Waits for PluginManager's block, which is expected after Alpha's and Beta's, so the
        // returned lines contain all three blocks.
        List<String> lines = server.run("pm info all", "Main-Class: com.jaltetec.pluginmanager.PluginManager");
        assertTrue(lines.containsAll(Arrays.asList(ALPHA_INFO, "Website: http://example.org/alpha", "==========[ Beta-Info ]==========")));
    }

    @Test
    public void infofileWritesTheBlocksUncoloured() throws Exception {

        // file.info points into a folder that does not exist yet, so infofile has to create out/
        // for the file to appear.
        server.start(1, "file:\n  info: out/info.txt\n");
        server.run("pm infofile Alpha", "Successfully printed 1 plugin-infos into out/info.txt!");
        assertEquals(Arrays.asList(ALPHA_INFO, "Version: 1.0", "Author: Ann", "Description: The first sample", "Website: http://example.org/alpha",
                "Main-Class: com.jaltetec.sample.SamplePlugin", "Loaded: Yes"), Files.readAllLines(server.file("out/info.txt").toPath()));
    }

    @Test
    public void unloadLoadAndReloadRunThePluginAndTellItsState() throws Exception {

        server.start(1);
        // SamplePlugin's onDisable log line must be printed before the success message.
        assertTrue(server.run("pm unload Alpha", "Successfully unloaded Alpha!").contains("[INFO] [Alpha] onDisable ran"));
        server.run("pm info Alpha", "Loaded: No");
        // A second unload reports the state instead of failing.
        server.run("pm unload Alpha", "The plugin Alpha isn't loaded!");
        assertTrue(server.run("pm load Alpha", "Successfully loaded Alpha!").contains("[INFO] [Alpha] onEnable ran"));
        server.run("pm info Alpha", "Loaded: Yes");
        server.run("pm load Alpha", "The plugin Alpha is already loaded!");
        List<String> lines = server.run("pm reload Alpha", "Successfully reloaded Alpha!");
        // Reload must disable before it enables, so onDisable's line comes first in the output.
        assertTrue(lines.indexOf("[INFO] [Alpha] onDisable ran") < lines.indexOf("[INFO] [Alpha] onEnable ran"));
        server.run("pm reload Nosuch", "The plugin Nosuch isn't installed!");
        server.run("pm load Nosuch", "The plugin Nosuch isn't installed!");
    }

    @Test
    public void blacklistedPluginsAreLeftOutOfAll() throws Exception {

        // With Beta blacklisted, "list all" prints 3 lines: the header, Alpha and PluginManager.
        server.start(1, "blacklist: [Beta]\n");
        assertEquals(3, server.run("pm list all", "PluginManager  Version").size());
        List<String> lines = server.run("pm info all", "Main-Class: com.jaltetec.pluginmanager.PluginManager");
        assertTrue(lines.contains(ALPHA_INFO));
        assertFalse(lines.contains("==========[ Beta-Info ]=========="));
    }

    @Test
    public void playersNeedThePermissionTheConsoleDoesNot() throws Exception {

        server.start(1);
        server.run("pm nosuch", "Unknown command \"nosuch\"! Use /pm help for a list of commands.");
        server.type("join bob");
        server.run("as bob pm list", "[bob] You don't have the permission to use this command!");
        server.type("op bob");
        // After op the same player passes the permission check, while the console never needed it.
        server.run("as bob pm list Alpha", "[bob] Alpha  Version: 1.0  Author: Ann");
    }

    @Test
    public void logVersionInfoDecidesWhetherPlayerMessagesAreLogged() throws Exception {

        server.start(1);
        server.type("op bob");
        // With the default config, the message to the player also appears in the server log with
        // PluginManager's prefix.
        assertTrue(server.run("as bob pm load Alpha", "[bob] The plugin Alpha is already loaded!").contains("[INFO] [PluginManager] Loading plugin Alpha ..."));
        server.stop();

        // Restarting in the same folder overwrites config.yml with a config that only turns the
        // logging off.
        server.start(1, "logVersionInfo: false\n");
        server.type("op bob");
        List<String> lines = server.run("as bob pm load Alpha", "[bob] The plugin Alpha is already loaded!");
        assertEquals(Arrays.asList("Made bob a server operator", "[bob] Loading plugin Alpha ..."), lines.subList(0, 2));
        // Exactly three lines (op notice, loading message, already-loaded message) show that no
        // log line was written between them.
        assertEquals(3, lines.size());
    }

}
