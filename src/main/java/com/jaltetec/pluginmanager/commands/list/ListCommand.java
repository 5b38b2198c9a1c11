/*
 * Builds one text line per installed plugin, with the names padded into an aligned column and
 * followed by labelled details from the registered PluginInfo objects. It then sends those lines
 * to the command sender under a header that shows their count. The static helpers run in a chain:
 * getPluginStrings pads the names, getInfoStrings joins each plugin's details, and getPluginInfos
 * asks every PluginInfo for a label and a value. ListFileCommand reuses getPluginStrings.
 */
package com.jaltetec.pluginmanager.commands.list;

import com.jaltetec.pluginmanager.command.Command;
import com.jaltetec.pluginmanager.command.CommandInfo;
import com.jaltetec.pluginmanager.util.BukkitDevPlugin;
import com.jaltetec.pluginmanager.util.PluginArgumentUtil;
import com.jaltetec.pluginmanager.util.info.AuthorsInfo;
import com.jaltetec.pluginmanager.util.info.PluginInfo;
import com.jaltetec.pluginmanager.util.info.VersionInfo;
import com.jaltetec.qcutil.args.Arguments;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;

public class ListCommand extends Command {

    /**
     * Shared by every call, and the order of entries here sets the order of the labelled details
     * in each line.
     */
    private static List<PluginInfo> listInfos = new ArrayList<PluginInfo>();

    static {

        listInfos.add(new VersionInfo());
        listInfos.add(new AuthorsInfo());
    }

    public static List<String> getPluginStrings(List<BukkitDevPlugin> plugins, boolean colored) {

        List<String> pluginStrings = new ArrayList<String>();

        // The column width comes only from installed plugins. For example, names Foo and
        // Essentials give 10, so Foo is padded with seven trailing spaces.
        int maximalNameLength = 0;
        for (BukkitDevPlugin plugin : plugins) {
            if (plugin.checkInstalled(null)) {
                if (plugin.getName().length() > maximalNameLength) {
                    maximalNameLength = plugin.getName().length();
                }
            }
        }

        // Holds one string per plugin, installed or not, so the same counter index refers to the
        // same plugin in both plugins and pluginInfos.
        List<String> pluginInfos = getInfoStrings(plugins, colored);
        for (int counter = 0; counter < plugins.size(); counter++) {
            if (plugins.get(counter).checkInstalled(null)) {
                if (colored) {
                    // The name is padded before the colour codes are added around it, so the codes
                    // don't count toward the width.
                    pluginStrings.add(ChatColor.AQUA + String.format("%-" + maximalNameLength + "s", plugins.get(counter).getName()) + ChatColor.RESET + "  " + pluginInfos.get(counter));
                } else {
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
            // Entries with a null key stand for details that lacked a label or value, and they are
            // left out.
            for (Map.Entry<String, String> entry : getPluginInfos(plugin, colored).entrySet()) {
                if (entry.getKey() != null && entry.getValue() != null) {
                    if (colored) {
                        infoString += "  " + ChatColor.GOLD + entry.getKey() + ChatColor.GOLD + ": " + ChatColor.YELLOW + entry.getValue();
                    } else {
                        infoString += "  " + entry.getKey() + ": " + entry.getValue();
                    }
                }
            }
            // Each detail was prefixed with two spaces, so dropping the first two leaves two-space
            // separators only between details, as in "Version: 1.0  Authors: X". An empty string
            // stays empty.
            if (infoString.length() > 2) {
                infoString = infoString.substring(2);
            }
            infoStrings.add(infoString);
        }

        return infoStrings;
    }

    private static Map<String, String> getPluginInfos(BukkitDevPlugin plugin, boolean colored) {

        // LinkedHashMap keeps insertion order, so details follow the listInfos order. A later info
        // with the same label replaces the earlier value in place.
        Map<String, String> pluginInfos = new LinkedHashMap<String, String>();

        for (PluginInfo listInfo : listInfos) {
            String listInfoName = listInfo.getName(plugin);
            String listInfoValue = listInfo.getValue(plugin);
            if (listInfoName != null && !listInfoName.isEmpty() && listInfoValue != null && !listInfoValue.isEmpty()) {
                pluginInfos.put(listInfoName, listInfoValue);
            } else {
                // Every missing detail lands under the same null key, so they collapse into one
                // entry that getInfoStrings skips.
                pluginInfos.put(null, null);
            }
        }

        return pluginInfos;
    }

    @Override
    public CommandInfo getInfo() {

        return new CommandInfo(true, "<Plugins...|all>", "Lists some or all plugins with additional information", "list", "list");
    }

    @Override
    public void execute(CommandSender commandSender, String usedCommand, String label, Arguments arguments) {

        List<String> pluginStrings = getPluginStrings(PluginArgumentUtil.getPlugins(arguments.getArgumentArray()), true);
        // The header count is the number of installed plugins printed, not the number of plugins
        // requested.
        commandSender.sendMessage(ChatColor.GREEN + "==========[ Plugins (" + pluginStrings.size() + ") ]==========");

        for (String pluginString : pluginStrings) {
            commandSender.sendMessage(pluginString);
        }
    }

}
