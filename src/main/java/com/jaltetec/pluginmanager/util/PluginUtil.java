/*
 * Checks plugins against their BukkitDev file feed and installs newer builds into the plugins
 * folder. getFeedData reads the feed and keeps the title and link of its first item.
 * getLatestVersion turns that title into a Version through cleanVersion, and getNewVersion
 * compares it with the installed plugin's description version. tryUpdate calls install only when
 * the feed version is newer. install scrapes the download link from the item page, then download
 * saves the file, unpacks zip archives into the plugins folder while skipping blacklisted jars,
 * and deletes readme, license and similar text files.
 */
package com.jaltetec.pluginmanager.util;

import com.jaltetec.pluginmanager.PluginManager;
import com.jaltetec.qcutil.io.File;
import com.jaltetec.qcutil.net.NetConnection;
import com.jaltetec.qcutil.version.Version;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.XMLEvent;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;

public class PluginUtil {

    /**
     * These tag names are matched against local element names in the feed, and they are also the
     * keys of the map that getFeedData returns.
     */
    private static final String TITLE_TAG              = "title";
    private static final String LINK_TAG               = "link";
    private static final String ITEM_TAG               = "item";

    /**
     * Appended to the plugin's BukkitDev URL as is, with no separator added.
     */
    private static final String FILE_FEED_URL_EXTENSION = "files.rss";

    private static void sendMessage(CommandSender commandSender, String message) {

        final Logger logger = PluginManager.pluginManager.getLogger();
        // The message is logged only for senders other than the console, whose own output already
        // shows it, and only while the logVersionInfo setting is true.
        if (logger != null && !commandSender.equals(Bukkit.getConsoleSender()) && (Boolean) PluginManager.pluginManager.getConfiguration().get(Config.logVersionInfo)) {
            logger.info(message);
        }

        if (commandSender != null) {
            commandSender.sendMessage(message);
        }
    }

    /**
     * Returns null when the plugin is unsupported, when the feed yields no title, or after an IO
     * or XML failure has been handed to PluginManager.
     */
    public static Version getLatestVersion(BukkitDevPlugin plugin, CommandSender commandSender) {

        if (plugin.isSupported()) {

            sendMessage(commandSender, ChatColor.GOLD + "Fetching version for " + plugin.getName() + " ...");

            try {
                String title = getFeedData(plugin).get(TITLE_TAG);
                if (title == null) {
                    return null;
                }

                return new Version(cleanVersion(title, plugin));

            } catch (IOException e) {
                PluginManager.handleThrowable(e);
            } catch (XMLStreamException e) {
                PluginManager.handleThrowable(e);
            }

            return null;
        }

        return null;
    }

    public static Version getNewVersion(BukkitDevPlugin plugin, CommandSender commandSender) {

        if (plugin.isSupported() && plugin.getPlugin() != null) {
            Version version = getLatestVersion(plugin, commandSender);

            if (version != null) {

                sendMessage(commandSender, ChatColor.GOLD + "Checking version for " + plugin.getName() + " ...");

                // The installed version is cleaned the same way as the feed title, so both sides
                // compare in one form. The feed version is returned only when bigger reports it
                // above the installed one.
                if (plugin.getPlugin().getDescription().getVersion() != null && version.bigger(new Version(cleanVersion(plugin.getPlugin().getDescription().getVersion(), plugin)))) {
                    return version;
                }
            }
        }

        return null;
    }

    /**
     * Worked example for a plugin named Foo: "Foo v1.2-Pre (beta)" becomes " v1.2-Pre (beta)",
     * then " v1.2 Pre (beta)", then " v1.2  (beta)", then " v1.2  ", then " 1.2  ", and finally
     * "1.2". Every replacement is a regular expression, and that includes the plugin name.
     */
    private static String cleanVersion(String string, BukkitDevPlugin plugin) {

        string = string.replaceAll(plugin.getName(), "");

        string = string.replaceAll("-", " ");
        string = string.replaceAll("Pre", "");
        // Greedy, so this removes everything from the first "(" to the last ")".
        string = string.replaceAll("\\(.*\\)", "");

        string = string.replaceAll("Version", "");
        string = string.replaceAll("version", "");

        // The word forms are removed first; otherwise "Version" would be left as "ersion". This
        // also strips any other V or v still in the string.
        string = string.replaceAll("V", "");
        string = string.replaceAll("v", "");

        string = string.trim();

        return string;
    }

    /**
     * Returns a status string: "notInstalled", "notSupported", "latest", or whatever install
     * returns.
     */
    public static String tryUpdate(BukkitDevPlugin plugin, CommandSender commandSender) {

        if (plugin.getPlugin() == null) {
            return "notInstalled";
        } else {

            if (plugin.isSupported()) {
                if (getNewVersion(plugin, commandSender) != null) {
                    return install(plugin, commandSender);
                } else {
                    return "latest";
                }
            } else {
                return "notSupported";
            }
        }
    }

    /**
     * Returns "true" on success and "error" on any failure. A malformed download link is reported
     * as the plugin not being found, while other errors are reported silently.
     */
    public static String install(BukkitDevPlugin plugin, CommandSender commandSender) {

        try {
            URL url = new URL(getFileURL(getFeedData(plugin).get(LINK_TAG)));

            sendMessage(commandSender, ChatColor.GOLD + "Installing " + plugin.getName() + " ...");

            new NetConnection(url).touch(null);

            download(url, plugin, commandSender);

            return "true";

        } catch (MalformedURLException e) {
            sendMessage(commandSender, ChatColor.RED + "The plugin " + plugin.getName() + " wasn't found!");
            return "error";
        } catch (Exception e) {
            sendMessage(commandSender, ChatColor.RED + "An error ocurred while installing " + plugin.getName() + "!");
            PluginManager.handleSilenceThrowable(e);
            return "error";
        }
    }

    private static void download(URL url, BukkitDevPlugin plugin, CommandSender commandSender) throws FileNotFoundException, ProtocolException, IOException {

        // Takes the last path segment of the URL's file part, so "/files/123/Foo.zip" gives
        // "Foo.zip".
        String fileName = url.getFile().split("/")[url.getFile().split("/").length - 1];
        File file = new File("plugins", fileName);

        sendMessage(commandSender, ChatColor.GOLD + "Downloading " + fileName + " ...");

        new NetConnection(url).download(new File("plugins", fileName), null);

        sendMessage(commandSender, ChatColor.GOLD + "Successfully downloaded " + fileName + "!");

        if (fileName.endsWith(".zip")) {

            sendMessage(commandSender, ChatColor.GOLD + "Extracting " + fileName + " ...");

            // The temporary directory is created inside plugins with this prefix, and it is
            // removed again once its contents have been copied.
            File extractDir = new File(Files.createTempDirectory(new File("plugins").toPath(), "tmp_pm_extract_cur").toString());
            file.unzip(extractDir, null);

            List<String> blacklist = new ArrayList<String>();
            // The blacklist is used only when the configured value is a List. Otherwise it stays
            // empty and every jar is copied.
            if (PluginManager.pluginManager.getConfiguration().get(Config.blacklist) instanceof List) {
                blacklist = (List<String>) PluginManager.pluginManager.getConfiguration().get(Config.blacklist);
            }

            for (File pluginFile : extractDir.listFiles()) {
                if (pluginFile.getName().endsWith(".jar")) {
                    // The jar name, without its extension, is compared case-insensitively against
                    // each blacklist entry.
                    String pluginName = pluginFile.getName().replaceAll(".jar", "");
                    boolean copy = true;

                    for (String blacklistName : blacklist) {
                        if (pluginName.equalsIgnoreCase(blacklistName)) {
                            copy = false;
                        }
                    }

                    if (copy) {
                        pluginFile.copy(new File("plugins", pluginFile.getName()), null);
                    }

                } else {
                    // Entries that are not jars are copied unconditionally. Text files among them
                    // are removed by the cleanup below.
                    pluginFile.copy(new File("plugins", pluginFile.getName()), null);
                }
            }

            extractDir.deleteRecursive(null);
            // The downloaded archive is deleted only here. A plain jar download stays in plugins
            // as the installed file.
            file.deleteRecursive(null);

            sendMessage(commandSender, ChatColor.GOLD + "Successfully extracted " + fileName + "!");

        } else if (!fileName.endsWith(".jar")) {
            // The extension is the text after the last dot, in upper case, so "Foo.rar" is shown
            // as "RAR". The unusable file is then deleted.
            sendMessage(commandSender, ChatColor.RED + "The file-format " + ChatColor.AQUA + fileName.split("\\.")[fileName.split("\\.").length - 1].toUpperCase() + ChatColor.RED + " isn't supported!");
            file.deleteRecursive(null);
        }

        sendMessage(commandSender, ChatColor.GOLD + "Cleaning up ...");

        // The scan covers the whole plugins folder, so files with these names are deleted even
        // when this download did not create them.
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

        sendMessage(commandSender, ChatColor.GOLD + "Successfully cleaned up!");
    }

    /**
     * Reads the item page line by line and stops at the first line holding the download list item.
     * The link is expected to sit on that same line. Returns null when no such line exists.
     */
    private static String getFileURL(String link) throws IOException {

        URL url = new URL(link);
        URLConnection connection = url.openConnection();
        BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
        String line;
        while ((line = reader.readLine()) != null) {
            if (line.contains("<li class=\"user-action user-action-download\">")) {

                reader.close();

                // Takes the text between the first `<a href="` and the following `">Download</a>`.
                return line.split("<a href=\"")[1].split("\">Download</a>")[0];
            }
        }
        reader.close();

        return null;
    }

    /**
     * Returns the title and link of the first item. When the feed URL gives FileNotFoundException,
     * the map is empty, and getLatestVersion then sees a null title.
     */
    private static Map<String, String> getFeedData(BukkitDevPlugin plugin) throws IOException, XMLStreamException {

        Map<String, String> returnMap = new HashMap<String, String>();

        String title = null;
        String link = null;

        // First create a new XMLInputFactory
        try {
            XMLInputFactory inputFactory = XMLInputFactory.newInstance();
            // Turns off external entity resolution for this parser.
            inputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
            // Setup a new eventReader
            URL feedUrl = new URL(plugin.getBukkitDevUrl().toExternalForm() + FILE_FEED_URL_EXTENSION);
            InputStream inputStream = feedUrl.openStream();
            XMLEventReader eventReader = inputFactory.createXMLEventReader(inputStream);

            while (eventReader.hasNext()) {

                XMLEvent event = eventReader.nextEvent();
                if (event.isStartElement()) {
                    // The channel's own title and link come before the first item. They are
                    // overwritten by the item's values, and nothing is stored until the item
                    // closes. An item without a link keeps the channel's link.
                    if (event.asStartElement().getName().getLocalPart().equals(TITLE_TAG)) {
                        // The value is read from the event that follows the start tag, which is
                        // the element's text.
                        event = eventReader.nextEvent();

                        title = event.asCharacters().getData();
                    } else if (event.asStartElement().getName().getLocalPart().equals(LINK_TAG)) {
                        event = eventReader.nextEvent();

                        link = event.asCharacters().getData();
                    }
                } else if (event.isEndElement() && event.asEndElement().getName().getLocalPart().equals(ITEM_TAG)) {

                    // Returns as soon as the first item ends, so no later items are read.
                    returnMap.put(TITLE_TAG, title);
                    returnMap.put(LINK_TAG, link);
                    inputStream.close();
                    return returnMap;
                }
            }
            inputStream.close();
        } catch (FileNotFoundException e) {
        }

        return returnMap;
    }

    /**
     * Private, so this class cannot be instantiated and is used only through its static methods.
     */
    private PluginUtil() {

    }

}
