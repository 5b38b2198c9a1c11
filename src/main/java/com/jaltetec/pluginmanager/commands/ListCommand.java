/*
 * Formats one line per installed plugin: its name padded to the length of the longest installed
 * name, then the version and authors fields from PluginInfo.getPluginInfos, separated by two
 * spaces. The info strings are built in a separate pass whose list lines up index by index with
 * the plugin list. The file variant uses the same string builder and requests uncolored text.
 */
package com.jaltetec.pluginmanager.commands;

import com.jaltetec.pluginmanager.command.Command;
import com.jaltetec.pluginmanager.command.CommandInfo;
import com.jaltetec.pluginmanager.util.BukkitDevPlugin;
import com.jaltetec.pluginmanager.util.PluginArgumentUtil;
import com.jaltetec.pluginmanager.util.info.AuthorsInfo;
import com.jaltetec.pluginmanager.util.info.PluginInfo;
import com.jaltetec.pluginmanager.util.info.VersionInfo;
import com.jaltetec.qcutil.args.Arguments;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;

public class ListCommand extends Command {

    /**
     * Only version and authors are shown, in this provider order; the list is filled once at class
     * load.
     */
    private static List<PluginInfo> infos = new ArrayList<PluginInfo>();

    static {
        infos.add(new VersionInfo());
        infos.add(new AuthorsInfo());
    }

    /**
     * Returns a list with plugin name and info strings for multiple plugins.
     * 
     * @param plugins The plugins to get the info from.
     * @param colored Whether to color the output or not.
     * @return The generated plugin name and info strings.
     */
    public static List<String> getPluginStrings(List<BukkitDevPlugin> plugins, boolean colored) {

        List<String> pluginStrings = new ArrayList<String>();

        // Only installed plugins count toward the width, since only they are printed. The width
        // stays 0 when none are installed, and in that case no line is formatted.
        int maximalNameLength = 0;
        for (BukkitDevPlugin plugin : plugins) {
            if (plugin.isInstalled()) {
                if (plugin.getName().length() > maximalNameLength) {
                    maximalNameLength = plugin.getName().length();
                }
            }
        }

        // Every plugin gets an info string, empty for one that isn't installed, so index counter in
        // this list lines up with index counter in plugins.
        List<String> pluginInfos = getInfoStrings(plugins, colored);

        for (int counter = 0; counter < plugins.size(); counter++) {
            if (plugins.get(counter).isInstalled()) {
                if (colored) {
                    // "%-Ns" left-aligns the name in N columns. For example, installed names "Foo"
                    // and "Essentials" give a width of 10, so "Foo" gets seven trailing spaces and
                    // the info columns line up. The color code sits outside the padded text, so it
                    // doesn't affect the alignment.
                    pluginStrings.add(ChatColor.AQUA + String.format("%-" + maximalNameLength + "s", plugins.get(counter).getName()) + ChatColor.RESET + "  " + pluginInfos.get(counter));
                }
                else {
                    pluginStrings.add(String.format("%-" + maximalNameLength + "s", plugins.get(counter).getName()) + "  " + pluginInfos.get(counter));
                }
            }
        }

        return pluginStrings;
    }

    private static List<String> getInfoStrings(List<BukkitDevPlugin> plugins, boolean colored) {

        List<String> infoStrings = new ArrayList<String>();

        for (BukkitDevPlugin plugin : plugins) {
            String infoString = "";

            // An empty map gives uninstalled plugins an empty info string, which keeps this list
            // the same length as plugins.
            Map<String, String> pluginInfos = plugin.isInstalled() ? PluginInfo.getPluginInfos(plugin, infos, colored) : new HashMap<String, String>();

            for (Map.Entry<String, String> entry : pluginInfos.entrySet()) {
                // A null key or value drops that field instead of printing "null".
                if (entry.getKey() != null && entry.getValue() != null) {
                    if (colored) {
                        infoString += "  " + ChatColor.GOLD + entry.getKey() + ChatColor.GOLD + ": " + ChatColor.YELLOW + entry.getValue();
                    }
                    else {
                        infoString += "  " + entry.getKey() + ": " + entry.getValue();
                    }
                }
            }

            // Each field was prefixed with two spaces, so the first separator is cut off. For
            // example, "  Version: 1.0  Authors: X" becomes "Version: 1.0  Authors: X". An empty
            // string, with no fields, is left as it is.
            if (infoString.length() > 2) {
                infoString = infoString.substring(2);
            }
            infoStrings.add(infoString);
        }

        return infoStrings;
    }

    @Override
    public CommandInfo getInfo() {

        return new CommandInfo(true, "<Plugins...|all>", "Lists some or all plugins with additional information", "list", "list");
    }

    @Override
    public void execute(CommandSender commandSender, String usedCommand, String label, Arguments arguments) {

        List<String> pluginStrings = getPluginStrings(PluginArgumentUtil.getPlugins(arguments.getArgumentArray()), true);
        // The header counts the lines below, which leave out plugins that aren't installed.
        commandSender.sendMessage(ChatColor.GREEN + "==========[ Plugins (" + pluginStrings.size() + ") ]==========");

        for (String pluginString : pluginStrings) {
            commandSender.sendMessage(pluginString);
        }
    }

}
