/*
 * Logs messages under one named logger. Color codes written with & are translated and then
 * stripped, so the log holds plain text.
 */
package mc.chronantivpn.hu.utils;

import java.util.logging.Logger;

import net.md_5.bungee.api.ChatColor;

public class ConsoleUtils {

	private static final Logger LOGGER = Logger.getLogger("ChronAntiVPN");

	public static void sendInfo(final String message) {
		LOGGER.info(strip(message));
	}

	public static void sendWarn(final String prefix, final String message) {
		LOGGER.warning("[" + prefix + "] " + strip(message));
	}

	private static String strip(final String message) {
		return ChatColor.stripColor(ChatColor.translateAlternateColorCodes('&', message));
	}
}
