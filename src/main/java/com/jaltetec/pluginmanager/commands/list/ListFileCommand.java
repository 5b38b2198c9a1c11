/*
 * Writes the same plugin listing as the list command into a file, using plain text without chat
 * colours, and tells the sender how many plugins were written. The file path comes from the
 * configuration key list.file, which is read through the PluginManager given to the constructor.
 */
package com.jaltetec.pluginmanager.commands.list;

import com.jaltetec.pluginmanager.PluginManager;
import com.jaltetec.pluginmanager.command.Command;
import com.jaltetec.pluginmanager.command.CommandInfo;
import com.jaltetec.pluginmanager.util.PluginArgumentUtil;
import com.jaltetec.qcutil.args.Arguments;
import com.jaltetec.qcutil.io.File;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;

public class ListFileCommand extends Command {

    private PluginManager pluginManager;

    public ListFileCommand(PluginManager pluginManager) {

        this.pluginManager = pluginManager;
    }

    @Override
    public CommandInfo getInfo() {

        return new CommandInfo(true, "<Plugins...|all>", "Lists some or all plugins with additional information into a file", "list", "listfile");
    }

    @Override
    public void execute(CommandSender commandSender, String usedCommand, String label, Arguments arguments) {

        try {
            // String concatenation turns whatever object the configuration holds into the path
            // text.
            File file = new File(pluginManager.getConfiguration().get("list.file") + "");

            // Opening the writer creates the file or empties an existing one. If the file can't be
            // opened, the IOException goes to the catch below and nothing is listed.
            PrintWriter writer = new PrintWriter(file);
            // Passing false requests plain lines without ChatColor codes.
            List<String> pluginStrings = ListCommand.getPluginStrings(PluginArgumentUtil.getPlugins(arguments.getArgumentArray()), false);
            writer.println("==========[ Plugins (" + pluginStrings.size() + ") ]==========");
            for (String pluginString : pluginStrings) {
                writer.println(pluginString);
            }
            // Closing flushes the buffered lines into the file.
            writer.close();

            commandSender.sendMessage(ChatColor.GREEN + "Successfully listed " + pluginStrings.size() + " into " + file.getPath() + "!");
        } catch (IOException e) {
            // Failures are passed to the shared handler, and the sender gets no success message.
            PluginManager.handleThrowable(e);
        }
    }

}
