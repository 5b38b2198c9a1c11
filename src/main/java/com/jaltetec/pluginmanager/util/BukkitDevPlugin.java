package com.jaltetec.pluginmanager.util;

import com.jaltetec.pluginmanager.PluginManager;
import com.jaltetec.pluginmanager.util.cache.CacheEntry;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;

/**
 * This class represents a Plugin on Bukkit-Dev. It provides methods to check whether the plugin is
 * installed and supported and to find its BukkitDev page.
 * 
 */
public class BukkitDevPlugin {

    public static final String BUKKIT_DEV_PLUGINS_URL = "http://dev.bukkit.org/server-mods";

    /**
     * This checks if the {@link #BUKKIT_DEV_PLUGINS_URL} exists.
     * 
     * @return True if they are reachable.
     */
    public static boolean isBukkitDevReachable() {

        return URLUtil.exists(BUKKIT_DEV_PLUGINS_URL);
    }

    /**
     * This method checks if {@link #BUKKIT_DEV_PLUGINS_URL} is reachable and send a
     * {@link ChatColor#RED} error message to the <code>sender</code> if not.
     * 
     * @param sender The sender of this action (if no error message should be sent to the
     *            <code>sender</code> set it to null).
     * @return True if the {@link #BUKKIT_DEV_PLUGINS_URL} is reachable.
     */
    public static boolean checkBukkitDevReachable(CommandSender sender) {

        boolean reachable = isBukkitDevReachable();

        if (!reachable && sender != null) {
            sender.sendMessage(ChatColor.RED + "BukkitDev isn't reachable! Try it again later ...");
        }

        return reachable;
    }

    private String    name;
    private URL       bukkitDevUrl;
    private Plugin    plugin;

    /**
     * Constructs a new BukkitDevPlugin instance with a <code>name</code>.
     * 
     * @param name The name of the BukkitDevPlugin instance.
     */
    public BukkitDevPlugin(String name) {

        this.name = name;

        plugin = Bukkit.getPluginManager().getPlugin(name);

        // The cache entry is read unguarded, so the cache must hand back a non-null entry even for
        // a name it has never seen.
        CacheEntry entry = PluginManager.pluginManager.getCache().getEntry(name);

        // A cached page URL is kept so that getBukkitDevUrl need not search again; with none
        // cached the field stays null until first asked for.
        if (entry.getBukkitDevUrl() != null) {
            bukkitDevUrl = entry.getBukkitDevUrl();
        }
    }

    /**
     * Checks whenever the plugin is supported by BukkitDev (<b>able to be checked version at
     * BukkitDev and downloadable</b>).
     * 
     * @return True if the plugin is supported.
     */
    public boolean isSupported() {

        boolean supported = false;

        CacheEntry entry = PluginManager.pluginManager.getCache().getEntry(name);

        // A cached answer wins over a network check, so a plugin once marked unsupported stays
        // that way until its cache entry changes.
        if (entry.getSupported() != null) {
            supported = entry.getSupported().equalsIgnoreCase("true");
        } else if (bukkitDevUrl != null) {
            if (URLUtil.exists(bukkitDevUrl)) {
                supported = true;
            }

        }

        // The result is written back every time, even when it came from the cache, and the entry
        // carries only the supported flag.
        PluginManager.pluginManager.getCache().addEntry(name, new CacheEntry(null, null, String.valueOf(supported)));

        return supported;
    }

    /**
     * Checks whenever the plugin is supported by BukkitDev (<b>able to be checked version at
     * BukkitDev and downloadable</b>) and send a {@link ChatColor#RED} error message to the
     * <code>sender</code> if not.
     * 
     * @param sender The sender of this action (if no error message should be sent to the
     *            <code>sender</code> set it to null).
     * @return True if {@link #isSupported()} returned true.
     */
    public boolean checkSupported(CommandSender sender) {

        boolean supported = isSupported();

        if (!supported && sender != null) {
            sender.sendMessage(ChatColor.RED + "The plugin " + name + " isn't supported!");
        }

        return supported;
    }

    /**
     * Checks whenever the plugin is installed. This is not necessarily loaded!
     * 
     * @return True if the plugin is installed (and loaded, PluginManager knows it).
     */
    public boolean isInstalled() {

        // Only true when Bukkit knew the name at construction time; a plugin installed later is
        // not seen by this instance.
        if (plugin != null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Checks whenever the plugin is installed and send a {@link ChatColor#RED} error message to
     * the <code>sender</code> if not.
     * 
     * @param sender The sender of this action (if no error message should be sent to the
     *            <code>sender</code> set it to null)
     * @return True if {@link #isInstalled()} returned true.
     */
    public boolean checkInstalled(CommandSender sender) {

        boolean installed = isInstalled();

        if (!installed && sender != null) {
            sender.sendMessage(ChatColor.RED + "The plugin " + name + " isn't installed!");
        }

        return installed;
    }

    // ----- Getters -----

    /**
     * Returns the name of the BukkitDevPlugin instance.
     * 
     * @return The name of the BukkitDevPlugin instance.
     */
    public String getName() {

        return name;
    }

    /**
     * Returns the Bukkit {@link Plugin} instance of the plugin. May return null if
     * {@link #isInstalled()} returned false.
     * 
     * @return The Bukkit {@link Plugin} instance of the plugin.
     */
    public Plugin getPlugin() {

        return plugin;
    }

    /**
     * Returns the URL instance of the plugin's bukkit-dev page. It auto generates bukkitDevUrl if
     * not already generated.
     * 
     * @return The URL instance of the plugin's bukkit-dev page. Maybe null if URLUtil.exists(url)
     *         is false.
     */
    public URL getBukkitDevUrl() {

        if (bukkitDevUrl == null) {
            generateBukkitDevUrl();
        }

        return bukkitDevUrl;
    }

    /**
     * Generates the BukkitDev url (the url of the plugin's bukkit-dev page) if not already
     * generated.<br>
     * This also updates the plugin-url value in the cache.
     */
    public void generateBukkitDevUrl() {

        if (bukkitDevUrl == null) {
            try {
                if (PluginListUtil.isGenerated()) {
                    // Keys are display names and values are page slugs, so the plugin name is
                    // matched against both, ignoring case.
                    for (Map.Entry<String, String> entry : PluginListUtil.getGeneratedPlugins().entrySet()) {
                        if (entry.getKey().equalsIgnoreCase(name) || entry.getValue().equalsIgnoreCase(name)) {
                            bukkitDevUrl = new URL(BUKKIT_DEV_PLUGINS_URL + "/" + entry.getValue() + "/");
                            if (URLUtil.exists(bukkitDevUrl)) {
                                // A hit whose page is unreachable leaves bukkitDevUrl set and the
                                // search goes on; later steps overwrite it.
                                return;
                            }
                        }
                    }
                }

                // Not found in the plugin list -> rebuild it in the background
                new Thread(new Runnable() {

                    @Override
                    public void run() {

                        PluginListUtil.getPlugins(Bukkit.getConsoleSender());

                    }
                }).start();

                // First guess: the plugin name used straight as the slug, e.g. "Foo" gives
                // .../server-mods/Foo/.
                bukkitDevUrl = new URL(BUKKIT_DEV_PLUGINS_URL + "/" + name + "/");

                // Second guess: the website from plugin.yml, only if it points at dev.bukkit.org.
                if (!URLUtil.exists(bukkitDevUrl) && isInstalled()) {
                    if (plugin.getDescription().getWebsite() != null && plugin.getDescription().getWebsite().contains("dev.bukkit.org")) {
                        bukkitDevUrl = new URL(parseWebsite(plugin.getDescription().getWebsite()));
                    }
                }

                // Third guess: a custom "dev-url" key in plugin.yml; a missing key becomes the
                // text "null" and so fails the contains test.
                if (!URLUtil.exists(bukkitDevUrl) && isInstalled()) {
                    if (String.valueOf(YamlConfiguration.loadConfiguration(plugin.getResource("plugin.yml")).get("dev-url"))
                            .contains("dev.bukkit.org")) {
                        bukkitDevUrl = new URL(parseWebsite(String.valueOf(YamlConfiguration.loadConfiguration(plugin.getResource("plugin.yml"))
                                .get("dev-url"))));
                    }
                }

                // Ends with either a reachable URL or null, and that result goes into the cache.
                if (!URLUtil.exists(bukkitDevUrl)) {
                    bukkitDevUrl = null;
                }

                // A malformed URL skips the cache write and may leave the field holding the last
                // URL built.
                PluginManager.pluginManager.getCache().addEntry(name, new CacheEntry(bukkitDevUrl, null, null));
            } catch (MalformedURLException e) {

            }
        }

    }

    private String parseWebsite(String url) {

        if (url != null) {
            if (!url.startsWith("http://") && !url.startsWith("https://")) {
                url = "http://" + url;
            }

            if (!url.endsWith("/")) {
                url += "/";
            }

            return url;
        } else {
            return null;
        }
    }

}
