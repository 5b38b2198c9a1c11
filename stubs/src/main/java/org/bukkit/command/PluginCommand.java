// Stand-in for the Bukkit API, not the real one: a command that a plug-in declares in its plugin.yml.
package org.bukkit.command;

import org.bukkit.plugin.Plugin;

public class PluginCommand extends Command {

    private final Plugin    plugin;
    /**
     * Starts null; Bukkit starts with the plug-in.
     */
    private CommandExecutor executor;

    public PluginCommand(String name, Plugin plugin) {

        super(name);
        this.plugin = plugin;
    }

    public Plugin getPlugin() {

        return plugin;
    }

    public CommandExecutor getExecutor() {

        return executor;
    }

    public void setExecutor(CommandExecutor executor) {

        this.executor = executor;
    }

}
