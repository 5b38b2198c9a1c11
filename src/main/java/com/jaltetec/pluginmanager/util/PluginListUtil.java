/*
 * Builds and keeps a map from BukkitDev project display names to their URL slugs, held in static
 * state shared by every caller in the process. getPlugins(CommandSender) serves the in-memory map
 * while it is under two days old; otherwise it tries the cache file, and only if that fails does
 * it clear the map and crawl the listing pages, then writes the result back to disk. isGenerated
 * and getGeneratedPlugins only read the map without triggering any network work. The crawl blocks
 * on HTTP for every page, so callers should run it off the main thread.
 */
package com.jaltetec.pluginmanager.util;

import com.jaltetec.pluginmanager.PluginManager;
import com.jaltetec.qcutil.io.File;
import com.jaltetec.qcutil.io.Properties;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;

/**
 * This class can create a list of plugins from bukkit-dev.
 * 
 */
public class PluginListUtil {

    /**
     * Two days in milliseconds (60*60*24*2*1000 = 172,800,000); both the in-memory list and the
     * disk cache expire after this age.
     */
    private static final long            VALID_CACHE_MILLIS  = 60L * 60L * 24L * 2L * 1000L;
    /**
     * Built during class initialisation, so PluginManager.pluginManager must already be set when
     * this class is first used.
     */
    private static final File            cacheFile           = new File(PluginManager.pluginManager.getDataFolder() + File.separator + "cache", "plugin-cache-532.cac");
    /**
     * Key is the project's display name, value its URL slug; insertion order follows crawl order.
     * The same instance is handed out and cleared and refilled in place.
     */
    private static Map<String, String>   plugins             = new LinkedHashMap<String, String>();
    /**
     * Null means there is no in-memory list that counts as fresh.
     */
    private static Date                  pluginCacheCreatedDate;

    /**
     * Returns true if the plugins list is build.
     * 
     * @return False if the plugin list is not yet builded.
     */
    public static boolean isGenerated() {

        if (plugins.size() > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns the plugin list as generated so far (without building it).
     * 
     * @return The plugin list (key = name, value = url)
     */
    public static Map<String, String> getGeneratedPlugins() {

        // The live map is returned, so callers see a crawl clearing and refilling it.
        return plugins;
    }

    /**
     * Returns a map of all plugins from bukkit-dev. This can be a while load action (be sure to run
     * it in a separate thread).<br>
     * Cached values are used first. Then a online scan is made.
     * 
     * @param sender The sender which gets all the messages.
     * @return A map of all plugins from bukkit-dev (key = name, value = url).
     */
    public static Map<String, String> getPlugins(CommandSender sender) {

        // Stale when no date is set or it is older than two days; for example, created at T and
        // checked at T plus three days triggers a rebuild.
        if (plugins == null || pluginCacheCreatedDate == null || !(pluginCacheCreatedDate.getTime() >= System.currentTimeMillis() - VALID_CACHE_MILLIS)) {
            if (!loadCache(sender)) {
                // Cleared before crawling so entries from an old list do not mix with new ones; if
                // BukkitDev is unreachable the caller gets this empty map.
                plugins.clear();

                if (BukkitDevPlugin.checkBukkitDevReachable(sender)) {
                    MessageUtil.sendMessage(sender, ChatColor.GOLD + "Scanning BukkitDev for plugins (may take a while) ...");
                    // The timestamp is set before the crawl; an IOException partway through clears
                    // it again and saves nothing, so the next call crawls anew.
                    pluginCacheCreatedDate = new Date();

                    try {
                        int pageCount = getPageCount(sender);
                        // Configured crawl limit, 100 by default in Config.setDefaults.
                        int limit = (Integer) PluginManager.pluginManager.getConfiguration().get(Config.pluginListPageCount);

                        // For example, 250 pages found with a limit of 100 crawls only pages 1 to
                        // 100.
                        if (pageCount > limit) {
                            pageCount = limit;

                            MessageUtil.sendMessage(sender, ChatColor.GOLD + "Limited pages to " + limit + " (Config)!");
                        }

                        MessageUtil.sendMessage(sender, ChatColor.GOLD + "Fetching plugins (will take a long time!) ...");

                        for (int counter = 1; counter <= pageCount; counter++) {
                            // Progress is reported on page 1 and then on every tenth page (10, 20,
                            // ...).
                            if (counter == 1 || counter % 10 == 0) {
                                MessageUtil.sendMessage(sender, ChatColor.GOLD + "Fetching Page " + counter + " ...");
                            }

                            URL url = new URL(BukkitDevPlugin.BUKKIT_DEV_PLUGINS_URL + "/?page=" + counter);

                            // A name seen on an earlier page is overwritten by a later page's
                            // slug.
                            for (Map.Entry<String, String> plugin : getPlugins(url, sender).entrySet()) {
                                plugins.put(plugin.getKey(), plugin.getValue());
                            }
                        }

                        MessageUtil.sendMessage(sender, ChatColor.GOLD + "Successfully found " + plugins.size() + " plugins on BukkitDev!");

                        // Saved only after every page was read without an IOException.
                        saveCache(sender);
                    } catch (IOException e) {
                        pluginCacheCreatedDate = null;
                        MessageUtil.sendMessage(sender, ChatColor.RED + "Errors while fetching plugins! (" + e.getLocalizedMessage() + ")");
                        PluginManager.handleThrowable(e);
                    }
                }
            }
        } else {
            // A fresh in-memory list returns without touching the disk or the network.
            MessageUtil.sendMessage(sender, ChatColor.GOLD + "Reading Plugin-List out of RAM cache ...");
        }

        return plugins;
    }

    private static void saveCache(CommandSender sender) {

        MessageUtil.sendMessage(sender, ChatColor.GOLD + "Saving plugin-cache ...");

        try {
            cacheFile.getParentFile().mkdirs();

            // The old file is deleted and recreated so the stored set replaces the previous cache
            // entirely.
            cacheFile.delete();
            cacheFile.createNewFile();

            Properties properties = new Properties();
            properties.setProperties(plugins);
            // The timestamp is stored under a reserved key beside the plugin entries; loadCache
            // skips that key when rebuilding the map.
            properties.setProperty("_____$timestamp", String.valueOf(pluginCacheCreatedDate.getTime()));
            properties.store(cacheFile);
        } catch (Exception e) {
            MessageUtil.sendMessage(sender, ChatColor.RED + "Errors while saving cache! (" + e.getLocalizedMessage() + ")");

            // A partly written file is removed so a later loadCache cannot read it.
            cacheFile.delete();
        }
    }

    private static boolean loadCache(CommandSender sender) {

        if (cacheFile.exists()) {
            MessageUtil.sendMessage(sender, ChatColor.GOLD + "Loading plugin-cache ...");

            try {
                Properties properties = new Properties(cacheFile);

                // A timestamp that fails to parse falls into the catch below and makes this return
                // false.
                long time = Long.parseLong(properties.getProperty("_____$timestamp"));
                if (!(time >= System.currentTimeMillis() - VALID_CACHE_MILLIS)) {
                    MessageUtil.sendMessage(sender, ChatColor.GOLD + "Plugin cache isn't valid anymore! Generating new one ...");
                    // A stale file leaves the in-memory map untouched; the caller then crawls.
                    return false;
                }

                // The date comes from the file, so the list still expires two days after the
                // original crawl, not after this load.
                pluginCacheCreatedDate = new Date(time);
                plugins.clear();
                for (Map.Entry<String, String> entry : properties.getProperties().entrySet()) {
                    if (!entry.getKey().equals("_____$timestamp")) {
                        plugins.put(entry.getKey(), entry.getValue());
                    }
                }

                return true;
            } catch (Exception e) {
                MessageUtil.sendMessage(sender, ChatColor.RED + "Errors while loading cache! (" + e.toString() + ")");
            }
        }

        return false;
    }

    private static int getPageCount(CommandSender sender) throws MalformedURLException, IOException {

        MessageUtil.sendMessage(sender, ChatColor.GOLD + "Fetching page-count ...");

        URL url = new URL(BukkitDevPlugin.BUKKIT_DEV_PLUGINS_URL);
        URLConnection connection = url.openConnection();

        BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));

        int pageCount = 0;

        String line;
        while ((line = reader.readLine()) != null) {
            if (line.contains("<li class=\"listing-pagination-pages-total\">")) {
                line = reader.readLine();

                // The number just before the "next" link is the total; e.g. "...>42</a></li><li
                // class=..." gives 42. Without a "next" link the listing has a single page.
                int end = line.indexOf("</a></li><li class=\"listing-pagination-pages-next\"><a href=\"/server-mods/?page=");
                // The line after the marker is searched for the number; without a marker at all
                // pageCount stays 0 and no page is crawled.
                if (end == -1) {
                    pageCount = 1;
                    continue;
                }
                // Walks back over digits from just before end; for ">42</a>..." it stops on '>'
                // and the increment leaves start at '4', giving "42".
                int start = end - 1;

                while (Character.isDigit(line.charAt(start))) {
                    start--;
                }
                start++;

                try {
                    pageCount = Integer.parseInt(line.substring(start, end));
                } catch (NumberFormatException e) {
                    // On failure pageCount keeps its previous value.
                    MessageUtil.sendMessage(sender, ChatColor.RED + "Cannot parse page count!");
                }
            }
        }

        reader.close();

        MessageUtil.sendMessage(sender, ChatColor.GOLD + "Found " + pageCount + " pages!");

        return pageCount;
    }

    private static Map<String, String> getPlugins(URL url, CommandSender sender) throws IOException {

        Map<String, String> plugins = new LinkedHashMap<String, String>();

        URLConnection connection = url.openConnection();

        BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));

        boolean scan = false;
        String line;

        while ((line = reader.readLine()) != null) {
            // Rows are only parsed after the first listing row marker, so matching links earlier
            // in the page are ignored.
            if (line.contains("<tr class=\"odd row-joined-to-next\">")) {
                scan = true;
            }

            if (scan) {
                if (line.contains("<a href=\"/server-mods/") && line.contains("<td class=\"col-project\">")) {
                    // Splitting on quotes, for a cell like ..."/server-mods/foo/">Foo &amp;
                    // Bar</a></h2></td> parts[3] is the href, giving slug "foo", and parts[4]
                    // yields "Foo & Bar" after removing the closing tags, '>' and the entity.
                    String[] parts = line.split("\"");

                    String name = parts[4].replaceAll("</a></h2></td>", "").replaceAll(">", "").replaceAll("&amp;", "&");
                    String plugin = parts[3].replaceAll("/server-mods/", "").replaceAll("/", "");

                    plugins.put(name, plugin);
                }
            }
        }

        reader.close();

        return plugins;
    }

    /**
     * Only static members are used, so instances are prevented.
     */
    private PluginListUtil() {

    }

}
