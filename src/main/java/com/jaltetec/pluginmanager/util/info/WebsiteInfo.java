/*
 * Supplies the plugin's website from its description under "Website"; the label becomes null when
 * the website is null or empty, so the pair is skipped.
 */
package com.jaltetec.pluginmanager.util.info;

import com.jaltetec.pluginmanager.util.BukkitDevPlugin;

public class WebsiteInfo extends PluginInfo {

    @Override
    public String getName(BukkitDevPlugin plugin) {

        if (plugin.getPlugin().getDescription().getWebsite() != null && !plugin.getPlugin().getDescription().getWebsite().isEmpty()) {
            return "Website";
        } else {
            return null;
        }
    }

    @Override
    public String getValue(BukkitDevPlugin plugin) {

        return plugin.getPlugin().getDescription().getWebsite();
    }

}
