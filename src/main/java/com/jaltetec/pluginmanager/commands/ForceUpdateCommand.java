/*
 * Runs the forceupdate command (alias fupdate) off the calling thread. execute hands the sender
 * and the arguments to a new ForceUpdateThread and returns at once. The thread turns the argument
 * words into plugins and installs each through PluginUtil.install. It buffers one result line per
 * plugin and sends the buffered lines only after every install has finished.
 */
package com.jaltetec.pluginmanager.commands;

import com.jaltetec.pluginmanager.command.Command;
import com.jaltetec.pluginmanager.command.CommandInfo;
import com.jaltetec.pluginmanager.util.BukkitDevPlugin;
import com.jaltetec.pluginmanager.util.PluginArgumentUtil;
import com.jaltetec.pluginmanager.util.PluginUtil;
import com.jaltetec.qcutil.args.Arguments;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;

public class ForceUpdateCommand extends Command {
	
    @Override
    public CommandInfo getInfo() {
	
        return new CommandInfo(true, "<Plugins...|all>", "Updates some or all plugins", "forceupdate", "fupdate", "forceupdate");
    }
    
    @Override
    public void execute(CommandSender commandSender, String usedCommand, String label, Arguments arguments) {
        
        ForceUpdateThread thread = new ForceUpdateThread();
        // Both fields must be set before start(), because run() reads them as soon as the thread
        // begins.
        thread.commandSender = commandSender;
        thread.arguments = arguments;
        
        thread.start();
    }
    
    private class ForceUpdateThread extends Thread {
        
        private CommandSender commandSender;
        private Arguments     arguments;
        
        public void run() {
	    
            List<String> printList = new ArrayList<String>();
            
            // Only this header reaches the sender straight away; everything else waits in
            // printList until the loop ends.
            commandSender.sendMessage(ChatColor.GREEN + "==========[ PluginManager Update ]==========");
            printList.add("");
            printList.add(ChatColor.GREEN + "-------------[ Update Results ]-------------");
            
            for (BukkitDevPlugin plugin : PluginArgumentUtil.getPlugins(arguments.getArgumentArray())) {
                
                plugin.getBukkitDevUrl();
                String result = PluginUtil.install(plugin, commandSender);
                
                // install reports by string: "true" gives a success line, "error" gives a failure
                // line, and any other value adds no line for that plugin.
                if (result.equalsIgnoreCase("true")) {
                    
                    printList.add(ChatColor.GOLD + "Successfully updated " + ChatColor.AQUA + plugin.getName() + ChatColor.YELLOW + "!");
                }
                else if (result.equalsIgnoreCase("error")) {
                    
                    printList.add(ChatColor.RED + "An error ocurred while updating " + ChatColor.AQUA + plugin.getName() + ChatColor.YELLOW + "!");
                }
                
            }
            
            // These closing lines are added whatever the per-plugin results were.
            printList.add("");
            printList.add(ChatColor.GREEN + "> " + ChatColor.YELLOW + "Successfully updated all supported plugins.");
            printList.add(ChatColor.GREEN + "> " + ChatColor.YELLOW + "To activate them, simply reload the server ...");
            
            for (String string : printList) {
                
                commandSender.sendMessage(string);
            }
            
        }
        
    }
    
}
