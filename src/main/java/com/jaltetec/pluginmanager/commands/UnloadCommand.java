/*
 * Implements the unload subcommand: the argument words, plugin names or "all", are resolved into
 * plugin records and each is passed in turn to the shared unload helper along with the sender.
 */
package com.jaltetec.pluginmanager.commands;

import com.jaltetec.pluginmanager.command.Command;
import com.jaltetec.pluginmanager.command.CommandInfo;
import com.jaltetec.pluginmanager.util.BukkitDevPlugin;
import com.jaltetec.pluginmanager.util.PluginArgumentUtil;
import com.jaltetec.pluginmanager.util.PluginLoadUtil;
import com.jaltetec.qcutil.args.Arguments;

import org.bukkit.command.CommandSender;

public class UnloadCommand extends Command {

    @Override
    public CommandInfo getInfo() {

        return new CommandInfo(true, "<Plugins...|all>", "Unloads some or all plugins", "unload", "unload");
    }

    @Override
    public void execute(CommandSender commandSender, String usedCommand, String label, Arguments arguments) {

        // Each unload completes on the calling thread before the next plugin in resolver order is
        // handled.
        for (BukkitDevPlugin plugin : PluginArgumentUtil.getPlugins(arguments.getArgumentArray())) {
            PluginLoadUtil.unload(plugin, commandSender);
        }
    }

}
