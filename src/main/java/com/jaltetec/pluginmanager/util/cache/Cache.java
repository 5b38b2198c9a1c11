/*
 * Keeps time-limited plugin data keyed by plugin name. Expired entries are never stored, are
 * removed when read, and are hidden behind an empty entry, so readers never receive null. A new
 * entry inherits every null field from a still-valid older one.
 */
package com.jaltetec.pluginmanager.util.cache;

import java.util.HashMap;
import java.util.Map;

public class Cache {

    private Map<String, CacheEntry> entries = new HashMap<String, CacheEntry>();

    /**
     * An expired new entry is ignored. If the old entry has expired, the new one replaces it
     * without any merging.
     */
    public void addEntry(String plugin, CacheEntry newEntry) {

        if (newEntry.isValid()) {
            if (entries.containsKey(plugin)) {
                CacheEntry oldEntry = entries.get(plugin);
                if (oldEntry.isValid()) {
                    if (newEntry.getBukkitDevUrl() == null) {
                        newEntry = new CacheEntry(oldEntry.getBukkitDevUrl(), newEntry.getVersion(), newEntry.getSupported());
                    }
                    if (newEntry.getVersion() == null) {
                        newEntry = new CacheEntry(newEntry.getBukkitDevUrl(), oldEntry.getVersion(), newEntry.getSupported());
                    }
                    if (newEntry.getSupported() == null) {
                        newEntry = new CacheEntry(newEntry.getBukkitDevUrl(), newEntry.getVersion(), oldEntry.getSupported());
                    }
                }
                entries.remove(plugin);
            }
            entries.put(plugin, newEntry);
        }

    }

    /**
     * For a missing or expired key this returns an entry whose three fields are all null.
     */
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
