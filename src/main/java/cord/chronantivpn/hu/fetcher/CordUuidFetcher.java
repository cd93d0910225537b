/*
 * Passes a connected proxy player's UUID to the consumer at once.
 */
package cord.chronantivpn.hu.fetcher;

import java.util.function.Consumer;

import net.md_5.bungee.api.connection.ProxiedPlayer;

public class CordUuidFetcher {

	public static boolean getOnlineUuid(final ProxiedPlayer player, final Consumer<String> consumer) {
		// Returns false without calling the consumer for a null or disconnected player.
		if (player == null || !player.isConnected()) {
			return false;
		}
		consumer.accept(player.getUniqueId().toString());
		return true;
	}
}
