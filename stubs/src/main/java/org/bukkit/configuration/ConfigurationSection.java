// Stand-in for the Bukkit API.
package org.bukkit.configuration;

import java.util.List;
import java.util.Set;

public interface ConfigurationSection {

	Object get(String path);

	String getString(String path);

	List<?> getList(String path);

	void set(String path, Object value);

	Set<String> getKeys(boolean deep);

	ConfigurationSection getConfigurationSection(String path);
}
