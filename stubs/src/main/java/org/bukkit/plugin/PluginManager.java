// Stand-in for the Bukkit API, not the real one: only the members that PluginManager calls.
package org.bukkit.plugin;

import org.bukkit.event.Listener;

public interface PluginManager {

    public Plugin getPlugin(String name);

    public Plugin[] getPlugins();

    public void registerEvents(Listener listener, Plugin plugin);

}
