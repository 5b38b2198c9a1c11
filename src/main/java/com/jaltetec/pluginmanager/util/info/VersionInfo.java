/*
 * Supplies the plugin's version string from its description under "Version"; the label becomes
 * null when the version is null or empty, so the pair is skipped.
 */
package com.jaltetec.pluginmanager.util.info;

import com.jaltetec.pluginmanager.util.BukkitDevPlugin;

public class VersionInfo extends PluginInfo {

    @Override
    public String getName(BukkitDevPlugin plugin) {

        if (plugin.getPlugin().getDescription().getVersion() != null && !plugin.getPlugin().getDescription().getVersion().isEmpty()) {
            return "Version";
        } else {
            return null;
        }
    }

    @Override
    public String getValue(BukkitDevPlugin plugin) {

        return plugin.getPlugin().getDescription().getVersion();
    }

}
