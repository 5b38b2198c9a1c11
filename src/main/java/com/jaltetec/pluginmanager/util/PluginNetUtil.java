/*
 * Checks plugins' release feeds for newer versions and downloads them into the plugins folder.
 * getLatestVersion reads the cache first and otherwise takes the first feed item's title,
 * normalises it with cleanVersion and caches it; getNewVersion compares that with the installed
 * version. install follows the first feed item's link to its page, scrapes the download URL from
 * it and hands it to download. download keeps jars, unpacks zips through extract into a fresh
 * temporary folder, removes blacklisted entries, and then deletes loose readme, licence and
 * changelog files.
 */
package com.jaltetec.pluginmanager.util;

import com.jaltetec.pluginmanager.PluginManager;
import com.jaltetec.pluginmanager.util.cache.CacheEntry;
import com.jaltetec.qcutil.io.File;
import com.jaltetec.qcutil.net.NetConnection;
import com.jaltetec.qcutil.version.Version;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipException;

import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.XMLEvent;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;

public class PluginNetUtil {

    /**
     * Appended to the plugin's project URL to form the feed address, so that URL is expected to
     * end with a slash.
     */
    private static final String FILE_FEED_URL_EXTENSION = "files.rss";
    private static final String TITLE_TAG = "title";
    private static final String LINK_TAG = "link";
    private static final String ITEM_TAG = "item";

    /**
     * Only used as a monitor, so that calls to extract pick temporary folder names one at a time.
     */
    private static final Object EXTRACT_GEN_LOCK         = "";

    /**
     * Returns null when the plugin is unsupported, the feed has no item title, or reading or
     * parsing the feed fails; a cached version is returned without any network access.
     */
    public static Version getLatestVersion(BukkitDevPlugin plugin, CommandSender commandSender) {

        if (plugin.isSupported()) {
            CacheEntry cacheEntry = PluginManager.pluginManager.getCache().getEntry(plugin.getName());
            if (cacheEntry.getVersion() != null) {
                MessageUtil.sendMessage(commandSender, ChatColor.GOLD + "Reading version out of cache for " + plugin.getName() + " ...");
                return cacheEntry.getVersion();
            }

            MessageUtil.sendMessage(commandSender, ChatColor.GOLD + "Fetching version for " + plugin.getName() + " ...");
            try {
                String title = getFeedData(plugin).get(TITLE_TAG);

                if (title == null) {
                    return null;
                }

                Version version = new Version(cleanVersion(title, plugin));
                // Only the version is set here; Cache.addEntry fills the null URL and supported
                // fields from a still-valid older entry.
                PluginManager.pluginManager.getCache().addEntry(plugin.getName(), new CacheEntry(null, version, null));
                return version;
            } catch (IOException e) {
                PluginManager.handleThrowable(e);
                return null;
            } catch (XMLStreamException e) {
                PluginManager.handleThrowable(e);
                return null;
            }
        } else {
            return null;
        }

    }

    /**
     * Returns the remote version only when it is strictly bigger than the installed one, and null
     * in every other case, including equal versions and unsupported plugins.
     */
    public static Version getNewVersion(BukkitDevPlugin plugin, CommandSender commandSender) {

        if (plugin.isSupported() && plugin.isInstalled()) {
            Version localVersion = new Version(cleanVersion(plugin.getPlugin().getDescription().getVersion(), plugin));

            if (localVersion.isSupported()) {
                Version version = getLatestVersion(plugin, commandSender);
                if (version != null) {
                    MessageUtil.sendMessage(commandSender, ChatColor.GOLD + "Checking version for " + plugin.getName() + " ...");

                    if (plugin.getPlugin().getDescription().getVersion() != null && version.bigger(localVersion)) {
                        return version;
                    }
                }
            } else {
                MessageUtil.sendMessage(commandSender, ChatColor.RED + "The plugin " + plugin.getName() + " isn't version-supported!");
            }
        }

        return null;
    }

    /**
     * Strips the plugin name, release tags, parenthesised text and the version word from a title.
     * For example, "MyPlugin v1.2-Dev (build 5)" with name "MyPlugin" becomes " v1.2 Dev (build
     * 5)", then " v1.2  " once "Dev" and the brackets are gone, and finally "1.2" after removing
     * "v" and trimming.
     */
    private static String cleanVersion(String version, BukkitDevPlugin plugin) {

        version = version.replaceAll(plugin.getName(), "");
        // Dashes become spaces before the tag removals, so "1.2-Dev" keeps the number separated
        // from the dropped tag.
        version = version.replaceAll("-", " ");
        // Clean the string
        version = version.replaceAll("Pre", "");
        version = version.replaceAll("PRE", "");
        version = version.replaceAll("Dev", "");
        version = version.replaceAll("DEV", "");
        // Greedy match: everything from the first opening bracket to the last closing one is
        // removed.
        version = version.replaceAll("\\(.*\\)", "");
        version = version.replaceAll("Version", "");
        version = version.replaceAll("version", "");
        version = version.replaceAll("V", "");
        version = version.replaceAll("v", "");
        // Trim whitespaces
        version = version.trim();

        return version;
    }

    /**
     * Any exception from looking up the link, scraping the page or downloading is reported to the
     * sender and turns into a false result.
     */
    public static boolean install(BukkitDevPlugin plugin, CommandSender commandSender) {

        if (plugin.isSupported()) {
            try {
                URL url = new URL(getFileURL(getFeedData(plugin).get(LINK_TAG)));
                new NetConnection(url).touch(null);
                download(url, plugin, commandSender);
                return true;
            } catch (Exception e) {
                MessageUtil.sendMessage(commandSender, ChatColor.RED + "An error ocurred while installing " + plugin.getName() + "!");
                PluginManager.handleSilenceThrowable(e);
                return false;
            }
        } else {
            return false;
        }

    }

    private static void download(URL url, BukkitDevPlugin plugin, CommandSender commandSender) throws FileNotFoundException, ProtocolException, IOException {

        // The file name is the last path segment of the URL, so ".../files/Foo.zip" is saved as
        // plugins/Foo.zip.
        String fileName = url.getFile().split("/")[url.getFile().split("/").length - 1];
        File file = new File("plugins", fileName);

        MessageUtil.sendMessage(commandSender, ChatColor.GOLD + "Downloading " + file.getName() + " ...");
        new NetConnection(url).download(new File("plugins", file.getName()), null);
        MessageUtil.sendMessage(commandSender, ChatColor.GOLD + "Successfully downloaded " + file.getName() + "!");

        // Jars stay as downloaded, zips are unpacked and then removed by extract, and any other
        // extension is deleted straight after the download.
        if (file.getName().endsWith(".zip")) {
            extract(commandSender, file);
        } else if (!file.getName().endsWith(".jar")) {
            MessageUtil.sendMessage(commandSender, ChatColor.RED + "The file-format " + ChatColor.AQUA + file.getName().split("\\.")[file.getName().split("\\.").length - 1].toUpperCase() + ChatColor.RED + " isn't supported!");
            file.deleteRecursive(null);
        }

        MessageUtil.sendMessage(commandSender, ChatColor.GOLD + "Cleaning up ...");
        // Matches names case-insensitively across the whole plugins folder, so these text files
        // are removed whether or not they came from this download.
        for (File pluginFile : new File("plugins").listFiles()) {
            if (pluginFile.getName().equalsIgnoreCase("changelog.txt")) {
                pluginFile.delete();
            } else if (pluginFile.getName().equalsIgnoreCase("license.txt")) {
                pluginFile.delete();
            } else if (pluginFile.getName().equalsIgnoreCase("notice.txt")) {
                pluginFile.delete();
            } else if (pluginFile.getName().equalsIgnoreCase("readme.txt")) {
                pluginFile.delete();
            } else if (pluginFile.getName().equalsIgnoreCase("readme.htm")) {
                pluginFile.delete();
            } else if (pluginFile.getName().equalsIgnoreCase("readme.html")) {
                pluginFile.delete();
            }
        }
        MessageUtil.sendMessage(commandSender, ChatColor.GOLD + "Successfully cleaned up!");
    }

    private static void extract(CommandSender commandSender, File file) throws ZipException, IOException {

        File extractDir;
        // Take the first temporary directory name that isn't taken yet, by creating it
        synchronized (EXTRACT_GEN_LOCK) {
            int extractDirCounter = 0;
            // mkdir fails when the folder already exists, so the counter climbs until a free name
            // is created, for example hcur0 and then hcur1.
            while (true) {
                extractDir = new File("plugins", "temp_plgm_extract_hcur" + extractDirCounter);
                if (extractDir.mkdir()) {
                    break;
                }
                extractDirCounter++;
            }
        }
        MessageUtil.sendMessage(commandSender, ChatColor.GOLD + "Extracting " + file.getName() + " to " + extractDir.getName() + " ...");
        file.unzip(extractDir, null);

        List<String> blacklist = new ArrayList<String>();
        // The configured blacklist is used only when it is a List; otherwise nothing is filtered.
        if (PluginManager.pluginManager.getConfiguration().get(Config.blacklist) instanceof List<?>) {
            blacklist = (List<String>) PluginManager.pluginManager.getConfiguration().get(Config.blacklist);
        }
        for (File pluginFile : extractDir.listFiles()) {
            for (String blacklistEntry : blacklist) {
                // An entry matches a file's full name, or its name without ".jar", ignoring case,
                // so the entry "Foo" removes Foo.jar.
                if (pluginFile.getName().equalsIgnoreCase(blacklistEntry) || pluginFile.getName().replaceAll(".jar", "").equalsIgnoreCase(blacklistEntry)) {
                    pluginFile.deleteRecursive(null);
                }
            }
        }

        // Only the entries that survived the blacklist are copied into plugins, replacing files of
        // the same name.
        for (File pluginFile : extractDir.listFiles()) {
            pluginFile.copy(new File("plugins", pluginFile.getName()), null);
        }
        extractDir.deleteRecursive(null);

        file.deleteRecursive(null);

        MessageUtil.sendMessage(commandSender, ChatColor.GOLD + "Successfully extracted " + file.getName() + "!");
    }

    /**
     * Scans the page line by line for the download list item and returns the text between the
     * anchor's href quote and the Download label, which has to be on that same line. Returns null
     * when no line matches.
     */
    private static String getFileURL(String linkURL) throws IOException {

        BufferedReader in;
        String inputLine;
        URL url = new URL(linkURL);
        URLConnection urlConnection = url.openConnection();
        in = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));

        while ((inputLine = in.readLine()) != null) {
            if (inputLine.contains("<li class=\"user-action user-action-download\">")) {
                in.close();
                return inputLine.split("<a href=\"")[1].split("\">Download</a>")[0];
            }
        }

        in.close();

        return null;
    }

    /**
     * Returns the title and link of the first item in the plugin's files feed, or an empty map
     * when the plugin is unsupported or no item is closed.
     */
    private static Map<String, String> getFeedData(BukkitDevPlugin plugin) throws IOException, XMLStreamException {

        Map<String, String> returnMap = new HashMap<String, String>();
        String title = null;
        String link = null;

        if (plugin.isSupported()) {
            XMLInputFactory inputFactory = XMLInputFactory.newInstance();
            // Turns off external entity resolution for the remote feed.
            inputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
            URL feedUrl = new URL(plugin.getBukkitDevUrl().toExternalForm() + FILE_FEED_URL_EXTENSION);

            InputStream inputStream = feedUrl.openStream();
            XMLEventReader eventReader = inputFactory.createXMLEventReader(inputStream);

            while (eventReader.hasNext()) {

                XMLEvent event = eventReader.nextEvent();

                if (event.isStartElement()) {

                    if (event.asStartElement().getName().getLocalPart().equals(TITLE_TAG)) {
                        // Assumes the element's text arrives as a single character event right
                        // after the start tag.
                        event = eventReader.nextEvent();
                        title = event.asCharacters().getData();

                    } else if (event.asStartElement().getName().getLocalPart().equals(LINK_TAG)) {
                        event = eventReader.nextEvent();
                        link = event.asCharacters().getData();
                    }

                } else if (event.isEndElement() && event.asEndElement().getName().getLocalPart().equals(ITEM_TAG)) {
                    returnMap.put(TITLE_TAG, title);
                    returnMap.put(LINK_TAG, link);
                    inputStream.close();
                    return returnMap;
                }

            }
            inputStream.close();
        }

        return returnMap;
    }

    /**
     * Only static members are used, so the class is never instantiated.
     */
    private PluginNetUtil() {}

}
