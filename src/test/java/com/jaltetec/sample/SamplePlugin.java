package com.jaltetec.sample;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * The main class of the small plug-ins that the tests put beside PluginManager.
 */
public class SamplePlugin extends JavaPlugin {

    @Override
    public void onEnable() {

        // The tests look for these log lines to see that enable and disable ran.
        getLogger().info("onEnable ran");
    }

    @Override
    public void onDisable() {

        getLogger().info("onDisable ran");
    }

}
