/*
 * Runs PluginManager subcommands on a ConsoleServer whose plugin folder starts with Alpha 1.0 and
 * Beta 2.1, against a local HTTP server that BukkitDevServer builds from project folders written
 * once per class, then checks the console lines and the files left in plugins/. The project
 * folders and that HTTP server are shared by all tests, while each test gets a fresh server
 * folder; tests that need other answers start their own HttpServer on a free port and stop it in a
 * finally block.
 */
package com.jaltetec.pluginmanager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import bukkitdev.BukkitDevServer;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The subcommands and listeners that talk to BukkitDev, against the replacement in stubs/, which
 * serves three projects a page: Alpha, Beta, Delta on page 1, Gamma, World Edit, Zeta on page 2.
 */
public class BukkitDevCommandsTest {

    /**
     * Expected when the installed Alpha 1.0 is compared with the newest project release,
     * Alpha-1.2.jar.
     */
    private static final String   NEW_ALPHA = "There's a new version for Alpha avaiable: 1.2";

    /**
     * Static and a class rule, so the project folders live from startBukkitDev until after
     * stopBukkitDev.
     */
    @ClassRule
    public static TemporaryFolder projects  = new TemporaryFolder();
    private static HttpServer     bukkitDev;
    /**
     * The Beta 2.1 jar's bytes, which every zip entry repeats; the install test compares the
     * extracted Beta.jar against them.
     */
    private static byte[]         zippedBeta;

    @Rule
    public TemporaryFolder        folder    = new TemporaryFolder();
    private ConsoleServer         server;

    @BeforeClass
    public static void startBukkitDev() throws Exception {

        ConsoleServer.writePlugin(new File(projects.newFolder("Alpha"), "Alpha-1.0.jar"), "Alpha", "1.0", "");
        // Sets Alpha-1.0.jar's modification time 100,000 ms back, so Alpha-1.2.jar is the newer of
        // the two Alpha files.
        new File(projects.getRoot(), "Alpha/Alpha-1.0.jar").setLastModified(System.currentTimeMillis() - 100000);
        ConsoleServer.writePlugin(new File(projects.getRoot(), "Alpha/Alpha-1.2.jar"), "Alpha", "1.2", "");
        ConsoleServer.writePlugin(new File(projects.newFolder("Gamma"), "Gamma-0.5.jar"), "Gamma", "0.5", "");
        // The file name carries a v prefix and a -DEV suffix that feedTitlesAreCleanedIntoVersions
        // depends on.
        ConsoleServer.writePlugin(new File(projects.newFolder("Delta"), "Delta-v2.0-DEV.jar"), "Delta", "2.0", "");
        // The project folder is "World Edit" while the plugin is named WE, which the website test
        // needs.
        ConsoleServer.writePlugin(new File(projects.newFolder("World Edit"), "WE-5.0.jar"), "WE", "5.0", "");
        ConsoleServer.writePlugin(new File(projects.newFolder("Zeta"), "Zeta-1.0.jar"), "Zeta", "1.0", "");

        File jar = projects.newFile("Beta.jar");
        ConsoleServer.writePlugin(jar, "Beta", "2.1", "description: from the zip");
        zippedBeta = Files.readAllBytes(jar.toPath());
        ZipOutputStream zip = new ZipOutputStream(Files.newOutputStream(new File(projects.newFolder("Beta"), "Beta-2.1.zip").toPath()));
        // The three entries hold the same bytes; with Evil blacklisted, only Beta.jar may survive
        // an install.
        for (String name : new String[] { "Beta.jar", "Evil.jar", "readme.txt" }) {
            zip.putNextEntry(new ZipEntry(name));
            zip.write(zippedBeta);
        }
        zip.close();

        // Port 0 lets the system pick a free port, read back through getAddress; with three
        // projects a page, the six project folders make two listing pages, which the first search
        // test expects as "Found 2 pages!".
        bukkitDev = BukkitDevServer.start(projects.getRoot(), 0, 3);
    }

    @AfterClass
    public static void stopBukkitDev() {

        bukkitDev.stop(0);
    }

    @Before
    public void setUp() throws Exception {

        server = new ConsoleServer(folder.getRoot());
        // Alpha lags behind its 1.2 release while Beta matches its 2.1 release, so only Alpha has
        // an update.
        ConsoleServer.writePlugin(server.file("plugins/Alpha.jar"), "Alpha", "1.0", "");
        ConsoleServer.writePlugin(server.file("plugins/Beta.jar"), "Beta", "2.1", "");
    }

    @After
    public void tearDown() throws Exception {

        server.stop();
    }


    /**
     * Builds the project list before the command under test, so that no crawl runs beside it.
     */
    private void startWithList(String config) throws Exception {

        // The config text is YAML, empty for the defaults; awaiting the search result lets the
        // crawl and caching finish first.
        server.start(bukkitDev.getAddress().getPort(), config);
        server.run("pm search alpha", "Alpha [alpha]");
    }

    @Test
    public void searchCrawlsUpToThePageLimitAndCachesTheList() throws Exception {

        // pageCount 1 stops the crawl after page 1, so only Alpha, Beta and Delta are found and
        // zeta, on page 2, has no match.
        server.start(bukkitDev.getAddress().getPort(), "pluginlist:\n  pageCount: 1\n");
        List<String> lines = server.run("pm search alpha", "Alpha [alpha]");
        assertTrue(lines.containsAll(Arrays.asList("Found 2 pages!", "Limited pages to 1 (Config)!", "Successfully found 3 plugins on BukkitDev!")));
        server.run("pm search zeta", "There aren't any plugins for the search-string \"zeta\"!");
        server.stop();

        // After a restart without the limit the cached three-project list is loaded instead of
        // crawled, so "a" matches only three names although Gamma and Zeta would match too.
        server.start(bukkitDev.getAddress().getPort());
        lines = server.run("pm search a", "Delta [delta]");
        assertEquals(Arrays.asList("Alpha [alpha]", "Beta  [beta]", "Delta [delta]"), lines.subList(lines.size() - 3, lines.size()));
        assertTrue(lines.contains("Loading plugin-cache ..."));
        assertFalse(lines.contains("Fetching page-count ..."));
    }

    @Test
    public void aListingOfOnePageIsCrawled() throws Exception {

        // Ten projects a page put all six on a single page.
        HttpServer onePage = BukkitDevServer.start(projects.getRoot(), 0, 10);
        try {
            server.start(onePage.getAddress().getPort());
            assertTrue(server.run("pm search alpha", "Alpha [alpha]").contains("Found 1 pages!"));
        } finally {
            onePage.stop(0);
        }
    }

    @Test
    public void aPageThatFailsIsReportedAndNeitherCachedNorKept() throws Exception {

        final HttpHandler site = new BukkitDevServer(projects.getRoot(), 3);
        final AtomicBoolean failed = new AtomicBoolean();
        HttpServer flaky = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        flaky.createContext("/", new HttpHandler() {

            @Override
            public void handle(HttpExchange exchange) throws IOException {

                // getAndSet returns false only on the first call, so just the first request for
                // page 2 fails and later ones pass to the site handler.
                if ("page=2".equals(exchange.getRequestURI().getQuery()) && !failed.getAndSet(true)) {
                    // A length of -1 sends the 500 with no body.
                    exchange.sendResponseHeaders(500, -1);
                    exchange.close();
                } else {
                    site.handle(exchange);
                }
            }
        });
        flaky.start();
        try {
            server.start(flaky.getAddress().getPort());
            String lines = server.run("pm search a", "-[ Search Results ]-").toString();
            assertTrue(lines, lines.contains("Errors while fetching plugins! (Server returned HTTP response code: 500"));
            assertFalse(lines.contains("Successfully found"));
            // A crawl with a failed page writes no cache file, so the next search crawls again and
            // now gets all six projects.
            assertFalse(server.file("plugins/PluginManager/cache/plugin-cache-532.cac").exists());
            assertTrue(server.run("pm search zeta", "Zeta [zeta]").contains("Successfully found 6 plugins on BukkitDev!"));
        } finally {
            flaky.stop(0);
        }
    }

    @Test
    public void checkversionTellsOfNewVersionsAndOfPluginsNotInstalled() throws Exception {

        startWithList("");
        // Only Alpha is reported: PluginManager itself is unsupported and Beta matches its
        // release.
        List<String> lines = server.run("pm checkversion all", "> Use /pm update for update.");
        assertTrue(lines.containsAll(Arrays.asList(NEW_ALPHA, "The plugin PluginManager isn't supported!")));
        assertFalse(lines.toString().contains("new version for Beta"));
        // checkv is an alias; Gamma has a release on the list but isn't in the plugins folder.
        assertTrue(server.run("pm checkv Alpha Gamma", "> Use /pm update for update.").containsAll(Arrays.asList(NEW_ALPHA, "The plugin Gamma v0.5 isn't installed!")));
        server.run("pm checkv Beta", "There aren't any new versions for supported plugins!");
    }

    @Test
    public void feedTitlesAreCleanedIntoVersions() throws Exception {

        startWithList("");
        // The release file is Delta-v2.0-DEV.jar, and the message must show the version as v2.0.
        server.run("pm checkv Delta", "The plugin Delta v2.0 isn't installed!");
    }

    @Test
    public void aPluginWithoutProjectPageIsSupportedOnlyThroughADevBukkitWebsite() throws Exception {

        // No project is named WE; its website names the project "World Edit", whose releases are WE-*.
        ConsoleServer.writePlugin(server.file("plugins/WE.jar"), "WE", "4.0", "website: dev.bukkit.org/server-mods/worldedit");
        // A website on another host leaves Omega without a project, so it is reported as
        // unsupported.
        ConsoleServer.writePlugin(server.file("plugins/Omega.jar"), "Omega", "0.1", "website: http://example.org/omega");
        startWithList("");
        List<String> lines = server.run("pm checkv WE Omega", "> Use /pm update for update.");
        assertTrue(lines.containsAll(Arrays.asList("There's a new version for WE avaiable: 5.0", "The plugin Omega isn't supported!")));
    }

    @Test
    public void updateDownloadsOnlyNewVersions() throws Exception {

        startWithList("");
        assertTrue(server.run("pm update Alpha", "> To activate the updates, reload the server.").contains("Successfully updated Alpha!"));
        // The update is the served Alpha-1.2.jar byte for byte.
        assertArrayEquals(Files.readAllBytes(new File(projects.getRoot(), "Alpha/Alpha-1.2.jar").toPath()), Files.readAllBytes(server.file("plugins/Alpha-1.2.jar").toPath()));
        assertTrue(server.run("pm update Beta", "> To activate the updates, reload the server.").contains("You've got already the latest version of Beta!"));
        // An up-to-date plugin triggers no download, so no Beta zip appears.
        assertFalse(server.file("plugins/Beta-2.1.zip").exists());
    }

    @Test
    public void installDownloadsJarsAndExtractsZipsWithoutBlacklistedEntries() throws Exception {

        // The blacklist names Evil, so the Evil.jar entry must be left out of the extraction.
        startWithList("blacklist: [Evil]\n");
        assertTrue(server.run("pm install Gamma", "> To activate the plugins, reload the server.").contains("Successfully installed Gamma!"));
        assertTrue(server.file("plugins/Gamma-0.5.jar").exists());
        assertTrue(server.run("pm install Beta", "> To activate the plugins, reload the server.").contains("Successfully installed Beta!"));
        assertArrayEquals(zippedBeta, Files.readAllBytes(server.file("plugins/Beta.jar").toPath()));
        // Besides the blacklisted jar, the non-jar entry, the downloaded zip and the extraction
        // folder must all be gone after the install.
        for (String gone : new String[] { "Evil.jar", "readme.txt", "Beta-2.1.zip", "temp_plgm_extract_hcur0" }) {
            assertFalse(gone, server.file("plugins/" + gone).exists());
        }
    }

    @Test
    public void forceupdateDownloadsWithoutComparingVersions() throws Exception {

        startWithList("");
        // Beta already matches its release, yet fupdate still downloads it.
        assertTrue(server.run("pm fupdate Beta", "> To activate them, simply reload the server ...").contains("Successfully updated Beta!"));
        assertTrue(server.run("pm forceupdate Alpha", "> To activate them, simply reload the server ...").contains("Successfully updated Alpha!"));
        assertTrue(server.file("plugins/Alpha-1.2.jar").exists());
    }

    @Test
    public void joiningPlayersWithThePermissionsAreToldOfUpdates() throws Exception {

        startWithList("checkVersions:\n  onJoin: true\n");
        // op gives alice operator rights and with them the permissions; bob gets none.
        server.type("op alice");
        server.type("join alice");
        assertTrue(server.await("[alice] > Use /pm update for update.").contains("[alice] " + NEW_ALPHA));
        server.type("join bob");
        // The pm list output marks a point by which a message to bob would have shown; no line may
        // carry the [bob] prefix.
        assertFalse(server.run("pm list Alpha", "Alpha  Version").toString().contains("[bob]"));
    }

    @Test
    public void enabledPluginsAreCheckedOrUpdatedByTheSettings() throws Exception {

        server.start(bukkitDev.getAddress().getPort(), "checkVersions:\n  onStart: true\n");
        // Unloading and loading Alpha enables it again, which with onStart set runs a version
        // check on it.
        server.type("pm unload Alpha");
        server.type("pm load Alpha");
        assertTrue(server.await("Use pm update for update.").contains(NEW_ALPHA));
        server.stop();

        // With autoUpdate the same reload downloads Alpha 1.2 instead of only reporting it.
        server.start(bukkitDev.getAddress().getPort(), "update:\n  autoUpdate: true\n");
        server.type("pm unload Alpha");
        server.type("pm load Alpha");
        server.await("Successfully updated Alpha!");
        assertTrue(server.file("plugins/Alpha-1.2.jar").exists());
    }

    @Test
    public void buildOnStartCrawlsTheListAtStart() throws Exception {

        server.start(bukkitDev.getAddress().getPort(), "pluginlist:\n  buildOnStart: true\n");
        server.await("[INFO] [PluginManager] Successfully found 6 plugins on BukkitDev!");
        // The list crawled at start is used, so no page count is fetched.
        assertFalse(server.run("pm search zeta", "Zeta [zeta]").contains("Fetching page-count ..."));
        assertTrue(server.file("plugins/PluginManager/cache/plugin-cache-532.cac").exists());
    }

    @Test
    public void withoutBukkitDevTheCommandsSayItIsNotReachable() throws Exception {

        // No server listens on port 1.
        server.start(1);
        String unreachable = "BukkitDev isn't reachable! Try it again later ...";
        // Each network command prints its heading and then only the unreachable message, while pm
        // list reads installed plugins and still works.
        assertEquals(Arrays.asList("==========[ PluginManager Search ]==========", unreachable), server.run("pm search alpha", unreachable));
        assertEquals(Arrays.asList("==========[ PluginManager VersionCheck ]==========", unreachable), server.run("pm checkversion all", unreachable));
        assertEquals(Arrays.asList("==========[ PluginManager Update ]==========", unreachable), server.run("pm update all", unreachable));
        assertEquals(Arrays.asList("==========[ PluginManager Install ]==========", unreachable), server.run("pm install Gamma", unreachable));
        assertEquals(Arrays.asList("==========[ Plugins (1) ]==========", "Alpha  Version: 1.0"), server.run("pm list Alpha", "Alpha  Version"));
    }

    @Test
    public void metricsReportsUnlessOptedOut() throws Exception {

        final BlockingQueue<String> reports = new LinkedBlockingQueue<String>();
        HttpServer statistics = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        statistics.createContext("/", new HttpHandler() {

            @Override
            public void handle(HttpExchange exchange) throws IOException {

                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                // Reads the request body to its end, since the report is in the body.
                for (int read; (read = exchange.getRequestBody().read(buffer)) > 0;) {
                    body.write(buffer, 0, read);
                }
                reports.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath() + " " + body.toString("UTF-8"));
                // A 404 answer makes Metrics' post throw, which it handles, so the test also shows
                // a failed report doesn't stop the plugin.
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
            }
        });
        statistics.start();
        try {
            server.start(statistics.getAddress().getPort());
            // Metrics posts once at start, so a report should arrive well within the 30 s wait.
            String report = reports.poll(30, TimeUnit.SECONDS);
            assertTrue(report, report.startsWith("POST /plugin/PluginManager plugin=PluginManager&version=1.0&guid="));
            server.run("pm list Alpha", "Alpha  Version");
            server.stop();

            // Writing only opt-out: true makes the next start skip reporting; the Metrics
            // constructor adds a guid again.
            Files.write(server.file("plugins/PluginMetrics/config.yml").toPath(), "opt-out: true\n".getBytes("UTF-8"));
            server.start(statistics.getAddress().getPort());
            server.run("pm list Alpha", "Alpha  Version");
            // One second with no report shows none was sent.
            assertEquals(null, reports.poll(1, TimeUnit.SECONDS));
        } finally {
            statistics.stop(0);
        }
    }

}
