// Stand-in for the Bukkit API, with Paper's Component form of disallow.
package org.bukkit.event.player;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

public class PlayerLoginEvent {

	public enum Result {
		/**
		 * Bukkit's Result also has KICK_FULL, KICK_BANNED and KICK_WHITELIST.
		 */
		ALLOWED, KICK_OTHER
	}

	private final String hostname;
	private Result result = Result.ALLOWED;
	private String message = "";

	public PlayerLoginEvent(final String hostname) {
		this.hostname = hostname;
	}

	public String getHostname() {
		return hostname;
	}

	public Result getResult() {
		return result;
	}

	public String getKickMessage() {
		return message;
	}

	public void disallow(final Result result, final String message) {
		this.result = result;
		this.message = message;
	}

	public void disallow(final Result result, final Component message) {
		disallow(result, LegacyComponentSerializer.legacySection().serialize(message));
	}
}
