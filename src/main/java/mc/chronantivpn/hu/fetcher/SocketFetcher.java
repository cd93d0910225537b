/*
 * Probes the configured ports at an address on the host's asynchronous runner and hands the
 * outcome to a consumer.
 */
package mc.chronantivpn.hu.fetcher;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.function.Consumer;

import mc.chronantivpn.hu.createconf.CacheConf;
import mc.chronantivpn.hu.utils.PlatformUtils;

public class SocketFetcher {

	private final PlatformUtils platformUtils;

	public SocketFetcher(final PlatformUtils platformUtils) {
		this.platformUtils = platformUtils;
	}

	/**
	 * Hands on true when any port of SOCKETS answers at the address.
	 */
	public boolean checkSocket(final String address, final Consumer<Boolean> consumer, final boolean checkSynchronously) {
		// anyMatch tries the ports in list order and stops at the first that accepts a connection.
		// An empty list gives false.
		return platformUtils.runTaskAsynchronously(() -> platformUtils.callback(consumer, CacheConf.SOCKETS.stream().anyMatch(port -> isOpen(address, port)), checkSynchronously));
	}

	private boolean isOpen(final String address, final int port) {
		try (Socket socket = new Socket()) {
			// The timeout is in milliseconds. Refused, unreachable and timed-out connections all
			// read as closed.
			socket.connect(new InetSocketAddress(address, port), CacheConf.SET_SOCKET_TIMEOUT);
			return true;
		} catch (final IOException ex) {
			return false;
		}
	}
}
