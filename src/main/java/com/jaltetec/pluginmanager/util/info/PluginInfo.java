/*
 * Asks each provider in the list for a label and a value for one plugin and gathers the pairs in
 * list order.
 */
package com.jaltetec.pluginmanager.util.info;

import com.jaltetec.pluginmanager.util.BukkitDevPlugin;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class PluginInfo {

    public static Map<String, String> getPluginInfos(BukkitDevPlugin plugin, List<PluginInfo> infos, boolean colored) {

        Map<String, String> pluginInfos = new LinkedHashMap<String, String>();

        for (PluginInfo info : infos) {
            String infoName = info.getName(plugin);
            String infoValue = info.getValue(plugin);
            // A pair with a null or empty label or value goes under the null key; repeated ones
            // share that single entry, which keeps the first one's position.
            if (infoName != null && !infoName.isEmpty() && infoValue != null && !infoValue.isEmpty()) {
                pluginInfos.put(infoName, infoValue);
            } else {
                pluginInfos.put(null, null);
            }
        }

        return pluginInfos;
    }

    public abstract String getName(BukkitDevPlugin plugin);

    public abstract String getValue(BukkitDevPlugin plugin);

}
