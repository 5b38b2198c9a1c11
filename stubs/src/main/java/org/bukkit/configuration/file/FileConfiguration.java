// Stand-in for the Bukkit API, not the real one: only the members that PluginManager calls.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.OfflinePlayer;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.Vector;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

/**
 * A tree of values; a dotted path such as "update.autoUpdate" addresses nested sections. isX is
 * true only when the stored value is of that type.
 */
public abstract class FileConfiguration {

    protected final Map<String, Object> root = new LinkedHashMap<String, Object>();

    /**
     * Nested sections come back here as plain Maps, where Bukkit returns a ConfigurationSection; a
     * path that runs through a value that is not a map gives null.
     */
    public Object get(String path) {

        Object value = root;
        for (String key : path.split("\\.")) {
            if (!(value instanceof Map)) {
                return null;
            }
            value = ((Map<?, ?>) value).get(key);
        }
        return value;
    }

    @SuppressWarnings("unchecked")
    public void set(String path, Object value) {

        String[] keys = path.split("\\.");
        Map<String, Object> section = root;
        for (int counter = 0; counter < keys.length - 1; counter++) {
            if (!(section.get(keys[counter]) instanceof Map)) {
                section.put(keys[counter], new LinkedHashMap<String, Object>());
            }
            section = (Map<String, Object>) section.get(keys[counter]);
        }
        if (value == null) {
            section.remove(keys[keys.length - 1]);
        } else {
            section.put(keys[keys.length - 1], value);
        }
    }

    public boolean contains(String path) {

        return get(path) != null;
    }

    public void save(File file) throws IOException {

        if (file.getAbsoluteFile().getParentFile() != null) {
            file.getAbsoluteFile().getParentFile().mkdirs();
        }
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        Writer writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
        try {
            new Yaml(options).dump(root, writer);
        } finally {
            writer.close();
        }
    }

    private <T> T get(String path, Class<T> type) {

        Object value = get(path);
        return type.isInstance(value) ? type.cast(value) : null;
    }

    public boolean isBoolean(String path) {

        return get(path) instanceof Boolean;
    }

    public boolean getBoolean(String path) {

        return Boolean.TRUE.equals(get(path));
    }

    public boolean isDouble(String path) {

        return get(path) instanceof Double;
    }

    public double getDouble(String path) {

        // Only a stored Double counts, so an Integer such as 5 gives 0 here, while Bukkit converts
        // any Number and would give 5.0.
        return isDouble(path) ? (Double) get(path) : 0;
    }

    public boolean isInt(String path) {

        return get(path) instanceof Integer;
    }

    public int getInt(String path) {

        return isInt(path) ? (Integer) get(path) : 0;
    }

    public boolean isLong(String path) {

        return get(path) instanceof Long;
    }

    public long getLong(String path) {

        // SnakeYAML reads a small whole number as an Integer, so this gives 0 for it here; Bukkit
        // converts any Number to long.
        return isLong(path) ? (Long) get(path) : 0;
    }

    public boolean isList(String path) {

        return get(path) instanceof List;
    }

    public List<?> getList(String path) {

        return get(path, List.class);
    }

    public boolean isString(String path) {

        return get(path) instanceof String;
    }

    public String getString(String path) {

        Object value = get(path);
        return value == null ? null : String.valueOf(value);
    }

    public boolean isItemStack(String path) {

        return get(path) instanceof ItemStack;
    }

    public ItemStack getItemStack(String path) {

        return get(path, ItemStack.class);
    }

    public boolean isOfflinePlayer(String path) {

        return get(path) instanceof OfflinePlayer;
    }

    public OfflinePlayer getOfflinePlayer(String path) {

        return get(path, OfflinePlayer.class);
    }

    public boolean isVector(String path) {

        return get(path) instanceof Vector;
    }

    public Vector getVector(String path) {

        return get(path, Vector.class);
    }

}
