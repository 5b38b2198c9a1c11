package com.jaltetec.pluginmanager.util.cache;

import java.util.HashMap;
import java.util.Map;

public class Cache {

    private Map<String, CacheEntry> entries = new HashMap<String, CacheEntry>();

    public void addEntry(String plugin, CacheEntry tempEntry) {

        if (tempEntry.isValid()) {
            if (entries.containsKey(plugin)) {
                CacheEntry oldEntry = entries.get(plugin);
                if (oldEntry.isValid()) {
                    if (tempEntry.getBukkitDevUrl() == null) {
                        tempEntry = new CacheEntry(oldEntry.getBukkitDevUrl(), tempEntry.getVersion(), tempEntry.getSupported());
                    }
                    if (tempEntry.getVersion() == null) {
                        tempEntry = new CacheEntry(tempEntry.getBukkitDevUrl(), oldEntry.getVersion(), tempEntry.getSupported());
                    }
                    if (tempEntry.getSupported() == null) {
                        tempEntry = new CacheEntry(tempEntry.getBukkitDevUrl(), tempEntry.getVersion(), oldEntry.getSupported());
                    }
                }
                entries.remove(plugin);
            }
            entries.put(plugin, tempEntry);
        }

    }

    public CacheEntry getEntry(String plugin) {

        CacheEntry entry = entries.get(plugin);
        if (entry != null) {
            if (entry.isValid()) {
                return entry;
            } else {
                entries.remove(plugin);
            }
        }
        return new CacheEntry(null, null, null);
    }

}
