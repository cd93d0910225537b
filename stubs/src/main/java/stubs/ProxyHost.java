// Stand-in for a BungeeCord proxy. bungeecord-api's own PluginManager detects, loads and enables the
// plugin jar, and each login line of standard input becomes a PostLoginEvent. Members the plugin and
// the PluginManager do not call throw UnsupportedOperationException.
// Usage: ProxyHost <plugin.jar> <plugins folder>
package stubs;

import java.io.File;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.logging.Logger;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.ProxyConfig;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.ReconnectHandler;
import net.md_5.bungee.api.Title;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.config.ConfigurationAdapter;
import net.md_5.bungee.api.config.ServerInfo;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.event.PostLoginEvent;
import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.api.plugin.PluginManager;
import net.md_5.bungee.api.scheduler.TaskScheduler;

public class ProxyHost extends ProxyServer {

	private final Logger logger = Logger.getLogger("Proxy");
	private final File folder;
	private final PluginManager pluginManager;
	private final List<ProxiedPlayer> players = new CopyOnWriteArrayList<>();
	private final TaskScheduler scheduler = (TaskScheduler) Proxy.newProxyInstance(ProxyHost.class.getClassLoader(), new Class<?>[] {TaskScheduler.class}, (self, method, args) -> {
		// Only runAsync works here, and it returns null; BungeeCord's scheduler also runs delayed
		// and repeating tasks and returns a ScheduledTask.
		if (!method.getName().equals("runAsync")) throw new UnsupportedOperationException(method.getName());
		Logins.submit(Logins.ASYNC, (Runnable) args[1]);
		return null;
	});

	private ProxyHost(final File folder) {
		this.folder = folder;
		this.pluginManager = new PluginManager(this);
	}

	public static void main(final String[] args) throws Exception {
		Logins.formatLog();
		final File jar = new File(args[0]);
		final File folder = new File(args[1]);
		folder.mkdirs();
		Files.copy(jar.toPath(), new File(folder, jar.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
		final ProxyHost proxy = new ProxyHost(folder);
		ProxyServer.setInstance(proxy);
		proxy.pluginManager.detectPlugins(folder);
		proxy.pluginManager.loadPlugins();
		proxy.pluginManager.enablePlugins();
		Logins.run(proxy::login);
		// Unlike BungeeCord, an exception from onDisable is not caught here and stops the
		// remaining plugins from being disabled.
		proxy.pluginManager.getPlugins().forEach(Plugin::onDisable);
		Logins.awaitIdle();
		System.exit(0);
	}

	private BooleanSupplier login(final String name, final UUID uuid, final InetSocketAddress address, final String hostname, final Set<String> permissions) {
		final ProxiedPlayer player = Logins.player(ProxiedPlayer.class, name, uuid, address, permissions, players);
		players.add(player);
		// Only PostLoginEvent fires here, with no target server and a callback that does nothing;
		// BungeeCord fires PreLoginEvent and LoginEvent first and then connects the player to a
		// server.
		pluginManager.callEvent(new PostLoginEvent(player, null, (event, error) -> {
		}));
		return player::isConnected;
	}

	@Override
	public String getName() {
		return "ProxyHost";
	}

	@Override
	public String getVersion() {
		return "stand-in";
	}

	@Override
	public Logger getLogger() {
		return logger;
	}

	@Override
	public Collection<ProxiedPlayer> getPlayers() {
		return players;
	}

	@Override
	public PluginManager getPluginManager() {
		return pluginManager;
	}

	@Override
	public File getPluginsFolder() {
		return folder;
	}

	@Override
	public TaskScheduler getScheduler() {
		return scheduler;
	}

	@Override
	public void stop() {
		Logins.print("[proxy] shutting down");
		// Unlike BungeeCord, stop only ends the login loop once the current line is done; main
		// disables the plugins after that.
		Logins.stopped = true;
	}

	@Override
	public void stop(final String reason) {
		// The reason is ignored here, whereas BungeeCord disconnects each player with it.
		stop();
	}

	@Override public String getTranslation(final String name, final Object... args) { throw new UnsupportedOperationException(); }
	@Override public ProxiedPlayer getPlayer(final String name) { throw new UnsupportedOperationException(); }
	@Override public ProxiedPlayer getPlayer(final UUID uuid) { throw new UnsupportedOperationException(); }
	@Override public Map<String, ServerInfo> getServers() { throw new UnsupportedOperationException(); }
	@Override public ServerInfo getServerInfo(final String name) { throw new UnsupportedOperationException(); }
	@Override public ConfigurationAdapter getConfigurationAdapter() { throw new UnsupportedOperationException(); }
	@Override public void setConfigurationAdapter(final ConfigurationAdapter adapter) { throw new UnsupportedOperationException(); }
	@Override public ReconnectHandler getReconnectHandler() { throw new UnsupportedOperationException(); }
	@Override public void setReconnectHandler(final ReconnectHandler handler) { throw new UnsupportedOperationException(); }
	@Override public void registerChannel(final String channel) { throw new UnsupportedOperationException(); }
	@Override public void unregisterChannel(final String channel) { throw new UnsupportedOperationException(); }
	@Override public Collection<String> getChannels() { throw new UnsupportedOperationException(); }
	@Override public String getGameVersion() { throw new UnsupportedOperationException(); }
	@Override public int getProtocolVersion() { throw new UnsupportedOperationException(); }
	@Override public ServerInfo constructServerInfo(final String name, final InetSocketAddress address, final String motd, final boolean restricted) { throw new UnsupportedOperationException(); }
	@Override public ServerInfo constructServerInfo(final String name, final SocketAddress address, final String motd, final boolean restricted) { throw new UnsupportedOperationException(); }
	@Override public CommandSender getConsole() { throw new UnsupportedOperationException(); }
	@Override public int getOnlineCount() { throw new UnsupportedOperationException(); }
	@Override public void broadcast(final String message) { throw new UnsupportedOperationException(); }
	@Override public void broadcast(final BaseComponent... message) { throw new UnsupportedOperationException(); }
	@Override public void broadcast(final BaseComponent message) { throw new UnsupportedOperationException(); }
	@Override public Collection<String> getDisabledCommands() { throw new UnsupportedOperationException(); }
	@Override public ProxyConfig getConfig() { throw new UnsupportedOperationException(); }
	@Override public Collection<ProxiedPlayer> matchPlayer(final String name) { throw new UnsupportedOperationException(); }
	@Override public Title createTitle() { throw new UnsupportedOperationException(); }
	@Override public Unsafe unsafe() { throw new UnsupportedOperationException(); }
}
