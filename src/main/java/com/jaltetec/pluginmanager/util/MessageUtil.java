package com.jaltetec.pluginmanager.util;

import com.jaltetec.pluginmanager.PluginManager;

import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;

/**
 * This class represents some actions which are associated with printing out a message.
 * 
 */
public class MessageUtil {

    /**
     * Prints out the <code>message</code>. If <code>commandSender</code> isn't null the
     * <code>message</code> is send to the <code>commandSender</code>.<br>
     * If the <code>commandSender</code> is null or not the console, the <code>message</code> is
     * also written to the plugin logger when {@link Config#logVersionInfo} is enabled.
     * 
     * @param commandSender The sender which will show the message.
     * @param message The message to show.
     */
    public static void sendMessage(CommandSender commandSender, String message) {

        if (commandSender != null) {
            commandSender.sendMessage(message);
        }

        Logger logger = PluginManager.pluginManager.getLogger();

        // Logs when there is no sender or the sender is not the console, so console messages are
        // not printed twice. The unguarded Boolean cast needs a boolean stored under
        // logVersionInfo; a null there throws.
        if (logger != null && (commandSender != null && !commandSender.equals(Bukkit.getConsoleSender()) || commandSender == null) && (Boolean) PluginManager.pluginManager.getConfiguration().get(Config.logVersionInfo)) {
            logger.info(message);
        }
    }

    private MessageUtil() {

    }

}
