/*
 * Runs the install subcommand on a new thread. After confirming BukkitDev is reachable, it
 * installs each selected plugin that passes checkSupported through PluginNetUtil and collects a
 * success or failure line for it. All lines, ending with a hint to reload the server, are sent
 * together once every plugin has been tried.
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

public class InstallCommand extends Command {

    @Override
    public CommandInfo getInfo() {

        return new CommandInfo(true, "<Plugins...>", "Installs some plugins", "install", "install");
    }

    @Override
    public void execute(CommandSender commandSender, String usedCommand, String label, Arguments arguments) {

        // Installs run off the calling thread; the fields are set before start so the thread sees
        // them.
        InstallThread thread = new InstallThread();

        thread.commandSender = commandSender;
        thread.arguments = arguments;

        thread.start();
    }

    private class InstallThread extends Thread {

        private CommandSender commandSender;
        private Arguments     arguments;

        @Override
        public void run() {

            commandSender.sendMessage(ChatColor.GREEN + "==========[ PluginManager Install ]==========");

            // If BukkitDev is unreachable, the sender receives only the header.
            if (BukkitDevPlugin.checkBukkitDevReachable(commandSender)) {
                List<String> printList = new ArrayList<String>();

                printList.add("");
                printList.add(ChatColor.GREEN + "-------------[ Install Results ]-------------");

                for (BukkitDevPlugin plugin : PluginArgumentUtil.getPlugins(arguments.getArgumentArray())) {

                    plugin.generateBukkitDevUrl();

                    // Unsupported plugins get no result line here.
                    if (plugin.checkSupported(commandSender)) {
                        if (PluginNetUtil.install(plugin, commandSender)) {
                            printList.add(ChatColor.GOLD + "Successfully installed " + ChatColor.AQUA + plugin.getName() + ChatColor.YELLOW + "!");
                        }
                        else {
                            printList.add(ChatColor.RED + "An error ocurred while installing " + ChatColor.AQUA + plugin.getName() + ChatColor.YELLOW + "!");
                        }
                    }
                }

                // The reload hint is added even when no plugin was installed.
                printList.add("");
                printList.add(ChatColor.GREEN + "> " + ChatColor.YELLOW + "To activate the plugins, reload the server.");

                for (String string : printList) {
                    commandSender.sendMessage(string);
                }
            }
        }
    }

}
