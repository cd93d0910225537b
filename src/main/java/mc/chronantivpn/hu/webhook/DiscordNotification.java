/*
 * Posts a templated notification to the configured webhook as a JSON body with one content field.
 * The text is built on the caller's thread, and only the HTTP post runs asynchronously. Failures
 * are logged and not retried.
 */
package mc.chronantivpn.hu.webhook;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;

import com.google.gson.JsonObject;

import mc.chronantivpn.hu.createconf.CacheConf;
import mc.chronantivpn.hu.fetcher.JsonFetcher;
import mc.chronantivpn.hu.utils.ConsoleUtils;
import mc.chronantivpn.hu.utils.PlatformUtils;

public class DiscordNotification {

	private final PlatformUtils platformUtils;

	public DiscordNotification(final PlatformUtils platformUtils) {
		this.platformUtils = platformUtils;
	}

	/**
	 * NOTIFICATIONS holds the webhook URL, or "none", then the message.
	 */
	public void sendDiscord(final String mode, final String user, final String address, final String isocode) {
		// The check ignores case, so None or NONE also turns notifications off.
		if (CacheConf.NOTIFICATIONS[0].equalsIgnoreCase("none")) {
			return;
		}
		final JsonObject body = new JsonObject();
		body.addProperty("content", CacheConf.NOTIFICATIONS[1].replace("%mode%", mode).replace("%user%", user).replace("%address%", address).replace("%isocode%", isocode));
		// The body is built before the task runs, so the task only carries the finished text.
		platformUtils.runTaskAsynchronously(() -> post(body.toString()));
	}

	private void post(final String body) {
		try {
			final HttpURLConnection connection = JsonFetcher.openConnection(CacheConf.NOTIFICATIONS[0]);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "application/json");
			connection.setDoOutput(true);
			try (OutputStream out = connection.getOutputStream()) {
				out.write(body.getBytes(StandardCharsets.UTF_8));
			}
			// Reading the response code makes the connection send the request and wait for the
			// answer; the code itself is not checked.
			connection.getResponseCode();
		} catch (final IOException ex) {
			ConsoleUtils.sendWarn("ChronAntiVPN", "&cThe Discord notification failed: &5" + ex);
		}
	}
}
