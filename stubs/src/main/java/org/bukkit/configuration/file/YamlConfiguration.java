// Stand-in for the Bukkit API: like Bukkit, a file that cannot be read gives an empty configuration.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.error.YAMLException;

public class YamlConfiguration extends FileConfiguration {

	private YamlConfiguration(final Map<String, Object> map) {
		super(map);
	}

	public static YamlConfiguration loadConfiguration(final File file) {
		try (Reader reader = Files.newBufferedReader(file.toPath())) {
			// A missing file is also reported here, while Bukkit skips it silently; a non-map top
			// level throws here.
			final Map<String, Object> map = new Yaml().load(reader);
			return new YamlConfiguration(map == null ? new LinkedHashMap<>() : map);
		} catch (final IOException | YAMLException ex) {
			System.err.println("Cannot load " + file + ": " + ex);
			return new YamlConfiguration(new LinkedHashMap<>());
		}
	}
}
