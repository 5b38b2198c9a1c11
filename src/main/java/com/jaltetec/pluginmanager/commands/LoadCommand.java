/*
 * Implements the load subcommand by resolving the argument words, individual plugin names or
 * "all", into plugin records and handing each one to the shared load helper together with the
 * sender, who receives its feedback.
 */
package com.jaltetec.pluginmanager.commands;

import com.jaltetec.pluginmanager.command.Command;
import com.jaltetec.pluginmanager.command.CommandInfo;
import com.jaltetec.pluginmanager.util.BukkitDevPlugin;
import com.jaltetec.pluginmanager.util.PluginArgumentUtil;
import com.jaltetec.pluginmanager.util.PluginLoadUtil;
import com.jaltetec.qcutil.args.Arguments;

import org.bukkit.command.CommandSender;

public class LoadCommand extends Command {

    @Override
    public CommandInfo getInfo() {

        return new CommandInfo(true, "<Plugins...|all>", "Loads some or all plugins", "load", "load");
    }

    @Override
    public void execute(CommandSender commandSender, String usedCommand, String label, Arguments arguments) {

        // Runs on the calling thread, so plugins load one after another in resolver order.
        for (BukkitDevPlugin plugin : PluginArgumentUtil.getPlugins(arguments.getArgumentArray())) {
            PluginLoadUtil.load(plugin, commandSender);
        }
    }

}
