// Stand-in for the Bukkit API: the plugin never reads a task handle.
package org.bukkit.scheduler;

public interface BukkitTask {
}
