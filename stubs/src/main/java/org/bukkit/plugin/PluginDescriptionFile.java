// Stand-in for Bukkit's PluginDescriptionFile: plugin.yml's name, main class and commands.
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.Collections;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public class PluginDescriptionFile {
	private final Map<String, Object> yml;

	public PluginDescriptionFile(InputStream in) {
		// Does no checks for name or main, unlike Bukkit, which throws
		// InvalidDescriptionException.
		this.yml = new Yaml().load(in);
	}

	public String getName() {
		return (String) yml.get("name");
	}

	public String getMain() {
		return (String) yml.get("main");
	}

	@SuppressWarnings("unchecked")
	public Map<String, Object> getCommands() {
		Object commands = yml.get("commands");
		return commands == null ? Collections.<String, Object>emptyMap() : (Map<String, Object>) commands;
	}
}
