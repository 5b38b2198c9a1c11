/*
 * Labels and lists a plugin's authors from its description, switching the label to plural when
 * more than one author is given.
 */
package com.jaltetec.pluginmanager.util.info;

import com.jaltetec.pluginmanager.util.BukkitDevPlugin;

public class AuthorsInfo extends PluginInfo {

    @Override
    public String getName(BukkitDevPlugin plugin) {

        if (plugin.getPlugin().getDescription().getAuthors().size() > 1) {
            return "Authors";
        } else {
            return "Author";
        }
    }

    @Override
    public String getValue(BukkitDevPlugin plugin) {

        if (plugin.getPlugin().getDescription().getAuthors().size() >= 1) {
            String authors = "";
            for (String author : plugin.getPlugin().getDescription().getAuthors()) {
                authors += author + ", ";
            }
            // Drops the trailing ", " left by the loop, so [a, b] builds "a, b, " and ends as "a,
            // b".
            authors = authors.substring(0, authors.length() - 2);
            return authors;
        } else {
            return null;
        }
    }

}
