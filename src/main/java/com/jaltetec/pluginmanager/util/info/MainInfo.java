/*
 * Supplies the plugin's main class name from its description under "Main-Class"; the label becomes
 * null when that name is null or empty, so the pair is skipped.
 */
package com.jaltetec.pluginmanager.util.info;

import com.jaltetec.pluginmanager.util.BukkitDevPlugin;

public class MainInfo extends PluginInfo {

    @Override
    public String getName(BukkitDevPlugin plugin) {

        if (plugin.getPlugin().getDescription().getMain() != null && !plugin.getPlugin().getDescription().getMain().isEmpty()) {
            return "Main-Class";
        } else {
            return null;
        }
    }

    @Override
    public String getValue(BukkitDevPlugin plugin) {

        return plugin.getPlugin().getDescription().getMain();
    }

}
