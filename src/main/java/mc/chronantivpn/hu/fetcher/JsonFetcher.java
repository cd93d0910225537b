/*
 * Fetches JSON lookups over HTTP on the host's asynchronous runner, retrying up to a given number
 * of times, and hands the parsed object to a consumer. openConnection applies the configured
 * timeouts and cache setting, and the webhook sender reuses it. checkStatus tells whether an
 * answer reports success.
 */
package mc.chronantivpn.hu.fetcher;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.Consumer;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import mc.chronantivpn.hu.createconf.CacheConf;
import mc.chronantivpn.hu.utils.ConsoleUtils;
import mc.chronantivpn.hu.utils.PlatformUtils;

public class JsonFetcher {

	private final PlatformUtils platformUtils;

	public JsonFetcher(final PlatformUtils platformUtils) {
		this.platformUtils = platformUtils;
	}

	public String getWebsiteUrl(final String address) {
		// Fills every occurrence of both placeholders in the configured URL template.
		return CacheConf.URL.replace("%address%", address).replace("%code%", CacheConf.CODE);
	}

	/**
	 * Hands on the parsed answer, or null once every one of the tries has failed.
	 */
	public boolean getJson(final String address, final int tries, final String url, final Consumer<JsonObject> consumer, final boolean checkSynchronously) {
		return platformUtils.runTaskAsynchronously(() -> platformUtils.callback(consumer, fetch(address, tries, url), checkSynchronously));
	}

	private JsonObject fetch(final String address, final int tries, final String url) {
		// Each failed try is logged and the next one starts at once. With tries at zero or below,
		// no request is made and null is returned.
		for (int i = 0; i < tries; i++) {
			try {
				final HttpURLConnection connection = openConnection(url);
				try (Reader reader = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
					// An HTTP error status makes getInputStream throw, and valid JSON that is not
					// an object throws here. Both count as a failed try.
					return JsonParser.parseReader(reader).getAsJsonObject();
				}
			} catch (final IOException | RuntimeException ex) {
				ConsoleUtils.sendWarn("ChronAntiVPN", "&cThe lookup of &5" + address + " &cfailed: &5" + ex);
			}
		}
		return null;
	}

	public static HttpURLConnection openConnection(final String url) throws IOException {
		final HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(CacheConf.SET_CONNECT_TIMEOUT);
		connection.setReadTimeout(CacheConf.SET_READ_TIMEOUT);
		connection.setUseCaches(CacheConf.SET_USE_CACHES);
		return connection;
	}

	public boolean checkStatus(final JsonObject json) {
		// Null-safe, so a failed fetch reads as not ok. The status must be exactly the lower-case
		// text.
		return json != null && json.has("status") && json.get("status").getAsString().equals("ok");
	}
}
