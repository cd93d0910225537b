// Stand-in for a Bukkit, Spigot, Paper or Folia server. It loads the plugin jar that plugin.yml
// describes, enables it on its one main thread, and turns each login line of standard input into a
// PlayerLoginEvent, then a PlayerJoinEvent if the login is allowed.
// Usage: ServerHost <plugin.jar> <plugins folder> [version, e.g. git-Folia-1 (MC: 1.21)]
package stubs;

import java.io.File;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;
import java.util.jar.JarFile;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerLoginEvent;
import org.bukkit.plugin.IllegalPluginAccessException;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;
import org.yaml.snakeyaml.Yaml;

public class ServerHost implements Server, PluginManager, BukkitScheduler {

	private final String version;
	private final ExecutorService main = Executors.newSingleThreadExecutor();
	private final List<Listener> listeners = new CopyOnWriteArrayList<>();
	private final List<Player> online = new CopyOnWriteArrayList<>();
	private JavaPlugin plugin;

	private ServerHost(final String version) {
		this.version = version;
	}

	public static void main(final String[] args) throws Exception {
		Logins.formatLog();
		final ServerHost server = new ServerHost(args.length > 2 ? args[2] : "git-Paper-1 (MC: 1.21)");
		Bukkit.setServer(server);
		final File jar = new File(args[0]);
		final Map<String, Object> description;
		try (JarFile file = new JarFile(jar); Reader reader = new InputStreamReader(file.getInputStream(file.getEntry("plugin.yml")), StandardCharsets.UTF_8)) {
			description = new Yaml().load(reader);
		}
		final ClassLoader loader = new URLClassLoader(new URL[] {jar.toURI().toURL()}, ServerHost.class.getClassLoader());
		server.plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getDeclaredConstructor().newInstance();
		server.plugin.init((String) description.get("name"), new File(args[1], (String) description.get("name")));
		// Unlike Bukkit, this host never calls onLoad before enabling the plugin.
		Logins.submit(server.main, () -> server.plugin.setEnabled(true));
		Logins.awaitIdle();
		Logins.run(server::login);
		Logins.submit(server.main, () -> server.plugin.setEnabled(false));
		Logins.awaitIdle();
		System.exit(0);
	}

	private BooleanSupplier login(final String name, final UUID uuid, final InetSocketAddress address, final String hostname, final Set<String> permissions) {
		final Player player = Logins.player(Player.class, name, uuid, address, permissions, online);
		Logins.submit(main, () -> {
			final PlayerLoginEvent login = new PlayerLoginEvent(hostname);
			callEvent(login);
			if (login.getResult() != PlayerLoginEvent.Result.ALLOWED) {
				Logins.print("[kick] " + name + ": " + login.getKickMessage());
				return;
			}
			online.add(player);
			callEvent(new PlayerJoinEvent(player));
		});
		return player::isOnline;
	}

	private void callEvent(final Object event) {
		for (final Listener listener : listeners) {
			// Only public handler methods are found here, whereas Bukkit also finds the listener
			// class's non-public ones.
			for (final Method method : listener.getClass().getMethods()) {
				if (!method.isAnnotationPresent(EventHandler.class) || method.getParameterTypes()[0] != event.getClass()) continue;
				try {
					method.invoke(listener, event);
				} catch (final ReflectiveOperationException ex) {
					ex.printStackTrace();
				}
			}
		}
	}

	@Override
	public String getVersion() {
		return version;
	}

	@Override
	public PluginManager getPluginManager() {
		return this;
	}

	@Override
	public BukkitScheduler getScheduler() {
		return this;
	}

	@Override
	public Collection<? extends Player> getOnlinePlayers() {
		return online;
	}

	@Override
	public void shutdown() {
		// Unlike Bukkit, shutdown only ends the login loop; main disables the plugin after that.
		Logins.print("[server] shutting down");
		Logins.stopped = true;
	}

	@Override
	public void registerEvents(final Listener listener, final Plugin plugin) {
		// The plugin argument is ignored here, whereas Bukkit throws IllegalPluginAccessException
		// when the plugin is not enabled.
		listeners.add(listener);
	}

	@Override
	public Plugin getPlugin(final String name) {
		return plugin.getName().equals(name) ? plugin : null;
	}

	@Override
	public void disablePlugin(final Plugin plugin) {
		// Every listener is dropped here, not only the plugin's, and tasks it already scheduled
		// are not cancelled, as Bukkit does.
		listeners.clear();
		((JavaPlugin) plugin).setEnabled(false);
	}

	@Override
	public BukkitTask runTask(final Plugin plugin, final Runnable task) {
		// Tasks run here even when the version names Folia, whose Bukkit scheduler throws
		// UnsupportedOperationException.
		return schedule(plugin, main, task);
	}

	@Override
	public BukkitTask runTaskAsynchronously(final Plugin plugin, final Runnable task) {
		return schedule(plugin, Logins.ASYNC, task);
	}

	private BukkitTask schedule(final Plugin plugin, final ExecutorService executor, final Runnable task) {
		if (!plugin.isEnabled()) throw new IllegalPluginAccessException("Plugin attempted to register task while disabled");
		Logins.submit(executor, task);
		return new BukkitTask() {
		};
	}
}
