/*
 * Writes the uncolored plugin list to the path in the listfile config setting, under a header that
 * counts its lines, creating parent directories first. It then tells the sender the count and the
 * file path.
 */
package com.jaltetec.pluginmanager.commands;

import com.jaltetec.pluginmanager.PluginManager;
import com.jaltetec.pluginmanager.command.Command;
import com.jaltetec.pluginmanager.command.CommandInfo;
import com.jaltetec.pluginmanager.util.Config;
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

        return new CommandInfo(true, "<Plugins...|all>", "Lists some or all plugins with additional information into a file", "listfile", "listfile");
    }

    @Override
    public void execute(CommandSender commandSender, String usedCommand, String label, Arguments arguments) {

        try {
            File file = new File(String.valueOf(pluginManager.getConfiguration().get(Config.listfile)));
            // Parent directories must exist before PrintWriter opens the file, or opening it
            // throws.
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }

            // Opening the file replaces any earlier list in it.
            PrintWriter writer = new PrintWriter(file);
            List<String> pluginStrings = ListCommand.getPluginStrings(PluginArgumentUtil.getPlugins(arguments.getArgumentArray()), false);

            // The header matches the chat header of the list command, without color codes.
            writer.println("==========[ Plugins (" + pluginStrings.size() + ") ]==========");

            for (String pluginString : pluginStrings) {
                writer.println(pluginString);
            }

            writer.close();
            // The count leaves out plugins that aren't installed, which have no line in the file.
            commandSender.sendMessage(ChatColor.GREEN + "Successfully listed " + pluginStrings.size() + " plugins into " + file.getPath() + "!");
        } catch (IOException e) {
            // Errors opening the file go to the unconditional error handler.
            PluginManager.handleThrowable(e);
        }
    }

}
