/*
 * Reports whether the plugin is currently enabled as "Yes" or "No" under the fixed label "Loaded",
 * so it always yields an entry.
 */
package com.jaltetec.pluginmanager.util.info;

import com.jaltetec.pluginmanager.util.BukkitDevPlugin;

public class LoadedInfo extends PluginInfo {

    @Override
    public String getName(BukkitDevPlugin plugin) {

        return "Loaded";
    }

    @Override
    public String getValue(BukkitDevPlugin plugin) {

        if (plugin.getPlugin().isEnabled()) {
            return "Yes";
        } else {
            return "No";
        }
    }

}
