/*
 * Prints a heading and then, for each registered subcommand in list order, a line with the typed
 * command name, the command's last label and its parameter usage, followed by its description.
 */
package com.jaltetec.pluginmanager.commands;

import com.jaltetec.pluginmanager.PluginManager;
import com.jaltetec.pluginmanager.command.Command;
import com.jaltetec.pluginmanager.command.CommandInfo;
import com.jaltetec.qcutil.args.Arguments;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;

public class HelpCommand extends Command {

    private PluginManager pluginManager;

    public HelpCommand(PluginManager pluginManager) {

        this.pluginManager = pluginManager;
    }

    @Override
    public CommandInfo getInfo() {

        // Ignores case and answers to "<empty>" and "help", so a bare /pm shows this help; a
        // player needs the "help" permission under the "pluginmanager." prefix.
        return new CommandInfo(true, "", "Shows this help", "help", "<empty>", "help");
    }

    @Override
    public void execute(CommandSender commandSender, String usedCommand, String label, Arguments arguments) {

        commandSender.sendMessage(ChatColor.GREEN + "==========[ PluginManager Help ]==========");

        for (Command command : pluginManager.getCommandExecutor().getCommands()) {
            // The last label is the command's full name, e.g. "checkversion" rather than "checkv".
            String[] labels = command.getInfo().getLabels();
            commandSender.sendMessage(ChatColor.GOLD + "/" + usedCommand + " " + labels[labels.length - 1] + " " + ChatColor.YELLOW + command.getInfo().getParameterUsage());
            commandSender.sendMessage(ChatColor.DARK_AQUA + "  " + command.getInfo().getDescription());
        }
    }

}
