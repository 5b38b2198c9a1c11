package com.jaltetec.pluginmanager.command;

import com.jaltetec.pluginmanager.util.Perm;
import com.jaltetec.qcutil.args.Arguments;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * The executor of the pluginmanager command: the first argument picks the subcommand, the others
 * become its arguments.
 */
public class PMCommandExecutor implements CommandExecutor {

    /**
     * Searched in list order. The first command with a matching label runs, so a label shared by
     * two commands only ever reaches the earlier one.
     */
    private List<Command> commands = new ArrayList<Command>();

    public List<Command> getCommands() {

        return commands;
    }

    @Override
    public boolean onCommand(CommandSender commandSender, org.bukkit.command.Command bukkitCommand, String usedCommand, String[] args) {

        // No argument at all runs the command labelled "<empty>".
        String label = args.length == 0 ? "<empty>" : args[0];

        for (Command command : commands) {
            for (String commandLabel : command.getInfo().getLabels()) {
                if (command.getInfo().isIgnoreCase() ? commandLabel.equalsIgnoreCase(label) : commandLabel.equals(label)) {
                    // Players need the command's permission; the console may run every command.
                    if (commandSender instanceof Player && !Perm.has((Player) commandSender, command.getInfo().getPermission())) {
                        commandSender.sendMessage(ChatColor.RED + "You don't have the permission to use this command!");
                    }
                    else {
                        // Drops the subcommand label. With no arguments, Math.min gives the range
                        // 0..0 and so an empty array, where 1..0 would throw.
                        command.execute(commandSender, usedCommand, label, new Arguments(Arrays.copyOfRange(args, Math.min(1, args.length), args.length)));
                    }
                    return true;
                }
            }
        }

        commandSender.sendMessage(ChatColor.RED + "Unknown command \"" + label + "\"! Use /pm help for a list of commands.");
        // Returns true even for an unknown subcommand, so Bukkit never adds its own usage message.
        return true;
    }

}
