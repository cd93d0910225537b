/*
 * Refuses a login on Folia by disallowing the PlayerLoginEvent with KICK_OTHER and the given
 * reason.
 */
package folia.chronantivpn.hu;

import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;
import net.md_5.bungee.api.ChatColor;

import org.bukkit.event.player.PlayerLoginEvent;

public class FoliaKick {

	public static void foliaKick(final PlayerLoginEvent event, final String reason) {
		// & codes become section codes, which the legacy serializer parses into an Adventure
		// component.
		event.disallow(PlayerLoginEvent.Result.KICK_OTHER, LegacyComponentSerializer.legacySection().deserialize(ChatColor.translateAlternateColorCodes('&', reason)));
	}
}
