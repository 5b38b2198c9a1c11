package com.jaltetec.pluginmanager;

import static org.junit.Assert.fail;

import com.jaltetec.sample.SamplePlugin;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import org.bukkit.Bukkit;

/**
 * Test helper: a server folder with the built PluginManager jar in plugins/, and the stand-in
 * server started in it as a process of its own, driven through its console.
 */
public class ConsoleServer {

    /**
     * Bounds each await, and the wait for the process to exit in stop.
     */
    private static final long  TIMEOUT_MILLIS = 30000;

    private final File         folder;
    private final List<String> lines          = new ArrayList<String>();
    private int                read;
    private Process            process;
    private Writer             console;

    public ConsoleServer(File folder) throws IOException {

        this.folder = folder;
        new File(folder, "plugins").mkdirs();
        // Needs the jar built into target/ first. Files.copy does not overwrite, so each folder
        // takes one ConsoleServer.
        Files.copy(new File("target/PluginManager.jar").toPath(), new File(folder, "plugins/PluginManager.jar").toPath());
    }

    /**
     * Writes a small plug-in jar whose main class is {@link SamplePlugin}.
     */
    public static void writePlugin(File jar, String name, String version, String yaml) throws IOException {

        // For example, com/jaltetec/sample/SamplePlugin.class: the entry path a class loader looks
        // up.
        String classFile = SamplePlugin.class.getName().replace('.', '/') + ".class";
        JarOutputStream out = new JarOutputStream(new FileOutputStream(jar));
        out.putNextEntry(new JarEntry("plugin.yml"));
        // The version is quoted so YAML keeps 1.0 a string, not a number. The yaml argument lands
        // as top-level keys after it.
        out.write(("name: " + name + "\nmain: " + SamplePlugin.class.getName() + "\nversion: '" + version + "'\n" + yaml + "\n").getBytes("UTF-8"));
        out.putNextEntry(new JarEntry(classFile));
        // Copies the compiled test class, so the test classes must be built before this runs.
        out.write(Files.readAllBytes(new File("target/test-classes", classFile).toPath()));
        out.close();
    }

    public File file(String path) {

        return new File(folder, path);
    }

    /**
     * Starts the server with its HTTP proxy at 127.0.0.1:proxyPort and waits until it takes
     * console lines.
     */
    public List<String> start(int proxyPort) throws Exception {

        // Whatever holds Bukkit on the test class path is launched. -jar only works if that is a
        // jar with a main class, not a classes folder.
        String serverJar = new File(Bukkit.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
        process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Dhttp.proxyHost=127.0.0.1", "-Dhttp.proxyPort=" + proxyPort, "-jar", serverJar)
                .directory(folder).redirectErrorStream(true).start();
        console = new OutputStreamWriter(process.getOutputStream(), "UTF-8");
        final BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream(), "UTF-8"));
        Thread thread = new Thread() {

            @Override
            public void run() {

                try {
                    String line;
                    while ((line = reader.readLine()) != null) {
                        // notifyAll wakes an await blocked on the same monitor.
                        synchronized (lines) {
                            lines.add(line);
                            lines.notifyAll();
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        };
        // Daemon, so a server that never closes its output cannot keep the test JVM alive.
        thread.setDaemon(true);
        thread.start();
        // The lines returned run through the server's "Done!" line, so the enable logs are
        // included.
        return await("Done!");
    }

    /**
     * Writes PluginManager's config.yml, then starts the server.
     */
    public List<String> start(int proxyPort, String config) throws Exception {

        file("plugins/PluginManager").mkdirs();
        Files.write(file("plugins/PluginManager/config.yml").toPath(), config.getBytes("UTF-8"));
        return start(proxyPort);
    }

    public void type(String line) throws IOException {

        console.write(line + "\n");
        console.flush();
    }

    /**
     * Waits for the next line that contains <code>text</code> and returns the lines since the last
     * wait, up to that one.
     */
    public List<String> await(String text) throws InterruptedException {

        long end = System.currentTimeMillis() + TIMEOUT_MILLIS;
        synchronized (lines) {
            while (true) {
                // Scans only lines not yet returned, so an earlier match is never found twice. The
                // matching line is consumed too.
                for (int counter = read; counter < lines.size(); counter++) {
                    if (lines.get(counter).contains(text)) {
                        List<String> found = new ArrayList<String>(lines.subList(read, counter + 1));
                        read = counter + 1;
                        return found;
                    }
                }
                if (System.currentTimeMillis() >= end) {
                    // fail throws AssertionError, which ends the loop.
                    fail("No line with \"" + text + "\" in:\n" + String.join("\n", lines));
                }
                // At least 1 ms, because wait(0) would wait with no limit.
                lines.wait(Math.max(1, end - System.currentTimeMillis()));
            }
        }
    }

    /**
     * Types the line and returns what the server printed up to the line that contains
     * <code>text</code>.
     */
    public List<String> run(String line, String text) throws Exception {

        type(line);
        return await(text);
    }

    public void stop() throws Exception {

        // Does nothing if start never ran or the server has already exited.
        if (process != null && process.isAlive()) {
            type("stop");
            await("Server stopped.");
            process.waitFor(TIMEOUT_MILLIS, TimeUnit.MILLISECONDS);
            // Kills a server that outlived the timeout, and does no harm to one that has exited.
            process.destroy();
        }
    }

}
