// Stand-in for Bukkit's PluginManager: the loaded plugins by name, and event dispatch to each
// @EventHandler method whose parameter type the event has.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginManager {
	private final Map<String, JavaPlugin> plugins = new HashMap<String, JavaPlugin>();
	private final List<Listener> listeners = new ArrayList<Listener>();
	private final List<Method> handlers = new ArrayList<Method>();

	public void addPlugin(String name, JavaPlugin plugin) {
		plugins.put(name, plugin);
	}

	public JavaPlugin getPlugin(String name) {
		return plugins.get(name);
	}

	public void registerEvents(Listener listener, JavaPlugin plugin) {
		for (Method m : listener.getClass().getMethods()) {
			if (m.isAnnotationPresent(EventHandler.class) && m.getParameterTypes().length == 1) {
				listeners.add(listener);
				handlers.add(m);
			}
		}
	}

	public void callEvent(Object event) {
		for (int i = 0; i < handlers.size(); i++) {
			// Handlers run in registration order, with none of Bukkit's priorities.
			if (handlers.get(i).getParameterTypes()[0].isInstance(event)) {
				try {
					handlers.get(i).invoke(listeners.get(i), event);
				} catch (InvocationTargetException e) {
					// A failing handler stops dispatch here, unlike Bukkit, which logs it and goes
					// on.
					throw new RuntimeException(e.getCause());
				} catch (IllegalAccessException e) {
					throw new RuntimeException(e);
				}
			}
		}
	}
}
