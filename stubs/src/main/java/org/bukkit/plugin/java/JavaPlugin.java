// Stand-in for the Bukkit API: the host stand-in calls init, then setEnabled.
package org.bukkit.plugin.java;

import java.io.File;

import org.bukkit.plugin.Plugin;

public abstract class JavaPlugin implements Plugin {

	private String name;
	private File dataFolder;
	private boolean enabled;

	public final void init(final String name, final File dataFolder) {
		this.name = name;
		this.dataFolder = dataFolder;
	}

	@Override
	public final String getName() {
		return name;
	}

	public final File getDataFolder() {
		return dataFolder;
	}

	@Override
	public final boolean isEnabled() {
		return enabled;
	}

	/**
	 * This method is public here, while Bukkit keeps it protected.
	 */
	public final void setEnabled(final boolean enabled) {
		if (this.enabled == enabled) return;
		this.enabled = enabled;
		if (enabled) onEnable();
		else onDisable();
	}

	public void onEnable() {
	}

	public void onDisable() {
	}
}
