/*
 * Holds a plugin's project URL, latest version and supported value, stamped with its creation
 * time, and counts as valid for ten minutes after that time.
 */
package com.jaltetec.pluginmanager.util.cache;

import com.jaltetec.qcutil.version.Version;

import java.net.URL;
import java.util.Date;

public class CacheEntry {

    /**
     * 1000 × 60 × 10 = 600000 ms, which is ten minutes.
     */
    public static final long VALID_MILLIS = 1000L * 60L * 10L;

    private final Date       createdDate  = new Date();
    private final URL        bukkitDevUrl;
    private final Version    version;
    private final String     supported;

    public CacheEntry(URL bukkitDevUrl, Version version, String supported) {

        this.bukkitDevUrl = bukkitDevUrl;
        this.version = version;
        this.supported = supported;
    }

    /**
     * True while the creation time is no more than VALID_MILLIS before now, so an entry made at
     * time t stays valid through t + 600000 ms.
     */
    public boolean isValid() {

        if (createdDate.getTime() >= System.currentTimeMillis() - VALID_MILLIS) {
            return true;
        } else {
            return false;
        }
    }

    public Date getCreatedDate() {

        return createdDate;
    }

    public URL getBukkitDevUrl() {

        return bukkitDevUrl;
    }

    public Version getVersion() {

        return version;
    }

    public String getSupported() {

        return supported;
    }

}
