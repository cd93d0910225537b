// Shared by the two host stand-ins: their task counting, their output, and the login lines they read
// from standard input, one a line: name address [hostname|-] [permission,permission]
package stubs;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import com.google.common.net.InetAddresses;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.chat.BaseComponent;

final class Logins {

	interface Login {
		/** Fires the host's events for one login, and gives a check of whether the player is still online. */
		BooleanSupplier login(String name, UUID uuid, InetSocketAddress address, String hostname, Set<String> permissions);
	}

	static final ExecutorService ASYNC = Executors.newCachedThreadPool();
	static volatile boolean stopped;
	private static int pending;

	/** Called before anything logs: console lines read [LEVEL] message. */
	static void formatLog() {
		System.setProperty("java.util.logging.SimpleFormatter.format", "[%4$s] %5$s%6$s%n");
	}

	static void submit(final Executor executor, final Runnable task) {
		synchronized (Logins.class) {
			pending++;
		}
		executor.execute(() -> {
			try {
				task.run();
			} catch (final RuntimeException ex) {
				ex.printStackTrace();
			} finally {
				synchronized (Logins.class) {
					if (--pending == 0) Logins.class.notifyAll();
				}
			}
		});
	}

	static synchronized void awaitIdle() throws InterruptedException {
		while (pending > 0) Logins.class.wait();
	}

	static void print(final String text) {
		System.out.println(ChatColor.stripColor(text).replace('\n', ' '));
	}

	/** A player of the host's type, online while it is in online; a kick or disconnect removes it. */
	static <T> T player(final Class<T> type, final String name, final UUID uuid, final InetSocketAddress address, final Set<String> permissions, final Collection<?> online) {
		return type.cast(Proxy.newProxyInstance(Logins.class.getClassLoader(), new Class<?>[] {type}, (self, method, args) -> {
			switch (method.getName()) {
			case "getName": case "toString": return name;
			case "getUniqueId": return uuid;
			case "getAddress": return address;
			case "hasPermission": return permissions.contains(args[0]);
			case "isOnline": case "isConnected": return online.contains(self);
			case "equals": return self == args[0];
			case "hashCode": return System.identityHashCode(self);
			case "sendMessage":
				print("[message to " + name + "] " + text(args[0]));
				return null;
			case "kickPlayer": case "disconnect":
				online.remove(self);
				print("[kick] " + name + ": " + text(args[0]));
				return null;
			// Any other player method throws here, whereas a real player answers it.
			default: throw new UnsupportedOperationException(method.getName());
			}
		}));
	}

	private static String text(final Object message) {
		return message instanceof BaseComponent ? ((BaseComponent) message).toLegacyText() : (String) message;
	}

	static void run(final Login login) throws IOException, InterruptedException {
		final BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		for (String line; !stopped && (line = in.readLine()) != null;) {
			final String[] part = line.trim().split("\\s+");
			if (part.length < 2 || !InetAddresses.isInetAddress(part[1])) {
				print("usage: name address [hostname|-] [permission,permission]");
				continue;
			}
			// With no third field the hostname is fixed at localhost:25565, whereas a real host
			// reports what the client sent.
			final String hostname = part.length < 3 ? "localhost:25565" : part[2].equals("-") ? "" : part[2];
			final Set<String> permissions = part.length < 4 ? Set.of() : Set.of(part[3].split(","));
			final UUID uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + part[0]).getBytes(StandardCharsets.UTF_8));
			// Every player gets port 50000 here, whereas a real host reports the client's own
			// port.
			final BooleanSupplier online = login.login(part[0], uuid, new InetSocketAddress(InetAddresses.forString(part[1]), 50000), hostname, permissions);
			awaitIdle();
			print(part[0] + (online.getAsBoolean() ? " is online" : " is offline"));
		}
	}
}
