/*
 * A Bukkit plugin main class. On enable it writes the default config, creates the cache, and can
 * build the plugin list on a background thread. It then registers the listeners, the
 * "pluginmanager" command executor with its subcommands, and metrics. The static pluginManager
 * field is set when the instance is constructed, so static helpers such as handleSilenceThrowable
 * can reach the configuration, but only after onEnable has assigned it. Errors go to QcUtil,
 * either directly or only when the printSilenceErrors setting is on.
 */
package com.jaltetec.pluginmanager;

import com.jaltetec.pluginmanager.command.PMCommandExecutor;
import com.jaltetec.pluginmanager.commands.CheckVersionCommand;
import com.jaltetec.pluginmanager.commands.ForceUpdateCommand;
import com.jaltetec.pluginmanager.commands.HelpCommand;
import com.jaltetec.pluginmanager.commands.InfoCommand;
import com.jaltetec.pluginmanager.commands.InfoFileCommand;
import com.jaltetec.pluginmanager.commands.InstallCommand;
import com.jaltetec.pluginmanager.commands.ListCommand;
import com.jaltetec.pluginmanager.commands.ListFileCommand;
import com.jaltetec.pluginmanager.commands.LoadCommand;
import com.jaltetec.pluginmanager.commands.ReloadCommand;
import com.jaltetec.pluginmanager.commands.SearchCommand;
import com.jaltetec.pluginmanager.commands.UnloadCommand;
import com.jaltetec.pluginmanager.commands.UpdateCommand;
import com.jaltetec.pluginmanager.listener.PlayerListener;
import com.jaltetec.pluginmanager.listener.ServerListener;
import com.jaltetec.pluginmanager.util.Config;
import com.jaltetec.pluginmanager.util.Metrics;
import com.jaltetec.pluginmanager.util.PluginListUtil;
import com.jaltetec.pluginmanager.util.cache.Cache;
import com.jaltetec.qcutil.QcUtil;

import java.io.File;
import java.io.IOException;

import org.bukkit.plugin.java.JavaPlugin;

public class PluginManager extends JavaPlugin {

    /**
     * Static handle to the plugin instance, assigned in the constructor so it exists before
     * onEnable runs.
     */
    public static PluginManager      pluginManager;

    private PMCommandExecutor        commandExecutor;
    private Config                   configuration;
    private Cache                    cache;
    private Metrics                  metrics;

    public static void handleThrowable(Throwable e) {

        QcUtil.handleThrowable(e);
    }

    public static void handleSilenceThrowable(Throwable e) {

        // Reads the configuration through the static instance, so calling this before onEnable has
        // created it fails. The cast and unboxing need the stored value to be a non-null Boolean.
        if ((Boolean) pluginManager.getConfiguration().get(Config.printSilenceErrors)) {
            handleThrowable(e);
        }

    }

    public PluginManager() {

        pluginManager = this;
    }

    public PMCommandExecutor getCommandExecutor() {

        return commandExecutor;
    }

    public Config getConfiguration() {

        return configuration;
    }

    public Cache getCache() {

        return cache;
    }

    /**
     * Delegates unchanged to JavaPlugin so that code outside the class hierarchy can get the
     * plugin's jar file.
     */
    @Override
    public File getFile() {

        return super.getFile();
    }

    @Override
    public void onEnable() {

        // Configuration
        configuration = new Config(new File(getDataFolder(), "config.yml"));
        // setDefaults followed by save writes the config file with defaults filled in, before any
        // of the steps below read settings.
        configuration.setDefaults();
        configuration.save();

        // Cache
        cache = new Cache();

        // BuildOnStart
        if ((Boolean) configuration.get(Config.buildPluginListOnStart)) {
            // Builds the list on a separate thread so enabling isn't held up. The result of the
            // call is discarded, and the build runs at the same time as the registration steps
            // below.
            new Thread(new Runnable() {

                @Override
                public void run() {

                    // Build the plugin list
                    PluginListUtil.getPlugins(null);
                }

            }).start();
        }

        enableListeners();
        // Must run before enableCommands, which adds commands to the executor created here; with
        // the order reversed, commandExecutor would still be null.
        enableExecutors();
        enableCommands();
        enableMetrics();
    }

    private void enableListeners() {

        new PlayerListener(this);
        new ServerListener(this);
    }

    private void enableExecutors() {

        this.commandExecutor = new PMCommandExecutor();
        getCommand("pluginmanager").setExecutor(commandExecutor);
    }

    private void enableCommands() {

        commandExecutor.getCommands().add(new HelpCommand(this));
        commandExecutor.getCommands().add(new ListCommand());
        commandExecutor.getCommands().add(new ListFileCommand(this));
        commandExecutor.getCommands().add(new InfoCommand());
        commandExecutor.getCommands().add(new InfoFileCommand(this));
        commandExecutor.getCommands().add(new LoadCommand());
        commandExecutor.getCommands().add(new UnloadCommand());
        commandExecutor.getCommands().add(new ReloadCommand());
        commandExecutor.getCommands().add(new SearchCommand());
        commandExecutor.getCommands().add(new CheckVersionCommand());
        commandExecutor.getCommands().add(new UpdateCommand());
        commandExecutor.getCommands().add(new InstallCommand());
        commandExecutor.getCommands().add(new ForceUpdateCommand());
    }

    private void enableMetrics() {

        try {
            // The metrics file path is relative to the server's working directory, not to the
            // plugin's data folder.
            metrics = new Metrics(this, new File("plugins" + File.separator + "PluginMetrics", "config.yml"));
            metrics.start();
        } catch (IOException e) {
            // A failed metrics start doesn't stop the plugin; the error is printed only when
            // printSilenceErrors is true.
            handleSilenceThrowable(e);
        }
    }

    @Override
    public void onDisable() {

    }

}
