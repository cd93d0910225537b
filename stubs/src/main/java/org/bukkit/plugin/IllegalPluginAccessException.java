// Stand-in for the Bukkit API: thrown when a disabled plugin schedules a task.
package org.bukkit.plugin;

public class IllegalPluginAccessException extends RuntimeException {

	public IllegalPluginAccessException(final String message) {
		super(message);
	}
}
