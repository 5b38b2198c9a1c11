/*
 * Runs the version check by handing the sender and arguments to a new thread, which first checks
 * that BukkitDev is reachable and then walks the selected plugins. For each supported plugin it
 * reports a newer version if the plugin is installed, or the latest version if it isn't. The lines
 * are collected in a list and sent to the sender once every plugin has been checked.
 */
package com.jaltetec.pluginmanager.commands;

import com.jaltetec.pluginmanager.command.Command;
import com.jaltetec.pluginmanager.command.CommandInfo;
import com.jaltetec.pluginmanager.util.BukkitDevPlugin;
import com.jaltetec.pluginmanager.util.PluginArgumentUtil;
import com.jaltetec.pluginmanager.util.PluginNetUtil;
import com.jaltetec.qcutil.args.Arguments;
import com.jaltetec.qcutil.version.Version;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;

public class CheckVersionCommand extends Command {

    @Override
    public CommandInfo getInfo() {

        return new CommandInfo(true, "<Plugins...|all>", "Checks some or all plugins for a new version", "checkversion", "checkv", "checkversion");
    }

    @Override
    public void execute(CommandSender commandSender, String usedCommand, String label, Arguments arguments) {

        // Network lookups run off the calling thread; the fields are set before start so the
        // thread sees them.
        CheckVersionThread thread = new CheckVersionThread();

        thread.commandSender = commandSender;
        thread.arguments = arguments;

        thread.start();
    }

    private class CheckVersionThread extends Thread {

        private CommandSender commandSender;
        private Arguments     arguments;

        @Override
        public void run() {

            commandSender.sendMessage(ChatColor.GREEN + "==========[ PluginManager VersionCheck ]==========");

            // If BukkitDev can't be reached, this method sends nothing beyond the header.
            if (BukkitDevPlugin.checkBukkitDevReachable(commandSender)) {
                List<String> printList = new ArrayList<String>();

                printList.add("");
                printList.add(ChatColor.GREEN + "-------------[ VersionCheck Results ]-------------");

                for (BukkitDevPlugin plugin : PluginArgumentUtil.getPlugins(arguments.getArgumentArray())) {

                    // The URL is generated first, because checkSupported and the version lookups
                    // are called after it.
                    plugin.generateBukkitDevUrl();

                    if (plugin.checkSupported(commandSender)) {
                        if (plugin.checkInstalled(commandSender)) {
                            Version newVersion = PluginNetUtil.getNewVersion(plugin, commandSender);
                            // A null result means there is no newer version, and the plugin adds
                            // no line.
                            if (newVersion != null) {
                                printList.add(ChatColor.GOLD + "There's a new version for " + ChatColor.AQUA + plugin.getName() + ChatColor.GOLD + " avaiable: " + ChatColor.YELLOW + newVersion.getVersionString());
                            }
                        }
                        else {
                            Version latestVersion = PluginNetUtil.getLatestVersion(plugin, commandSender);
                            printList.add(ChatColor.GOLD + "The plugin " + ChatColor.AQUA + plugin.getName() + ChatColor.YELLOW + " v" + latestVersion.getVersionString() + ChatColor.GOLD + " isn't installed!");
                        }
                    }
                }

                // A size of two means only the blank line and the results header were added, so no
                // plugin produced a line. For example, one plugin with an update makes the size
                // three and takes the else branch. A plugin that isn't installed also adds a line,
                // so it too leads to the update hint.
                if (printList.size() == 2) {
                    printList.add(ChatColor.GREEN + "There aren't any new versions for supported plugins!");
                }
                else {
                    printList.add("");
                    printList.add(ChatColor.GREEN + "> " + ChatColor.YELLOW + "Use /pm update for update.");
                }

                // Results are sent together at the end, not as each plugin is checked.
                for (String string : printList) {
                    commandSender.sendMessage(string);
                }
            }
        }
    }

}
