/*
 * Kicks a player whose name, UUID, address or country code matches a custom-kick rule. It then
 * reports the kick to Discord, to notified players and to the console.
 */
package bukkit.chronantivpn.hu.kick;

import bukkit.chronantivpn.hu.utils.RandomUtils;

import java.util.stream.Stream;

import mc.chronantivpn.hu.createconf.CacheConf;
import mc.chronantivpn.hu.utils.ConsoleUtils;
import mc.chronantivpn.hu.webhook.DiscordNotification;

import org.bukkit.entity.Player;

public class CustomKickMethods {

    private final RandomUtils randomUtils;
    private final DiscordNotification discordNotification;

    public CustomKickMethods(final RandomUtils randomUtils, final DiscordNotification discordNotification) {
        this.randomUtils = randomUtils;
        this.discordNotification = discordNotification;
    }

    /**
     * Kicks when the name, UUID, address or country code is on the custom-kick rules.
     */
    public void handleCheckCustomKick(final Player user, final String username, final String uuid, final String address, final String isocode) {
        // Whole values are compared, ignoring case. A rule de matches the isocode DE, but a rule
        // Ste does not match the name Steve.
        if (CacheConf.CUSTOM_KICK_RULES.stream().noneMatch(rule -> Stream.of(username, uuid, address, isocode).anyMatch(rule::equalsIgnoreCase))) {
            return;
        }
        // Reports only when the player was still online and was actually kicked.
        if (randomUtils.disconnect(user, CacheConf.CUSTOM_KICK)) {
            discordNotification.sendDiscord("CUSTOM", username, address, isocode);
            final String notification = CacheConf.ANTI_VPN_NOTIFICATION.replace("%user%", username).replace("%isocode%", isocode).replace("%mode%", "CUSTOM");
            // Passing false runs the broadcast at once on the current thread.
            randomUtils.broadcast(user, notification, false);
            ConsoleUtils.sendInfo(notification);
        }
    }
}
