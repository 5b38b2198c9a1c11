/*
 * Reacts to each plugin being enabled by checking that plugin against the remote site on a worker
 * thread. Two settings drive it: with auto-update on, a newer version is installed and reported to
 * the console; otherwise, with check-on-start on, the newer version is announced with a hint to
 * run the update command. A second thread type applies the same logic to every plugin resolved
 * from "all".
 */
package com.jaltetec.pluginmanager.listener;

import com.jaltetec.pluginmanager.PluginManager;
import com.jaltetec.pluginmanager.util.BukkitDevPlugin;
import com.jaltetec.pluginmanager.util.Config;
import com.jaltetec.pluginmanager.util.PluginArgumentUtil;
import com.jaltetec.pluginmanager.util.PluginNetUtil;
import com.jaltetec.qcutil.version.Version;

import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.server.PluginEnableEvent;
import org.bukkit.plugin.Plugin;

public class ServerListener implements Listener {

    private PluginManager pluginManager;

    public ServerListener(PluginManager pluginManager) {

        this.pluginManager = pluginManager;

        // Registration happens in the constructor, so creating the listener is enough to start
        // receiving events.
        pluginManager.getServer().getPluginManager().registerEvents(this, pluginManager);
    }

    @EventHandler
    public void onServerStart(PluginEnableEvent event) {

        // One thread per enabled plugin keeps remote lookups off the thread that fires the event;
        // the plugin is passed through a field set before start().
        PluginUpdateThread thread = new PluginUpdateThread();
        thread.plugin = event.getPlugin();
        thread.start();
    }

    class PluginUpdateThread extends Thread {

        private Plugin plugin;

        @Override
        public void run() {

            // Each setting is cast and unboxed, so both must hold Booleans; with both off, nothing
            // is checked and no reachability notice is sent.
            if ((Boolean) pluginManager.getConfiguration().get(Config.autoUpdate) || (Boolean) pluginManager.getConfiguration().get(Config.checkVersionsOnStart)) {
                if (BukkitDevPlugin.checkBukkitDevReachable(Bukkit.getConsoleSender())) {
                    // The local variable shadows the thread's field of the same name, so
                    // this.plugin is used to read the enabled plugin's name.
                    BukkitDevPlugin plugin = new BukkitDevPlugin(this.plugin.getName());
                    plugin.generateBukkitDevUrl();

                    // Auto-update takes priority: when it is on, the announce-only branch is
                    // skipped even if check-on-start is also on.
                    if ((Boolean) pluginManager.getConfiguration().get(Config.autoUpdate)) {
                        // The lookup only decides whether to install; install itself receives no
                        // sender.
                        if (plugin.isSupported() && PluginNetUtil.getNewVersion(plugin, null) != null) {
                            PluginNetUtil.install(plugin, null);
                            Bukkit.getConsoleSender().sendMessage(ChatColor.GOLD + "Successfully updated " + ChatColor.AQUA + plugin.getName() + ChatColor.YELLOW + "!");
                        }
                    }
                    else if ((Boolean) pluginManager.getConfiguration().get(Config.checkVersionsOnStart) && plugin.isSupported()) {
                        Version newVersion = PluginNetUtil.getNewVersion(plugin, null);
                        if (newVersion != null) {
                            Bukkit.getConsoleSender().sendMessage(ChatColor.YELLOW + "There's a new version for " + ChatColor.AQUA + plugin.getName() + ChatColor.GOLD + " avaiable: " + ChatColor.YELLOW + newVersion.getVersionString());
                            Bukkit.getConsoleSender().sendMessage(ChatColor.YELLOW + "Use " + ChatColor.DARK_GREEN + "pm update" + ChatColor.YELLOW + " for update.");
                        }
                    }
                }
            }

        }
    }

    class AllPluginsUpdateThread extends Thread {

        @Override
        public void run() {

            // The list is resolved before the settings are read, so it is built even when both
            // settings are off.
            List<BukkitDevPlugin> plugins = PluginArgumentUtil.getPlugins("all");

            if ((Boolean) pluginManager.getConfiguration().get(Config.autoUpdate) || (Boolean) pluginManager.getConfiguration().get(Config.checkVersionsOnStart)) {
                if (BukkitDevPlugin.checkBukkitDevReachable(Bukkit.getConsoleSender())) {
                    for (BukkitDevPlugin plugin : plugins) {
                        plugin.generateBukkitDevUrl();

                        // Same rule as the per-plugin thread: auto-update wins over
                        // check-on-start, applied to each plugin in turn.
                        if ((Boolean) pluginManager.getConfiguration().get(Config.autoUpdate)) {
                            if (plugin.isSupported() && PluginNetUtil.getNewVersion(plugin, null) != null) {
                                PluginNetUtil.install(plugin, null);
                                Bukkit.getConsoleSender().sendMessage(ChatColor.GOLD + "Successfully updated " + ChatColor.AQUA + plugin.getName() + ChatColor.YELLOW + "!");
                            }
                        }
                        else if ((Boolean) pluginManager.getConfiguration().get(Config.checkVersionsOnStart) && plugin.isSupported()) {
                            Version newVersion = PluginNetUtil.getNewVersion(plugin, null);
                            if (newVersion != null) {
                                Bukkit.getConsoleSender().sendMessage(ChatColor.YELLOW + "There's a new version for " + ChatColor.AQUA + plugin.getName() + ChatColor.GOLD + " avaiable: " + ChatColor.YELLOW + newVersion.getVersionString());
                                Bukkit.getConsoleSender().sendMessage(ChatColor.YELLOW + "Use " + ChatColor.DARK_GREEN + "pm update" + ChatColor.YELLOW + " for update.");
                            }
                        }
                    }
                }
            }

        }
    }

}
