/*
 * Updates installed plugins from the remote site on a worker thread. For each resolved plugin it
 * checks installation, builds the remote address, checks support, asks for a newer version and
 * installs it when one exists, collecting one result line per fully checked plugin. The lines are
 * sent only after the loop, followed by a reminder that a server reload activates the updates.
 */
package com.jaltetec.pluginmanager.commands;

import com.jaltetec.pluginmanager.command.Command;
import com.jaltetec.pluginmanager.command.CommandInfo;
import com.jaltetec.pluginmanager.util.BukkitDevPlugin;
import com.jaltetec.pluginmanager.util.PluginArgumentUtil;
import com.jaltetec.pluginmanager.util.PluginNetUtil;
import com.jaltetec.qcutil.args.Arguments;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;

public class UpdateCommand extends Command {

    @Override
    public CommandInfo getInfo() {

        return new CommandInfo(true, "<Plugins...|all>", "Updates some or all plugins if a new version is avaiable", "update", "update");
    }

    @Override
    public void execute(CommandSender commandSender, String usedCommand, String label, Arguments arguments) {

        // Network checks and downloads happen off the calling thread; the fields are set before
        // start() so the thread sees them.
        UpdateThread thread = new UpdateThread();
        thread.commandSender = commandSender;
        thread.arguments = arguments;
        thread.start();
    }

    private class UpdateThread extends Thread {

        private CommandSender commandSender;
        private Arguments     arguments;

        @Override
        public void run() {

            commandSender.sendMessage(ChatColor.GREEN + "==========[ PluginManager Update ]==========");

            if (BukkitDevPlugin.checkBukkitDevReachable(commandSender)) {
                List<String> printList = new ArrayList<String>();
                printList.add("");
                printList.add(ChatColor.GREEN + "-------------[ Update Results ]-------------");
                for (BukkitDevPlugin plugin : PluginArgumentUtil.getPlugins(arguments.getArgumentArray())) {
                    // A plugin failing the installed or supported check adds no result line; both
                    // checks receive the sender.
                    if (plugin.checkInstalled(commandSender)) {
                        // Built before the support check and version lookup that follow.
                        plugin.generateBukkitDevUrl();
                        if (plugin.checkSupported(commandSender)) {
                            // A null result means no newer version was found, which leads to the
                            // already-latest line.
                            if (PluginNetUtil.getNewVersion(plugin, commandSender) != null) {
                                PluginNetUtil.install(plugin, commandSender);
                                printList.add(ChatColor.GOLD + "Successfully updated " + ChatColor.AQUA + plugin.getName() + ChatColor.YELLOW + "!");
                            }
                            else {
                                printList.add(ChatColor.GREEN + "You've got already the latest version of " + ChatColor.AQUA + plugin.getName() + ChatColor.YELLOW + "!");
                            }
                        }
                    }
                }
                // The reload hint is appended even when no plugin produced a result line.
                printList.add("");
                printList.add(ChatColor.GREEN + "> " + ChatColor.YELLOW + "To activate the updates, reload the server.");
                for (String string : printList) {
                    commandSender.sendMessage(string);
                }
            }
        }
    }
}
