// Stand-in for the Bukkit API, not the real one: only the members that PluginManager calls.
package org.bukkit.entity;

import org.bukkit.command.CommandSender;

public interface Player extends CommandSender {

    public String getName();

    public boolean hasPermission(String permission);

}
