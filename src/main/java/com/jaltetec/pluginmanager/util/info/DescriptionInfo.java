/*
 * Supplies the plugin's description text under the label "Description", giving a null label when
 * the text is null or empty so the entry is skipped.
 */
package com.jaltetec.pluginmanager.util.info;

import com.jaltetec.pluginmanager.util.BukkitDevPlugin;

public class DescriptionInfo extends PluginInfo {

    @Override
    public String getName(BukkitDevPlugin plugin) {

        if (plugin.getPlugin().getDescription().getDescription() != null && !plugin.getPlugin().getDescription().getDescription().isEmpty()) {
            return "Description";
        } else {
            return null;
        }
    }

    @Override
    public String getValue(BukkitDevPlugin plugin) {

        return plugin.getPlugin().getDescription().getDescription();
    }

}
