/*
 * Bukkit side of PlatformUtils. It runs tasks on the scheduler, delivers callbacks, and formats
 * kick and chat messages by translating & colour codes. Kick text is always HEADER + reason +
 * FOOTER from the loaded settings.
 */
package bukkit.chronantivpn.hu.utils;

import bukkit.chronantivpn.hu.Main;

import java.util.function.Consumer;

import mc.chronantivpn.hu.createconf.CacheConf;
import mc.chronantivpn.hu.utils.PlatformUtils;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.IllegalPluginAccessException;

public class RandomUtils implements PlatformUtils {

    private final Main main;

    public RandomUtils(final Main main) {
        this.main = main;
    }

    @Override
    public boolean runTaskAsynchronously(final Runnable task) {
        try {
            Bukkit.getScheduler().runTaskAsynchronously(main, task);
            return true;
        } catch (final IllegalPluginAccessException ex) {
            return false;
        }
    }

    @Override
    public <T> void callback(final Consumer<T> consumer, final T value, final boolean checkSynchronously) {
        // True moves the consumer onto the main thread for a later tick; false runs it now on the
        // caller's thread.
        if (checkSynchronously) {
            Bukkit.getScheduler().runTask(main, () -> consumer.accept(value));
        } else {
            consumer.accept(value);
        }
    }

    @Override
    public void sendError(final Object user, final String message) {
        // Anything that is not a Player, such as the console, receives nothing.
        if (user instanceof Player) {
            ((Player) user).sendMessage(ChatColor.translateAlternateColorCodes('&', message));
        }
    }

    public String getKickReason(final Player user, final String reason) {
        return ChatColor.translateAlternateColorCodes('&', CacheConf.HEADER + reason + CacheConf.FOOTER);
    }

    public boolean disconnect(final Player player, final String reason) {
        // Returns false for a null or offline player, so callers know no kick happened.
        if (player == null || !player.isOnline()) {
            return false;
        }
        player.kickPlayer(getKickReason(player, reason));
        return true;
    }

    /**
     * Sends the message to every other online player who has chronantivpn.notification.
     */
    public void broadcast(final Player player, final String message, final boolean checkSynchronously) {
        // The colour codes are translated before the callback, and the given player itself is left
        // out.
        callback(text -> Bukkit.getOnlinePlayers().stream().filter(online -> online != player && online.hasPermission("chronantivpn.notification")).forEach(online -> online.sendMessage(text)), ChatColor.translateAlternateColorCodes('&', message), checkSynchronously);
    }

    public boolean hasPermission(final Player player, final String permission) {
        return player.hasPermission(permission);
    }
}
