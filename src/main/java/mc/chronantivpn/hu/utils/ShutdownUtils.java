/*
 * Runs the Bukkit host's shutdown when its class loads, otherwise the other host's.
 */
package mc.chronantivpn.hu.utils;

public class ShutdownUtils {

	public static void shutdown() {
		if (StartUtils.checkPlatform("org.bukkit.Bukkit")) {
			bukkit.chronantivpn.hu.utils.ShutdownUtils.shutdown();
		} else {
			cord.chronantivpn.hu.utils.ShutdownUtils.shutdown();
		}
	}
}
