// Stand-in for the Bukkit API, not the real one: only the members that PluginManager calls.
package org.bukkit.plugin;

import java.io.InputStream;

public interface Plugin {

    public String getName();

    public PluginDescriptionFile getDescription();

    public boolean isEnabled();

    public InputStream getResource(String name);

    public void onEnable();

    public void onDisable();

}
