package bukkit.chronantivpn.hu.kick;

import bukkit.chronantivpn.hu.Main;
import bukkit.chronantivpn.hu.utils.RandomUtils;

import folia.chronantivpn.hu.FoliaKick;

import geyser.chronantivpn.hu.NameValidation;

import java.util.ArrayList;
import java.util.List;

import mc.chronantivpn.hu.checker.HostnameChecker;
import mc.chronantivpn.hu.createconf.CacheConf;
import mc.chronantivpn.hu.state.Tristate;
import mc.chronantivpn.hu.utils.StartUtils;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerLoginEvent;

public class HostnameKickMethods implements Listener {

    private final Main main;
    private final RandomUtils randomUtils;
    private final boolean checkAdventureApi;
    private static final String PORT_PATTERN ="([1-9][0-9]{0,3}|[1-5][0-9]{4}|6[0-4][0-9]{3}|65[0-4][0-9]{2}|655[0-2][0-9]|6553[0-5])";

    public HostnameKickMethods(Main main) {
        this.main = main;
        this.randomUtils = main.getRandomUtils();
        this.checkAdventureApi = StartUtils.checkPlatform("net.kyori.adventure.text.Component");
    }

    @EventHandler
    public void onConnect(PlayerLoginEvent event) {
        String hostname = event.getHostname();
        if (hostname == null || hostname.isEmpty()) {
            disconnect(event, CacheConf.HOSTNAME_CANNOT_BE_NULL);
            return;
        }
        hostname = getHostname(hostname);
        final Tristate state = HostnameChecker.isAllowed(hostname);
        if (state == Tristate.UNSUCCESS) {
            disconnect(event, CacheConf.HOSTNAME_IS_BLOCKED.replace("%hostname%", hostname));
        } else if (state == Tristate.ERROR) {
            final List<String> reason = new ArrayList<>();
            reason.add("The hostname filter is set incorrectly!");
            reason.add("For more information, check the console!");
            disconnect(event, String.join("\n", reason));
        }
    }

    private void disconnect(PlayerLoginEvent event, String reason) {
        if (!NameValidation.checkPlatform()) reason = randomUtils.getKickReason(null, reason);
        disallow(event, reason);
    }

    private void disallow(PlayerLoginEvent event, String reason) {
        if (Main.CHECK_FOLIA && checkAdventureApi) {
            FoliaKick.foliaKick(event, reason);
        } else {
            event.disallow(PlayerLoginEvent.Result.KICK_OTHER, reason);
        }
    }

    private String getHostname(String hostname) {
        if (main.bungeeGuard != null && main.bungeeGuard.isEnabled()) {
            // With BungeeGuard the hostname carries extra data after a null character; keep only the host part and the port
            if (hostname.contains("\u0000")) {
                final int lastColon = hostname.lastIndexOf(':');
                if (lastColon != -1 && lastColon < hostname.length() - 1) {
                    final String number = hostname.substring(lastColon + 1);
                    if (number.matches(PORT_PATTERN)) return hostname.split("\u0000")[0] + ":" + number;
                }
            }
            if (!hostname.contains(":")) return hostname  + ":25565";
        }
        if (!hostname.contains(":")) return hostname  + ":25565";
        return hostname;
    }
}
