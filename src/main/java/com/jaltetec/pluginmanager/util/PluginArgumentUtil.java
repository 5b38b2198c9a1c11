package com.jaltetec.pluginmanager.util;

import com.jaltetec.pluginmanager.PluginManager;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

/**
 * This class is for converting a command argument of plugins into a list of BukkitDevPlugins.
 * 
 */
public class PluginArgumentUtil {

    /**
     * This method translates the plugin names in the arguments array into a list of
     * {@link BukkitDevPlugin}s. Plugins on the blacklist are skipped.<br>
     * If the first string in <code>arguments</code> equals "all" then all {@link Plugin}s instances
     * are fetched and translated.
     * 
     * @param arguments The plugin names from the command arguments. <b>It may also be an empty
     *            array to get all plugins!</b>
     * @return The list of {@link BukkitDevPlugin}s which got from the <code>arguments</code>.
     */
    public static List<BukkitDevPlugin> getPlugins(String... arguments) {

        List<BukkitDevPlugin> plugins = new ArrayList<BukkitDevPlugin>();
        List<String> blacklist = new ArrayList<String>();

        // Get the blacklist from PluginManager
        if (PluginManager.pluginManager.getConfiguration().get(Config.blacklist) instanceof List) {
            blacklist = (List<String>) PluginManager.pluginManager.getConfiguration().get(Config.blacklist);
        }

        // Either no arguments or a first argument of "all" selects every installed plugin; any
        // later arguments are then ignored.
        if ((arguments.length >= 1 && arguments[0].equalsIgnoreCase("all")) || arguments.length == 0) {
            // Add all installed plugins
            for (Plugin plugin : Bukkit.getPluginManager().getPlugins()) {
                if (!blacklist.contains(plugin.getName())) {

                    plugins.add(new BukkitDevPlugin(plugin.getName()));
                }
            }
        } else {
            // Add plugins from arguments
            for (String pluginName : arguments) {
                // The blacklist match is case-sensitive, and names not installed are still
                // returned, with isInstalled false.
                if (!blacklist.contains(pluginName)) {

                    plugins.add(new BukkitDevPlugin(pluginName));
                }
            }
        }

        return plugins;
    }

    private PluginArgumentUtil() {

    }

}
