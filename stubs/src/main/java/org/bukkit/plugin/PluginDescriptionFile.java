// Stand-in for the Bukkit API, not the real one: what a plug-in's plugin.yml says of it.
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.configuration.file.YamlConfiguration;

public class PluginDescriptionFile {

    private final YamlConfiguration yaml;

    /**
     * Nothing is checked here, so a missing name, main or version gives null later, where Bukkit's
     * constructor throws InvalidDescriptionException.
     */
    public PluginDescriptionFile(InputStream stream) {

        yaml = YamlConfiguration.loadConfiguration(stream);
    }

    public String getName() {

        return yaml.getString("name");
    }

    public String getMain() {

        return yaml.getString("main");
    }

    public String getVersion() {

        return yaml.getString("version");
    }

    public String getDescription() {

        return yaml.getString("description");
    }

    public String getWebsite() {

        return yaml.getString("website");
    }

    /**
     * The authors from "author" and "authors"; an empty list when neither is set.
     */
    public List<String> getAuthors() {

        List<String> authors = new ArrayList<String>();
        if (yaml.contains("author")) {
            authors.add(yaml.getString("author"));
        }
        if (yaml.isList("authors")) {
            for (Object author : yaml.getList("authors")) {
                authors.add(String.valueOf(author));
            }
        }
        return authors;
    }

    /**
     * The declared commands, each name with its aliases.
     */
    public Map<String, List<String>> getCommands() {

        // Each command keeps only its aliases, where Bukkit maps each command to all of its
        // properties.
        Map<String, List<String>> commands = new LinkedHashMap<String, List<String>>();
        if (yaml.get("commands") instanceof Map) {
            for (Object name : ((Map<?, ?>) yaml.get("commands")).keySet()) {
                Object aliases = yaml.get("commands." + name + ".aliases");
                List<String> list = new ArrayList<String>();
                for (Object alias : aliases instanceof List ? (List<?>) aliases : aliases == null ? Collections.emptyList() : Collections.singletonList(aliases)) {
                    list.add(String.valueOf(alias));
                }
                commands.put(String.valueOf(name), list);
            }
        }
        return commands;
    }

}
