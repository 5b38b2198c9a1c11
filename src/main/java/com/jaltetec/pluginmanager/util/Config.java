package com.jaltetec.pluginmanager.util;

import com.jaltetec.pluginmanager.PluginManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * This class manages a config file. It provides some methods to get, set, ... values.
 * 
 */
public class Config {

    /**
     * If true messages sent through {@link MessageUtil} are also written to the plugin logger.
     */
    public static final String   logVersionInfo          = "logVersionInfo";
    /**
     * Stores the leading key for some config properties which are used to control the check
     * version & update action of a plugin.
     */
    public static final String   checkVersions           = "checkVersions";
    /** If true all plugins are checked on server start. */
    public static final String   checkVersionsOnStart    = checkVersions + ".onStart";
    /** If true all plugins are checked if an admin joins. */
    public static final String   checkVersionsOnJoin     = checkVersions + ".onJoin";
    /**
     * Stores the leading key for some config properties which are used to control the update
     * action of a plugin.
     */
    public static final String   update                  = "update";
    /** If true all plugins which have updates are also updated automatically. */
    public static final String   autoUpdate              = update + ".autoUpdate";
    /** Stores the leading key for some config properties which are used to control the error action of a plugin. */
    public static final String   error                   = "error";
    /** If enabled stack traces are printed out if a so called <i>'silence-error'</i> was thrown. */
    public static final String   printSilenceErrors      = error + ".printSilenceErrors";
    /** Stores the leading key for some config properties which are used to control the file action of a plugin. */
    public static final String   fileSettings            = "file";
    /** Stores the file in which the plugins or plugin files are listed. */
    public static final String   listfile                = fileSettings + ".list";
    /** Stores the file in which the info of plugins is located. */
    public static final String   infofile                = fileSettings + ".info";
    /** Stores the leading key for some config properties which are used to control the plugin-list action of a plugin. */
    public static final String   pluginlist              = "pluginlist";
    /** Stores the info that the plugin-list schould be builded on server start or not. */
    public static final String   buildPluginListOnStart  = pluginlist + ".buildOnStart";
    /**
     * This variable stores the maximum number of pages which are crawled for the plugin list if
     * it is requested.
     */
    public static final String   pluginListPageCount     = pluginlist + ".pageCount";
    /**
     * This value stores a list of plugins which should not be handled/crawled by PluginManager.
     */
    public static final String   blacklist               = "blacklist";

    /**
     * Holds the YAML as loaded; changes stay in memory until save is called.
     */
    protected FileConfiguration  configuration;
    protected File               file;

    /**
     * Constructs a new config instance and loads the values from the file.
     * 
     * @param file The config file on which the config instance operates.
     */
    public Config(File file) {

        this.file = file;
        configuration = YamlConfiguration.loadConfiguration(file);

    }

    /**
     * Returns the {@link FileConfiguration} instance of the config (the real instance).
     * 
     * @return The {@link FileConfiguration} instance of the config.
     */
    public FileConfiguration getConfig() {

        return configuration;
    }

    /**
     * Gets a value for the <code>path</code>.
     * 
     * @param path The path to the value.
     * @return The value in the config for the <code>path</code>.
     */
    public Object get(String path) {

        // The checks run in a fixed order, so a whole number that also passes isDouble comes back
        // as a Double, not an Integer. Callers cast the result, so a type change here breaks them.
        if (configuration.isBoolean(path)) {
            return configuration.getBoolean(path);
        } else if (configuration.isDouble(path)) {
            return configuration.getDouble(path);
        } else if (configuration.isInt(path)) {
            return configuration.getInt(path);
        } else if (configuration.isItemStack(path)) {
            return configuration.getItemStack(path);
        } else if (configuration.isList(path)) {
            return configuration.getList(path);
        } else if (configuration.isLong(path)) {
            return configuration.getLong(path);
        } else if (configuration.isOfflinePlayer(path)) {
            return configuration.getOfflinePlayer(path);
        } else if (configuration.isString(path)) {
            return configuration.getString(path);
        } else if (configuration.isVector(path)) {
            return configuration.getVector(path);
        } else {
            // Sections, missing paths and other types fall through to the raw value, which is null
            // for a missing path.
            return configuration.get(path);
        }
    }

    /**
     * Sets the <code>value</code> on the <code>path</code>.
     * 
     * @param path The path to the target location.
     * @param value The value which will set on the target location.
     */
    public void set(String path, Object value) {

        configuration.set(path, value);
    }

    /**
     * Saves the config.
     */
    public void save() {

        try {
            configuration.save(file);
        } catch (IOException e) {
            // Save failures are passed to the plugin's error handler, not thrown, so the caller
            // cannot tell that the save failed.
            PluginManager.handleThrowable(e);
        }
    }

    /**
     * Only fills keys that are absent, so values a user has set survive setDefaults; nothing is
     * saved here.
     */
    protected void addDefault(String path, Object value) {

        if (!configuration.contains(path)) {
            configuration.set(path, value);
        }
    }

    /**
     * Sets the default values.
     */
    public void setDefaults() {

        // These value types match the casts elsewhere: logVersionInfo is read as a Boolean and
        // pluginListPageCount as an Integer.
        addDefault(logVersionInfo, true);
        addDefault(checkVersionsOnStart, false);
        addDefault(checkVersionsOnJoin, false);
        addDefault(autoUpdate, false);
        addDefault(printSilenceErrors, false);
        addDefault(listfile, "plugins.txt");
        addDefault(infofile, "plugin-info.txt");
        addDefault(buildPluginListOnStart, false);
        // Caps the number of pages crawled when the plugin list is built.
        addDefault(pluginListPageCount, 100);
        addDefault(blacklist, new ArrayList<String>());
    }

}
