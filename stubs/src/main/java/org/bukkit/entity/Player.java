// Stand-in for the Bukkit API: the members of Player and its super-interfaces that the plugin calls.
package org.bukkit.entity;

import java.net.InetSocketAddress;
import java.util.UUID;

public interface Player {

	String getName();

	UUID getUniqueId();

	InetSocketAddress getAddress();

	boolean isOnline();

	void kickPlayer(String message);

	void sendMessage(String message);

	boolean hasPermission(String name);
}
