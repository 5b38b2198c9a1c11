/*
 * Writes the uncolored detailed info for the selected plugins to the path in the infofile config
 * setting, creating parent directories as needed. It then tells the sender how many plugins were
 * selected and where the file is.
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

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;

public class InfoFileCommand extends Command {

    private PluginManager pluginManager;

    public InfoFileCommand(PluginManager pluginManager) {

        this.pluginManager = pluginManager;
    }

    @Override
    public CommandInfo getInfo() {

        return new CommandInfo(true, "<Plugins...|all>", "Prints detailed info about some or all plugins into a file", "infofile", "infofile");
    }

    @Override
    public void execute(CommandSender commandSender, String usedCommand, String label, Arguments arguments) {

        try {
            File file = new File(String.valueOf(pluginManager.getConfiguration().get(Config.infofile)));
            // Missing parent directories are created first, because opening a PrintWriter on a
            // path whose directory doesn't exist throws.
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }

            // Opening the PrintWriter replaces any existing content of the file.
            PrintWriter writer = new PrintWriter(file);

            for (String pluginString : InfoCommand.getPluginInfoStrings(PluginArgumentUtil.getPlugins(arguments.getArgumentArray()), false)) {
                writer.println(pluginString);
            }

            writer.close();
            // The count comes from a second getPlugins call and covers every selected plugin,
            // including ones that aren't installed and wrote no lines.
            commandSender.sendMessage(ChatColor.GREEN + "Successfully printed " + PluginArgumentUtil.getPlugins(arguments.getArgumentArray()).size() + " plugin-infos into " + file.getPath() + "!");
        } catch (IOException e) {
            // Errors opening the file go through the unconditional handler, not the silent one.
            PluginManager.handleThrowable(e);
        }
    }

}
