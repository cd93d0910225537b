package mc.chronantivpn.hu;

import java.util.function.Consumer;

import mc.chronantivpn.hu.utils.PlatformUtils;

/**
 * Runs every task and callback at once, on the calling thread.
 */
class InlinePlatform implements PlatformUtils {

	@Override
	public boolean runTaskAsynchronously(final Runnable task) {
		// The task runs before this returns, so assertions inside consumers run before the test's
		// next line.
		task.run();
		return true;
	}

	@Override
	public <T> void callback(final Consumer<T> consumer, final T value, final boolean checkSynchronously) {
		// checkSynchronously is ignored, and the value is always handed on at once.
		consumer.accept(value);
	}

	@Override
	public void sendError(final Object user, final String message) {
	}
}
