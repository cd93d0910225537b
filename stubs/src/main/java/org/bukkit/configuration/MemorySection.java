// Stand-in for the Bukkit API: a section over a YAML map, with paths split at dots. getKeys gives the
// top-level keys only.
package org.bukkit.configuration;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings("unchecked")
public class MemorySection implements ConfigurationSection {

	protected final Map<String, Object> map;

	protected MemorySection(final Map<String, Object> map) {
		this.map = map;
	}

	@Override
	public Object get(final String path) {
		final int dot = path.indexOf('.');
		if (dot < 0) return map.get(path);
		final ConfigurationSection section = getConfigurationSection(path.substring(0, dot));
		return section == null ? null : section.get(path.substring(dot + 1));
	}

	@Override
	public String getString(final String path) {
		final Object value = get(path);
		return value == null ? null : value.toString();
	}

	@Override
	public List<?> getList(final String path) {
		final Object value = get(path);
		return value instanceof List ? (List<?>) value : null;
	}

	@Override
	public void set(final String path, final Object value) {
		final int dot = path.indexOf('.');
		if (dot < 0) {
			// A null value is stored here as a key with a null value, whereas Bukkit removes the
			// key.
			map.put(path, value);
			return;
		}
		final Object child = map.computeIfAbsent(path.substring(0, dot), key -> new LinkedHashMap<String, Object>());
		new MemorySection((Map<String, Object>) child).set(path.substring(dot + 1), value);
	}

	@Override
	public Set<String> getKeys(final boolean deep) {
		// The deep flag is ignored here, whereas Bukkit with deep set also lists nested keys as
		// dotted paths.
		return map.keySet();
	}

	@Override
	public ConfigurationSection getConfigurationSection(final String path) {
		final Object value = get(path);
		return value instanceof Map ? new MemorySection((Map<String, Object>) value) : null;
	}
}
