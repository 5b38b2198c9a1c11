// Stand-in for the Bukkit API, not the real one: YAML read and written by SnakeYAML.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration extends FileConfiguration {

    /**
     * Loads a file; a missing file gives an empty configuration.
     */
    public static YamlConfiguration loadConfiguration(File file) {

        try {
            return loadConfiguration(new FileInputStream(file));
        } catch (FileNotFoundException e) {
            return new YamlConfiguration();
        }
    }

    @SuppressWarnings("unchecked")
    public static YamlConfiguration loadConfiguration(InputStream stream) {

        YamlConfiguration configuration = new YamlConfiguration();
        try {
            // Malformed YAML throws here; Bukkit logs it and returns an empty configuration.
            Object data = new Yaml().load(stream);
            if (data instanceof Map) {
                configuration.root.putAll((Map<String, Object>) data);
            }
        } finally {
            try {
                stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return configuration;
    }

}
