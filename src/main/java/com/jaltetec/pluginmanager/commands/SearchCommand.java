/*
 * Searches the remote plugin listing for entries whose key or value contains the given text,
 * ignoring case, and prints the matches sorted by key in aligned columns. The command only starts
 * a worker thread; the thread checks that the site can be reached, fetches the full listing,
 * filters and sorts it, then sends the results or a no-match notice.
 */
package com.jaltetec.pluginmanager.commands;

import com.jaltetec.pluginmanager.command.Command;
import com.jaltetec.pluginmanager.command.CommandInfo;
import com.jaltetec.pluginmanager.util.BukkitDevPlugin;
import com.jaltetec.pluginmanager.util.PluginListUtil;
import com.jaltetec.qcutil.args.Arguments;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map.Entry;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;

public class SearchCommand extends Command {

    @Override
    public CommandInfo getInfo() {

        return new CommandInfo(true, "<Search-String>", "Searches for plugins on BukkitDev", "search", "search");
    }

    @Override
    public void execute(CommandSender commandSender, String usedCommand, String label, Arguments arguments) {

        // The fetch and filter run on a separate thread so the caller returns at once; sender and
        // arguments are handed over through fields set before start().
        SearchThread thread = new SearchThread();
        thread.commandSender = commandSender;
        thread.arguments = arguments;
        thread.start();
    }

    private class SearchThread extends Thread {

        private CommandSender commandSender;
        private Arguments     arguments;

        @Override
        public void run() {

            commandSender.sendMessage(ChatColor.GREEN + "==========[ PluginManager Search ]==========");

            // If the site cannot be reached, only the banner line is sent from here.
            if (BukkitDevPlugin.checkBukkitDevReachable(commandSender)) {
                List<String> printList = new ArrayList<String>();
                printList.add("");
                printList.add(ChatColor.GREEN + "-------------[ Search Results ]-------------");
                LinkedHashMap<String, String> plugins = new LinkedHashMap<String, String>();
                for (Entry<String, String> entry : PluginListUtil.getPlugins(commandSender).entrySet()) {
                    // An empty search string matches every entry, since any string contains the
                    // empty string.
                    if (entry.getKey().toLowerCase().contains(arguments.getArgumentString().toLowerCase()) || entry.getValue().toLowerCase().contains(arguments.getArgumentString().toLowerCase())) {
                        plugins.put(entry.getKey(), entry.getValue());
                    }
                }
                List<String> sortList = new ArrayList<String>();
                sortList.addAll(plugins.keySet());
                // Natural String order is case-sensitive, so keys starting with an uppercase
                // letter sort before lowercase ones; the map is rebuilt so iteration follows this
                // order.
                Collections.sort(sortList);
                LinkedHashMap<String, String> newPlugins = new LinkedHashMap<String, String>();
                for (String string : sortList) {
                    newPlugins.put(string, plugins.get(string));
                }
                plugins = newPlugins;
                // The width is only used inside the loop below, so with no matches a zero width
                // never reaches the format pattern.
                int maximalNameLength = 0;
                for (Entry<String, String> entry : plugins.entrySet()) {
                    if (entry.getKey().length() > maximalNameLength) {
                        maximalNameLength = entry.getKey().length();
                    }
                }
                for (Entry<String, String> entry : plugins.entrySet()) {
                    // Keys are left-aligned and padded to the longest key: with "Essentials" (10)
                    // and "WorldEdit" (9) the pattern is %-10s, so "WorldEdit" gets one trailing
                    // space and the brackets line up.
                    printList.add(ChatColor.AQUA + String.format("%-" + maximalNameLength + "s", entry.getKey()) + ChatColor.RESET + " [" + ChatColor.RED + entry.getValue() + ChatColor.RESET + "]");
                }
                // Two lines means only the blank line and the results header were added, so
                // nothing matched.
                if (printList.size() == 2) {
                    printList.add(ChatColor.GOLD + "There aren't any plugins for the search-string \"" + arguments.getArgumentString() + "\"!");
                }
                for (String string : printList) {
                    commandSender.sendMessage(string);
                }
            }

        }
    }
}
