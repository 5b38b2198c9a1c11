/*
 * Keeps an opt-out flag and a random guid in a YAML file and, unless opted out, posts the plugin's
 * name, version and guid to the statistics server from a background timer. The constructor must
 * come first: it adds only missing keys and saves the file, so the guid stays the same across
 * restarts and start can read the flag.
 */
package com.jaltetec.pluginmanager.util;

import com.jaltetec.pluginmanager.PluginManager;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;

/**
 * Reports the plugin's name and version with an anonymous guid to the usage-statistics server,
 * unless its config file opts out.
 */
public class Metrics {

    private static final String REPORT_URL           = "http://report.mcstats.org/plugin/";
    private static final long   PING_INTERVAL_MILLIS = 1000L * 60L * 10L;

    private Plugin              plugin;
    private YamlConfiguration   configuration;

    public Metrics(Plugin plugin, File configFile) throws IOException {

        this.plugin = plugin;
        configuration = YamlConfiguration.loadConfiguration(configFile);

        if (!configuration.contains("opt-out")) {
            configuration.set("opt-out", false);
        }
        if (!configuration.contains("guid")) {
            configuration.set("guid", UUID.randomUUID().toString());
        }
        configuration.save(configFile);
    }

    /**
     * Reports at once and then every 10 minutes on a daemon timer; does nothing when opted out.
     */
    public void start() {

        if (configuration.getBoolean("opt-out")) {
            return;
        }

        new Timer("PluginManager-Metrics", true).scheduleAtFixedRate(new TimerTask() {

            @Override
            public void run() {

                // Catching the IOException inside run keeps a failed report, such as a non-2xx
                // answer, from ending the timer, since an exception thrown out of a TimerTask
                // cancels its Timer.
                try {
                    post();
                } catch (IOException e) {
                    PluginManager.handleSilenceThrowable(e);
                }
            }
        }, 0, PING_INTERVAL_MILLIS);
    }

    private void post() throws IOException {

        // The encoded name goes into both the URL path and the body; for PluginManager 1.0 the
        // body starts plugin=PluginManager&version=1.0&guid=.
        String name = URLEncoder.encode(plugin.getName(), "UTF-8");
        String data = "plugin=" + name + "&version=" + URLEncoder.encode(plugin.getDescription().getVersion(), "UTF-8") + "&guid="
                + URLEncoder.encode(configuration.getString("guid"), "UTF-8");

        HttpURLConnection connection = (HttpURLConnection) new URL(REPORT_URL + name).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        // The request is sent once the body is closed and the response below is read.
        OutputStream out = connection.getOutputStream();
        out.write(data.getBytes("UTF-8"));
        out.close();
        // An answer other than 2xx throws here.
        connection.getInputStream().close();
    }

}
