// Stand-in for the Bukkit API, not the real one: only the members that PluginManager calls, and
// the server's own way to set a plug-in up.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.jar.JarFile;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;

import org.bukkit.ChatColor;
import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

public abstract class JavaPlugin implements Plugin {

    private Server                server;
    private PluginDescriptionFile description;
    private File                  file;
    private Logger                logger;
    private boolean               enabled;

    /**
     * Called by the server right after it created the plug-in from its main class.
     */
    public final void init(Server server, PluginDescriptionFile description, File file) {

        this.server = server;
        this.description = description;
        this.file = file;
        logger = Logger.getLogger(description.getName());
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {

            @Override
            public void publish(LogRecord record) {

                System.out.println("[" + record.getLevel() + "] [" + getName() + "] " + ChatColor.stripColor(record.getMessage()));
            }

            @Override
            public void flush() {

            }

            @Override
            public void close() {

            }
        });
    }

    public File getDataFolder() {

        return new File(file.getParentFile(), getName());
    }

    public Logger getLogger() {

        return logger;
    }

    public PluginCommand getCommand(String name) {

        // The name is used as given, where Bukkit lower-cases it and also tries the form
        // pluginname:command.
        PluginCommand command = server.getCommand(name);
        return command != null && command.getPlugin() == this ? command : null;
    }

    public Server getServer() {

        return server;
    }

    protected File getFile() {

        return file;
    }

    /**
     * Reads an entry of the plug-in's own jar; null when there is none.
     */
    @Override
    public InputStream getResource(String name) {

        try {
            final JarFile jar = new JarFile(file);
            ZipEntry entry = jar.getEntry(name);
            if (entry == null) {
                jar.close();
                return null;
            }
            return new FilterInputStream(jar.getInputStream(entry)) {

                @Override
                public void close() throws IOException {

                    super.close();
                    jar.close();
                }
            };
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    public PluginDescriptionFile getDescription() {

        return description;
    }

    @Override
    public String getName() {

        return description.getName();
    }

    @Override
    public boolean isEnabled() {

        return enabled;
    }

    /**
     * This only sets the flag; Bukkit's setEnabled is protected and calls onEnable or onDisable
     * when the value changes.
     */
    public void setEnabled(boolean enabled) {

        this.enabled = enabled;
    }

    @Override
    public void onEnable() {

    }

    @Override
    public void onDisable() {

    }

}
