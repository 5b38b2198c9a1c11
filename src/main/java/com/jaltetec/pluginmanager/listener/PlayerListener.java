/*
 * Tells a joining player about available plugin updates. The constructor registers the listener;
 * each join starts a thread that, for a player holding both the version-check and update
 * permissions, and only when checking on join is enabled and the site is reachable, looks up a
 * newer version for every resolved plugin, messages each one found and ends with a hint to run the
 * update command.
 */
package com.jaltetec.pluginmanager.listener;

import com.jaltetec.pluginmanager.PluginManager;
import com.jaltetec.pluginmanager.util.BukkitDevPlugin;
import com.jaltetec.pluginmanager.util.Config;
import com.jaltetec.pluginmanager.util.Perm;
import com.jaltetec.pluginmanager.util.PluginArgumentUtil;
import com.jaltetec.pluginmanager.util.PluginNetUtil;
import com.jaltetec.qcutil.version.Version;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

public class PlayerListener implements Listener {

    private PluginManager pluginManager;

    public PlayerListener(PluginManager pluginManager) {

        this.pluginManager = pluginManager;

        pluginManager.getServer().getPluginManager().registerEvents(this, pluginManager);
    }

    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {

        // A new thread per join keeps the remote lookups off the thread that delivers the event.
        PlayerJoinThread thread = new PlayerJoinThread();
        thread.event = event;
        thread.start();
    }

    class PlayerJoinThread extends Thread {

        private PlayerJoinEvent event;

        @Override
        public void run() {

            Player player = event.getPlayer();
            if (Perm.has(player, "checkversion") && Perm.has(player, "update")) {
                // The setting is cast and unboxed, so it must hold a Boolean; the reachability
                // check here is given no sender.
                if ((Boolean) pluginManager.getConfiguration().get(Config.checkVersionsOnJoin) && BukkitDevPlugin.isBukkitDevReachable()) {
                    int counter = 0;
                    for (BukkitDevPlugin plugin : PluginArgumentUtil.getPlugins("all")) {
                        plugin.generateBukkitDevUrl();
                        // Plugins without support or without a plugin object are skipped silently.
                        if (plugin.isSupported() && plugin.getPlugin() != null) {
                            // No sender is passed; the player messages below are built from the
                            // returned version.
                            Version newVersion = PluginNetUtil.getNewVersion(plugin, null);
                            if (newVersion != null) {
                                player.sendMessage(ChatColor.GOLD + "There's a new version for " + ChatColor.AQUA + plugin.getName() + ChatColor.GOLD + " avaiable: " + ChatColor.YELLOW + newVersion.getVersionString());
                                counter++;
                            }
                        }
                    }
                    // The summary hint is sent only when at least one newer version was announced.
                    if (counter > 0) {
                        player.sendMessage(ChatColor.GREEN + "> " + ChatColor.YELLOW + "There are updates avaiable!");
                        player.sendMessage(ChatColor.GREEN + "> " + ChatColor.YELLOW + "Use /pm update for update.");
                    }
                }
            }

        }
    }

}
