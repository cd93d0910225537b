/*
 * Disables this plugin and, when ServerShutdown is set, stops the whole server too.
 */
package bukkit.chronantivpn.hu.utils;

import bukkit.chronantivpn.hu.Main;

import mc.chronantivpn.hu.createconf.CacheConf;

import org.bukkit.Bukkit;

public class ShutdownUtils {

    public static void shutdown() {
        Bukkit.getPluginManager().disablePlugin(Main.getInstance());
        if (CacheConf.SERVER_SHUTDOWN) {
            Bukkit.shutdown();
        }
    }
}
