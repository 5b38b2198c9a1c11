// Stand-in for the Bukkit API, not the real one: only the members that PluginManager calls.
package org.bukkit;

import org.bukkit.command.CommandSender;
import org.bukkit.plugin.PluginManager;

/**
 * Static access to the running server, which installs itself through {@link #setServer(Server)}.
 */
public final class Bukkit {

    private static Server server;

    /**
     * Overwrites silently; Bukkit throws once set.
     */
    public static void setServer(Server server) {

        Bukkit.server = server;
    }

    public static PluginManager getPluginManager() {

        return server.getPluginManager();
    }

    public static CommandSender getConsoleSender() {

        return server.getConsoleSender();
    }

    private Bukkit() {

    }

}
