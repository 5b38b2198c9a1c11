// Stand-in for the Minecraft server, not the real one: it does the host's part for PluginManager
// and no more. Started in a server folder, it loads every jar in plugins/, registers the
// plug-ins' commands and enables the plug-ins in file-name order, then reads console lines:
//   <command> [args...]      runs a plug-in's command (by name or alias) as the console
//   join NAME                brings in a player (not an operator) and fires PlayerJoinEvent
//   op NAME                  makes that player an operator (every permission; others have none)
//   as NAME <command line>   runs a command as that player
//   stop                     (or the end of input) disables the plug-ins and exits
// The console prints messages without colour codes; a player's messages print as "[NAME] message".
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.JarFile;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.SimplePluginManager;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Unlike Bukkit, where Server is an interface that the server software implements, this stub is a
 * class that runs the whole server from its own main.
 */
public class Server {

    private final SimplePluginManager        pluginManager = new SimplePluginManager();
    private final Map<String, PluginCommand> commands      = new HashMap<String, PluginCommand>();
    private final Map<String, ServerPlayer>  players       = new HashMap<String, ServerPlayer>();
    private final CommandSender              console       = new CommandSender() {

        @Override
        public void sendMessage(String message) {

            System.out.println(ChatColor.stripColor(message));
        }
    };

    public static void main(String[] args) throws Exception {

        Server server = new Server();
        Bukkit.setServer(server);
        server.loadPlugins(new File("plugins"));
        for (Plugin plugin : server.pluginManager.getPlugins()) {
            server.pluginManager.enablePlugin(plugin);
        }
        System.out.println("Done! Type a command, or stop.");

        BufferedReader reader = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
        String line;
        while ((line = reader.readLine()) != null && !line.trim().equals("stop")) {
            server.dispatch(server.console, line.trim());
        }
        for (Plugin plugin : server.pluginManager.getPlugins()) {
            server.pluginManager.disablePlugin(plugin);
        }
        System.out.println("Server stopped.");
        System.exit(0);
    }

    private void loadPlugins(File folder) throws Exception {

        File[] files = folder.listFiles();
        if (files == null) {
            return;
        }
        // Plug-ins load and enable in sorted file-name order. Bukkit instead orders them by the
        // depend and softdepend entries in their plugin.yml.
        Arrays.sort(files);
        for (File file : files) {
            if (!file.getName().endsWith(".jar")) {
                continue;
            }
            JarFile jar = new JarFile(file);
            PluginDescriptionFile description;
            try {
                if (jar.getEntry("plugin.yml") == null) {
                    System.out.println("Skipping " + file.getName() + ": it has no plugin.yml");
                    continue;
                }
                description = new PluginDescriptionFile(jar.getInputStream(jar.getEntry("plugin.yml")));
            } finally {
                jar.close();
            }
            if (pluginManager.getPlugin(description.getName()) != null) {
                System.out.println("Skipping " + file.getName() + ": " + description.getName() + " is loaded already");
                continue;
            }
            // Each plug-in gets its own class loader whose parent is the stub's. Unlike Bukkit's
            // plug-in class loaders, it does not find classes in other plug-ins.
            ClassLoader loader = new URLClassLoader(new URL[] { file.toURI().toURL() }, Server.class.getClassLoader());
            JavaPlugin plugin = (JavaPlugin) Class.forName(description.getMain(), true, loader).newInstance();
            plugin.init(this, description, file);
            pluginManager.addPlugin(plugin);
            for (Map.Entry<String, List<String>> entry : description.getCommands().entrySet()) {
                PluginCommand command = new PluginCommand(entry.getKey(), plugin);
                // A later plug-in with the same command name or alias silently replaces the
                // earlier entry. Bukkit keeps both, with the second reachable under a plug-in-name
                // prefix.
                commands.put(entry.getKey().toLowerCase(), command);
                for (String alias : entry.getValue()) {
                    commands.put(alias.toLowerCase(), command);
                }
            }
            plugin.getLogger().info("Loaded " + description.getName() + " v" + description.getVersion());
        }
    }

    private void dispatch(CommandSender sender, String line) {

        if (line.isEmpty()) {
            return;
        }
        String[] words = line.split("\\s+");
        if (words[0].equals("join") && words.length == 2) {
            System.out.println(words[1] + " joined the game");
            pluginManager.callEvent(new PlayerJoinEvent(getPlayer(words[1])));
        } else if (words[0].equals("op") && words.length == 2) {
            getPlayer(words[1]).operator = true;
            System.out.println("Made " + words[1] + " a server operator");
        } else if (words[0].equals("as") && words.length > 2) {
            dispatch(getPlayer(words[1]), line.split("\\s+", 3)[2]);
        } else {
            PluginCommand command = commands.get(words[0].toLowerCase());
            if (command == null || command.getExecutor() == null) {
                sender.sendMessage("Unknown command \"" + words[0] + "\".");
                return;
            }
            try {
                command.getExecutor().onCommand(sender, command, words[0], Arrays.copyOfRange(words, 1, words.length));
            } catch (RuntimeException e) {
                sender.sendMessage("An internal error occurred while running this command.");
                e.printStackTrace();
            }
        }
    }

    private ServerPlayer getPlayer(String name) {

        if (!players.containsKey(name)) {
            players.put(name, new ServerPlayer(name));
        }
        return players.get(name);
    }

    public org.bukkit.plugin.PluginManager getPluginManager() {

        return pluginManager;
    }

    public CommandSender getConsoleSender() {

        return console;
    }

    public PluginCommand getCommand(String name) {

        return commands.get(name.toLowerCase());
    }

    private static class ServerPlayer implements Player {

        private final String name;
        private boolean      operator;

        private ServerPlayer(String name) {

            this.name = name;
        }

        @Override
        public String getName() {

            return name;
        }

        @Override
        public boolean hasPermission(String permission) {

            return operator;
        }

        @Override
        public void sendMessage(String message) {

            System.out.println("[" + name + "] " + ChatColor.stripColor(message));
        }
    }

}
