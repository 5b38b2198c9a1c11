/*
 * Builds and sends detailed info blocks for the selected plugins. Each installed plugin gets a
 * header line followed by "key: value" lines, drawn through PluginInfo.getPluginInfos from a
 * fixed, ordered set of info providers. The file variant uses the same string builder and asks for
 * uncolored output.
 */
package com.jaltetec.pluginmanager.commands;

import com.jaltetec.pluginmanager.command.Command;
import com.jaltetec.pluginmanager.command.CommandInfo;
import com.jaltetec.pluginmanager.util.BukkitDevPlugin;
import com.jaltetec.pluginmanager.util.PluginArgumentUtil;
import com.jaltetec.pluginmanager.util.info.AuthorsInfo;
import com.jaltetec.pluginmanager.util.info.DescriptionInfo;
import com.jaltetec.pluginmanager.util.info.LoadedInfo;
import com.jaltetec.pluginmanager.util.info.MainInfo;
import com.jaltetec.pluginmanager.util.info.PluginInfo;
import com.jaltetec.pluginmanager.util.info.VersionInfo;
import com.jaltetec.pluginmanager.util.info.WebsiteInfo;
import com.jaltetec.qcutil.args.Arguments;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;

public class InfoCommand extends Command {

    /**
     * Info providers, in the order they are passed to getPluginInfos. The list is filled once at
     * class load and shared by every call.
     */
    private static List<PluginInfo> infos = new ArrayList<PluginInfo>();

    static {
        infos.add(new VersionInfo());
        infos.add(new AuthorsInfo());
        infos.add(new DescriptionInfo());
        infos.add(new WebsiteInfo());
        infos.add(new MainInfo());
        infos.add(new LoadedInfo());
    }

    /**
     * Returns the detailed info for multiple plugins.
     * 
     * @param plugins The plugins to get the info from.
     * @param colored Whether to color the output or not.
     * @return The generated plugin info.
     */
    public static List<String> getPluginInfoStrings(List<BukkitDevPlugin> plugins, boolean colored) {

        List<String> pluginStrings = new ArrayList<String>();

        for (BukkitDevPlugin plugin : plugins) {
            // Plugins that aren't installed produce no lines at all, so a selection with none
            // installed yields an empty list.
            if (plugin.isInstalled()) {
                pluginStrings.addAll(getInfoStrings(plugin, colored));
            }
        }

        return pluginStrings;
    }

    private static List<String> getInfoStrings(BukkitDevPlugin plugin, boolean colored) {

        List<String> infoStrings = new ArrayList<String>();

        if (colored) {
            infoStrings.add(ChatColor.GREEN + "==========[ " + ChatColor.AQUA + plugin.getName() + ChatColor.GREEN + "-Info ]==========");
        }
        else {
            infoStrings.add("==========[ " + plugin.getName() + "-Info ]==========");
        }

        // Line order follows the iteration order of the returned map.
        Map<String, String> pluginInfos = PluginInfo.getPluginInfos(plugin, infos, colored);

        for (Map.Entry<String, String> entry : pluginInfos.entrySet()) {
            // Entries with a null key or value are skipped, so a missing field drops its line
            // instead of printing "null".
            if (entry.getKey() != null && entry.getValue() != null) {
                if (colored) {
                    // For example, key "Version" with value "1.2" gives "Version: 1.2", with a
                    // gold key and a dark aqua value.
                    infoStrings.add(ChatColor.GOLD + entry.getKey() + ChatColor.GOLD + ": " + ChatColor.DARK_AQUA + entry.getValue());
                }
                else {
                    infoStrings.add(entry.getKey() + ": " + entry.getValue());
                }
            }
        }

        return infoStrings;
    }

    @Override
    public CommandInfo getInfo() {

        return new CommandInfo(true, "<Plugins...|all>", "Show detailed info about some or all plugins", "info", "info");
    }

    @Override
    public void execute(CommandSender commandSender, String usedCommand, String label, Arguments arguments) {

        for (String pluginString : getPluginInfoStrings(PluginArgumentUtil.getPlugins(arguments.getArgumentArray()), true)) {
            commandSender.sendMessage(pluginString);
        }
    }

}
