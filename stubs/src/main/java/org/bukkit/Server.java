// Stand-in for the Bukkit API: the server that Bukkit's static calls hand on to.
package org.bukkit;

import java.util.Collection;

import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public interface Server {

	String getVersion();

	PluginManager getPluginManager();

	BukkitScheduler getScheduler();

	Collection<? extends Player> getOnlinePlayers();

	void shutdown();
}
