package mc.chronantivpn.hu.utils;

import java.util.function.Consumer;

/**
 * The host's threading and messaging, implemented by each host's RandomUtils.
 */
public interface PlatformUtils {

	/**
	 * Returns false only when the host refuses the task.
	 */
	boolean runTaskAsynchronously(Runnable task);

	/**
	 * With checkSynchronously the server hands the value on from its main thread; otherwise it is
	 * handed on at once.
	 */
	<T> void callback(Consumer<T> consumer, T value, boolean checkSynchronously);

	/**
	 * user is whatever the host passed in, and UuidFetcher hands it on unchanged.
	 */
	void sendError(Object user, String message);
}
