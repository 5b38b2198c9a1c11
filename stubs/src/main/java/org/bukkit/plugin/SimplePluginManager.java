// Stand-in for the Bukkit API, not the real one: holds the loaded plug-ins, enables and disables
// them and hands events to their listeners.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.server.PluginEnableEvent;
import org.bukkit.plugin.java.JavaPlugin;

public class SimplePluginManager implements PluginManager {

    private final List<Plugin>           plugins   = new ArrayList<Plugin>();
    private final Map<Listener, Plugin>  listeners = new LinkedHashMap<Listener, Plugin>();

    public void addPlugin(Plugin plugin) {

        plugins.add(plugin);
    }

    @Override
    public Plugin getPlugin(String name) {

        for (Plugin plugin : plugins) {
            if (plugin.getName().equals(name)) {
                return plugin;
            }
        }
        return null;
    }

    @Override
    public Plugin[] getPlugins() {

        return plugins.toArray(new Plugin[plugins.size()]);
    }

    @Override
    public synchronized void registerEvents(Listener listener, Plugin plugin) {

        // No check is made that the plug-in is enabled, where Bukkit throws
        // IllegalPluginAccessException.
        listeners.put(listener, plugin);
    }

    /**
     * Calls onEnable, marks the plug-in enabled, then fires a {@link PluginEnableEvent}.
     */
    public void enablePlugin(Plugin plugin) {

        if (!plugin.isEnabled()) {
            JavaPlugin javaPlugin = (JavaPlugin) plugin;
            javaPlugin.getLogger().info("Enabling " + plugin.getName() + " v" + plugin.getDescription().getVersion());
            try {
                // onEnable runs while isEnabled is still false, unlike Bukkit, which sets the flag
                // before calling onEnable.
                plugin.onEnable();
                javaPlugin.setEnabled(true);
            } catch (RuntimeException e) {
                e.printStackTrace();
                return;
            }
            callEvent(new PluginEnableEvent(plugin));
        }
    }

    /**
     * Calls onDisable, marks the plug-in disabled and drops its listeners.
     */
    public void disablePlugin(Plugin plugin) {

        if (plugin.isEnabled()) {
            JavaPlugin javaPlugin = (JavaPlugin) plugin;
            javaPlugin.getLogger().info("Disabling " + plugin.getName() + " v" + plugin.getDescription().getVersion());
            try {
                // isEnabled stays true during onDisable, unlike Bukkit; Bukkit also cancels the
                // plug-in's tasks and services, which this stub skips.
                plugin.onDisable();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            javaPlugin.setEnabled(false);
            synchronized (this) {
                listeners.values().removeAll(Collections.singleton(plugin));
            }
        }
    }

    /**
     * Hands the event to every registered method annotated {@link EventHandler} that takes it.
     */
    public void callEvent(Object event) {

        List<Listener> targets;
        synchronized (this) {
            targets = new ArrayList<Listener>(listeners.keySet());
        }
        for (Listener listener : targets) {
            for (Method method : listener.getClass().getMethods()) {
                if (method.isAnnotationPresent(EventHandler.class) && method.getParameterTypes().length == 1 && method.getParameterTypes()[0].isInstance(event)) {
                    try {
                        method.invoke(listener, event);
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    } catch (InvocationTargetException e) {
                        e.getCause().printStackTrace();
                    }
                }
            }
        }
    }

}
