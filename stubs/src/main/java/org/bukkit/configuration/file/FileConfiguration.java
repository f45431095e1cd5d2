// Stand-in for Bukkit's YAML configuration: nested sections addressed by '.'-paths, read and
// written as YAML by SnakeYAML, with defaults that answer for absent paths.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class FileConfiguration {
	private Map<String, Object> data = new LinkedHashMap<String, Object>();
	private final Map<String, Object> defaults = new LinkedHashMap<String, Object>();

	public void load(File file) {
		// A missing file leaves the values unchanged, where Bukkit's load throws
		// FileNotFoundException.
		if (!file.exists()) {
			return;
		}
		try (Reader in = Files.newBufferedReader(file.toPath())) {
			Object root = new Yaml().load(in);
			data = root instanceof Map ? withStringKeys((Map<?, ?>) root) : new LinkedHashMap<String, Object>();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** Keys read from YAML (such as 1 under Levels) become strings, as paths name them. */
	private static Map<String, Object> withStringKeys(Map<?, ?> map) {
		Map<String, Object> out = new LinkedHashMap<String, Object>();
		for (Map.Entry<?, ?> e : map.entrySet()) {
			Object v = e.getValue();
			out.put(String.valueOf(e.getKey()), v instanceof Map ? withStringKeys((Map<?, ?>) v) : v);
		}
		return out;
	}

	public void save(File file) {
		DumperOptions options = new DumperOptions();
		options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		file.getParentFile().mkdirs();
		try (Writer out = Files.newBufferedWriter(file.toPath())) {
			new Yaml(options).dump(data, out);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public FileConfiguration options() {
		return this;
	}

	/** With true, copies in every default whose path is missing; values present are kept. */
	public void copyDefaults(boolean copy) {
		// Bukkit only sets a flag here and merges defaults when values are read for saving; this
		// stub copies them at once, so defaults added later are not copied until the next call,
		// and false does nothing.
		if (copy) {
			copyMissing(defaults, "");
		}
	}

	@SuppressWarnings("unchecked")
	private void copyMissing(Map<String, Object> from, String prefix) {
		for (Map.Entry<String, Object> e : from.entrySet()) {
			String path = prefix + e.getKey();
			if (e.getValue() instanceof Map) {
				copyMissing((Map<String, Object>) e.getValue(), path + ".");
			} else if (find(data, path) == null) {
				put(data, path, e.getValue());
			}
		}
	}

	public void addDefault(String path, Object value) {
		put(defaults, path, value);
	}

	/** A null value removes the path and all under it. */
	public void set(String path, Object value) {
		put(data, path, value);
	}

	public boolean contains(String path) {
		return get(path) != null;
	}

	public int getInt(String path) {
		Object v = get(path);
		return v instanceof Number ? ((Number) v).intValue() : 0;
	}

	public String getString(String path) {
		Object v = get(path);
		return v == null || v instanceof Map ? null : v.toString();
	}

	public boolean getBoolean(String path) {
		return Boolean.TRUE.equals(get(path));
	}

	public List<String> getStringList(String path) {
		List<String> out = new ArrayList<String>();
		Object v = get(path);
		if (v instanceof List) {
			for (Object o : (List<?>) v) {
				out.add(String.valueOf(o));
			}
		}
		return out;
	}

	private Object get(String path) {
		Object v = find(data, path);
		return v != null ? v : find(defaults, path);
	}

	private static Object find(Map<String, Object> map, String path) {
		Object v = map;
		for (String key : path.split("\\.")) {
			if (!(v instanceof Map)) {
				return null;
			}
			v = ((Map<?, ?>) v).get(key);
		}
		return v;
	}

	@SuppressWarnings("unchecked")
	private static void put(Map<String, Object> map, String path, Object value) {
		String[] keys = path.split("\\.");
		for (int i = 0; i < keys.length - 1; i++) {
			Object next = map.get(keys[i]);
			if (!(next instanceof Map)) {
				if (value == null) {
					return;
				}
				next = new LinkedHashMap<String, Object>();
				map.put(keys[i], next);
			}
			map = (Map<String, Object>) next;
		}
		if (value == null) {
			map.remove(keys[keys.length - 1]);
		} else {
			map.put(keys[keys.length - 1], value);
		}
	}
}
