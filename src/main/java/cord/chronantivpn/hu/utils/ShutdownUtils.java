package cord.chronantivpn.hu.utils;

import mc.chronantivpn.hu.createconf.CacheConf;

import net.md_5.bungee.api.ProxyServer;

public class ShutdownUtils {

	/**
	 * The proxy cannot disable a plugin, so its listeners are unregistered instead.
	 */
	public static void shutdown() {
		final ProxyServer proxy = ProxyServer.getInstance();
		// Only the listeners of the plugin registered as "AntiVPN" are removed. The plugin itself
		// stays loaded.
		proxy.getPluginManager().unregisterListeners(proxy.getPluginManager().getPlugin("AntiVPN"));
		if (CacheConf.SERVER_SHUTDOWN) {
			// Stops the whole proxy, not one backend server.
			proxy.stop();
		}
	}
}
