/*
 * Proxy side of PlatformUtils. It runs tasks on the proxy scheduler and turns & colour codes into
 * chat components for messages and disconnects. Disconnect text is HEADER + reason + FOOTER from
 * the loaded settings.
 */
package cord.chronantivpn.hu.utils;

import java.util.concurrent.RejectedExecutionException;
import java.util.function.Consumer;

import cord.chronantivpn.hu.Main;

import mc.chronantivpn.hu.createconf.CacheConf;
import mc.chronantivpn.hu.utils.PlatformUtils;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.connection.ProxiedPlayer;

/**
 * The proxy has no main thread, so every callback runs at once.
 */
public class RandomUtils implements PlatformUtils {

	private final Main main;

	public RandomUtils(final Main main) {
		this.main = main;
	}

	@Override
	public boolean runTaskAsynchronously(final Runnable task) {
		try {
			main.getProxy().getScheduler().runAsync(main, task);
			return true;
		} catch (final RejectedExecutionException ex) {
			return false;
		}
	}

	@Override
	public <T> void callback(final Consumer<T> consumer, final T value, final boolean checkSynchronously) {
		consumer.accept(value);
	}

	@Override
	public void sendError(final Object user, final String message) {
		// Covers players and the console; other objects get nothing.
		if (user instanceof CommandSender) {
			((CommandSender) user).sendMessage(TextComponent.fromLegacy(ChatColor.translateAlternateColorCodes('&', message)));
		}
	}

	public boolean disconnect(final ProxiedPlayer player, final String reason) {
		// Returns false for a null or disconnected player, so callers know nothing was sent.
		if (player == null || !player.isConnected()) {
			return false;
		}
		player.disconnect(TextComponent.fromLegacy(ChatColor.translateAlternateColorCodes('&', CacheConf.HEADER + reason + CacheConf.FOOTER)));
		return true;
	}

	/**
	 * Sends the message to every other online player who has chronantivpn.notification.
	 */
	public void broadcast(final ProxiedPlayer player, final String message) {
		// Each recipient goes through sendError, which translates the colour codes; the given
		// player itself is left out.
		main.getProxy().getPlayers().stream().filter(online -> online != player && online.hasPermission("chronantivpn.notification")).forEach(online -> sendError(online, message));
	}

	public boolean hasPermission(final ProxiedPlayer player, final String permission) {
		return player.hasPermission(permission);
	}
}
