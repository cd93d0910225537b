/*
 * Hands the UUID of an online Bukkit player to a consumer, on the main thread when asked.
 */
package bukkit.chronantivpn.hu.fetcher;

import bukkit.chronantivpn.hu.Main;

import java.util.function.Consumer;

import org.bukkit.entity.Player;

public class BukkitUuidFetcher {

    public static boolean getOnlineUuid(final Player player, final Consumer<String> consumer, final boolean checkSynchronously) {
        // Returns false without calling the consumer for a null or offline player.
        if (player == null || !player.isOnline()) {
            return false;
        }
        Main.getInstance().getRandomUtils().callback(consumer, player.getUniqueId().toString(), checkSynchronously);
        return true;
    }
}
