/*
 * Base type for each subcommand: getInfo describes its usage and aliases, and execute runs it with
 * the parsed arguments.
 */
package com.jaltetec.pluginmanager.command;

import com.jaltetec.qcutil.args.Arguments;

import org.bukkit.command.CommandSender;

public abstract class Command {

    public abstract CommandInfo getInfo();

    public abstract void execute(CommandSender commandSender, String usedCommand, String label, Arguments arguments);

}
