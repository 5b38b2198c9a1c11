// Stand-in for the Bukkit API, not the real one: only the members that PluginManager calls.
package org.bukkit.command;

public interface CommandExecutor {

    /**
     * Runs a command; label is the command name or alias that the sender typed.
     */
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args);

}
