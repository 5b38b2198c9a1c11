/*
 * Holds string pairs in an insertion-ordered map and converts through java.util.Properties to read
 * and write the properties file format. Loading copies each string-valued entry into the map;
 * storing copies the map into a fresh java.util.Properties and writes that.
 */
package com.jaltetec.qcutil.io;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * String keys and values which can be stored in and loaded from a properties file.
 */
public class Properties {

    private Map<String, String> properties = new LinkedHashMap<String, String>();

    public Properties() {

    }

    /**
     * Constructs a new instance with the properties loaded from the <code>file</code>.
     */
    public Properties(File file) throws IOException {

        java.util.Properties loaded = new java.util.Properties();
        InputStream in = new FileInputStream(file);
        try {
            loaded.load(in);
        } finally {
            in.close();
        }
        // stringPropertyNames has no set order, so keys loaded from a file don't keep the file's
        // order in the map.
        for (String key : loaded.stringPropertyNames()) {
            properties.put(key, loaded.getProperty(key));
        }
    }

    public void setProperties(Map<String, String> properties) {

        // Merges: keys absent from the argument keep their old values.
        this.properties.putAll(properties);
    }

    public void setProperty(String key, String value) {

        properties.put(key, value);
    }

    public String getProperty(String key) {

        return properties.get(key);
    }

    public Map<String, String> getProperties() {

        // The live map, so changes made through it are stored too.
        return properties;
    }

    public void store(File file) throws IOException {

        java.util.Properties stored = new java.util.Properties();
        stored.putAll(properties);
        OutputStream out = new FileOutputStream(file);
        try {
            stored.store(out, null);
        } finally {
            out.close();
        }
    }

}
