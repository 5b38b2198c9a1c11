// Stand-in for the Bukkit API, not the real one: only the members that PluginManager calls.
package org.bukkit.command;

public interface CommandSender {

    public void sendMessage(String message);

}
