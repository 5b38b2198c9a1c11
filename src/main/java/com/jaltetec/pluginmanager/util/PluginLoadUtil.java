package com.jaltetec.pluginmanager.util;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.SimplePluginManager;

/**
 * This class represents some actions which are associated with loading, unloading, ... a plugin.
 * 
 */
public class PluginLoadUtil {

    /**
     * Loads (enables) the <code>plugin</code>.<br>
     * <b>Enabling a already enabled Plugin makes nothing (and sends an error message).</b>
     * 
     * @param plugin The target {@link BukkitDevPlugin} which should be loaded.
     * @param sender The sender of this action.
     * @return True if the load action was successfully.
     */
    public static boolean load(BukkitDevPlugin plugin, CommandSender sender) {

        MessageUtil.sendMessage(sender, ChatColor.GOLD + "Loading plugin " + plugin.getName() + " ...");

        if (plugin.checkInstalled(sender)) {
            // The enabled check comes first so that enabling twice only sends a message.
            if (!plugin.getPlugin().isEnabled()) {
                // Enabling and disabling need SimplePluginManager; any other plugin manager is
                // refused.
                if (Bukkit.getPluginManager() instanceof SimplePluginManager) {
                    ((SimplePluginManager) Bukkit.getPluginManager()).enablePlugin(plugin.getPlugin());

                    MessageUtil.sendMessage(sender, ChatColor.GREEN + "Successfully loaded " + plugin.getName() + "!");

                    return true;
                } else {
                    MessageUtil.sendMessage(sender, ChatColor.RED + "The current Plugin-Manager isn't supported (!plgm instanceof SimplePluginManager)!");
                }
            } else {
                MessageUtil.sendMessage(sender, ChatColor.RED + "The plugin " + plugin.getName() + " is already loaded!");
            }
        }

        return false;
    }

    /**
     * Unloads (disables) the <code>plugin</code>.<br>
     * <b>Disabling a already disabled Plugin makes nothing (and sends an error message).</b>
     * 
     * @param plugin The target {@link BukkitDevPlugin} which should be unloaded.
     * @param sender The sender of this action.
     * @return True if the unload action was successfully.
     */
    public static boolean unload(BukkitDevPlugin plugin, CommandSender sender) {

        MessageUtil.sendMessage(sender, ChatColor.GOLD + "Unloading plugin " + plugin.getName() + " ...");

        if (plugin.checkInstalled(sender)) {
            if (plugin.getPlugin().isEnabled()) {
                if (Bukkit.getPluginManager() instanceof SimplePluginManager) {
                    ((SimplePluginManager) Bukkit.getPluginManager()).disablePlugin(plugin.getPlugin());

                    MessageUtil.sendMessage(sender, ChatColor.GREEN + "Successfully unloaded " + plugin.getName() + "!");

                    return true;
                } else {
                    MessageUtil.sendMessage(sender, ChatColor.RED + "The current Bukkit-Plugin-Manager isn't supported!");
                }
            } else {
                MessageUtil.sendMessage(sender, ChatColor.RED + "The plugin " + plugin.getName() + " isn't loaded!");
            }
        }

        return false;
    }

    /**
     * Reloads the <code>plugin</code>.<br>
     * Reloading means (first) unloading and (then) loading the selected plugin and outputting
     * error messages or output messages.
     * 
     * @param plugin The target {@link BukkitDevPlugin} which should be reloaded.
     * @param sender The sender of this action.
     * @return True if the load part of the reload action was successfully.
     */
    public static boolean reload(BukkitDevPlugin plugin, CommandSender sender) {

        MessageUtil.sendMessage(sender, ChatColor.GOLD + "Reloading plugin " + plugin.getName() + " ...");

        boolean unload = PluginLoadUtil.unload(plugin, sender);
        // Load runs even when unload failed, so an already disabled plugin still gets enabled and
        // true is returned.
        boolean load = PluginLoadUtil.load(plugin, sender);

        if (unload && load) {
            MessageUtil.sendMessage(sender, ChatColor.GREEN + "Successfully reloaded " + plugin.getName() + "!");
        }

        if (load) {
            return true;
        } else {
            return false;
        }
    }

    private PluginLoadUtil() {

    }

}
