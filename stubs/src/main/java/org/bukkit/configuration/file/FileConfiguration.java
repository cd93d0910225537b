// Stand-in for the Bukkit API.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Map;

import org.bukkit.configuration.MemorySection;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public abstract class FileConfiguration extends MemorySection {

	protected FileConfiguration(final Map<String, Object> map) {
		super(map);
	}

	public void save(final File file) throws IOException {
		final DumperOptions options = new DumperOptions();
		options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		// This stub fails when the parent folder is missing, whereas Bukkit creates parent folders
		// first.
		Files.writeString(file.toPath(), new Yaml(options).dump(map));
	}
}
