package com.jaltetec.pluginmanager.util;

import org.bukkit.entity.Player;

/**
 * Checks the permissions of PluginManager, which all start with "pluginmanager.".
 */
public class Perm {

    public static boolean has(Player player, String permission) {

        // E.g. the permission "help" is checked as "pluginmanager.help".
        return player.hasPermission("pluginmanager." + permission);
    }

    private Perm() {

    }

}
