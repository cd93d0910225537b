/*
 * Copies default files out of the plugin jar and fills the static settings in CacheConf from
 * config.yml. load takes two reader functions instead of a configuration object, so the Bukkit and
 * BungeeCord mains can each pass their own YAML API while sharing this list of paths. Because the
 * settings are plain statics, later readers see whatever the latest load wrote.
 */
package mc.chronantivpn.hu.createconf;

import static mc.chronantivpn.hu.createconf.CacheConf.*;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.List;
import java.util.function.BiFunction;
import java.util.function.Function;

/**
 * The one mapping from config.yml into CacheConf, used by both hosts.
 */
@SuppressWarnings("unchecked")
public class LoadConf {

	/**
	 * Writes the file from the plugin jar when the data folder lacks it.
	 */
	public static File saveDefault(final File folder, final String name) {
		final File file = new File(folder, name);
		// An existing file is never overwritten, so user edits survive restarts.
		if (!file.exists()) {
			folder.mkdirs();
			// The leading slash looks the name up at the root of the jar.
			try (InputStream resource = LoadConf.class.getResourceAsStream("/" + name)) {
				Files.copy(resource, file.toPath());
			} catch (final IOException ex) {
				// Made unchecked so it can leave through the callers' constructors and onEnable
				// without a throws clause.
				throw new UncheckedIOException(ex);
			}
		}
		return file;
	}

	/**
	 * value reads the value at a path; list reads the list at a path, keeping only the elements of
	 * the given type.
	 */
	public static void load(final Function<String, Object> value, final BiFunction<String, Class<?>, List<?>> list) {
		// Every message lives under Messages; for example, Header is read from Messages.Header.
		final Function<String, String> message = key -> (String) value.apply("Messages." + key);
		// Each cast requires the YAML type to fit. A quoted "true" parses as a String, and this
		// cast then throws ClassCastException.
		LOCALHOST = (Boolean) value.apply("Settings.Localhost");
		ADDRESS_CHECK_BLOCKED = (Boolean) value.apply("Settings.AddressCheckBlocked");
		// Lists go through the list reader, which drops elements of any other type.
		LOCAL_IP_ADDRESS = (List<String>) list.apply("Settings.LocalAddresses", String.class);
		TEST_IP_ADDRESS = (List<String>) list.apply("Settings.TestAddresses", String.class);
		SWITCH_ADDRESS = (Boolean) value.apply("Settings.SwitchAddress");
		SWITCH_ISOCODE = (Boolean) value.apply("Settings.SwitchIsocode");
		URL = (String) value.apply("Settings.Lookup.Url");
		CODE = (String) value.apply("Settings.Lookup.Key");
		// Timeouts must be whole numbers in the YAML; 5000.5 would load as a Double and fail the
		// Integer cast.
		SET_CONNECT_TIMEOUT = (Integer) value.apply("Settings.Lookup.ConnectTimeout");
		SET_READ_TIMEOUT = (Integer) value.apply("Settings.Lookup.ReadTimeout");
		SET_USE_CACHES = (Boolean) value.apply("Settings.Lookup.UseCaches");
		// Only integer entries survive, so [25565, "x"] becomes [25565].
		SOCKETS = (List<Integer>) list.apply("Settings.Sockets", Integer.class);
		SET_SOCKET_TIMEOUT = (Integer) value.apply("Settings.SocketTimeout");
		ANTIVPN_ENABLED = (Boolean) value.apply("Settings.AntiVPN.Enabled");
		ANTIVPN_WHITELIST = (List<String>) list.apply("Settings.AntiVPN.Whitelist", String.class);
		ANTIPROXY_ENABLED = (Boolean) value.apply("Settings.AntiProxy.Enabled");
		ANTIPROXY_WHITELIST = (List<String>) list.apply("Settings.AntiProxy.Whitelist", String.class);
		ISOCODE_CHECK = (String) value.apply("Settings.Isocode.Mode");
		ISOCODE = (List<String>) list.apply("Settings.Isocode.List", String.class);
		EXCEPTION = (List<String>) list.apply("Settings.Exception.Addresses", String.class);
		USERNAME_EXCEPTION = (List<String>) list.apply("Settings.Exception.Usernames", String.class);
		PERMISSION_EXCEPTION_ENABLED = (Boolean) value.apply("Settings.Exception.PermissionEnabled");
		PERMISSION_EXCEPTION = (String) value.apply("Settings.Exception.Permission");
		ADDRESS_LIMITER_CHECK = (Boolean) value.apply("Settings.AddressLimiter.Enabled");
		// The number of distinct names an address may collect before AddressLimiterChecker refuses
		// new ones.
		MAX_COUNT = (Integer) value.apply("Settings.AddressLimiter.MaxCount");
		// Controls whether automaticUserdataCreate writes anything.
		AUTOMATIC = (Boolean) value.apply("Settings.AutomaticBlacklist");
		// Compared case-sensitively against NONE, WHITELIST and BLACKLIST by HostnameChecker.
		HOSTNAME_MODE = (String) value.apply("Settings.Hostname.Mode");
		HOSTNAME = (List<String>) list.apply("Settings.Hostname.List", String.class);
		JAVA_USERNAME_CHECK = (Boolean) value.apply("Settings.Username.Enabled");
		JAVA_USERNAME_ALLOWED_CHARACTERS = (String) value.apply("Settings.Username.AllowedCharacters");
		JAVA_USERNAME_ALLOWED_MINIMUM = (Integer) value.apply("Settings.Username.Minimum");
		JAVA_USERNAME_ALLOWED_MAXIMUM = (Integer) value.apply("Settings.Username.Maximum");
		CUSTOM_KICK_RULES = (List<String>) list.apply("Settings.CustomKick", String.class);
		SERVER_SHUTDOWN = (Boolean) value.apply("Settings.ServerShutdown");
		// String.valueOf accepts any YAML type, so a numeric port 3306 becomes "3306" and a
		// missing key becomes "null".
		DB_HOSTNAME = String.valueOf(value.apply("Database.Hostname"));
		DB_PORT = String.valueOf(value.apply("Database.Port"));
		DB_DATABASE = String.valueOf(value.apply("Database.Database"));
		DB_USERNAME = String.valueOf(value.apply("Database.Username"));
		DB_PASSWORD = String.valueOf(value.apply("Database.Password"));
		// Index 0 holds the webhook and index 1 the message.
		NOTIFICATIONS = new String[] {(String) value.apply("Discord.Webhook"), (String) value.apply("Discord.Message")};
		// Messages stay raw here; their & colour codes are translated when they are sent.
		HEADER = message.apply("Header");
		FOOTER = message.apply("Footer");
		UNKNOWN = message.apply("Unknown");
		INCORRECT_USERNAME = message.apply("IncorrectUsername");
		FAILED_TO_RETRIEVE_UUID = message.apply("FailedToRetrieveUuid");
		NULL_ADDRESS_DETECTED = message.apply("NullAddressDetected");
		ADDRESS_FORMAT_IS_INCORRECT = message.apply("AddressFormatIsIncorrect");
		// Field names and keys differ in places, for example IP_ADDRESS_IS_BLACKLISTED reads
		// AddressIsBlocked; config.yml must use the key shown.
		IP_ADDRESS_IS_BLACKLISTED = message.apply("AddressIsBlocked");
		THE_USER_IS_UNDER_PROTECTION = message.apply("UserIsUnderProtection");
		CONNECTION_UNSUCCESSFUL = message.apply("ConnectionUnsuccessful");
		EXCESSIVE_CONNECTIONS_DETECTED_FROM_THIS_ADDRESS = message.apply("ExcessiveConnections");
		FAILED_TO_DECEIVE_THE_ADDRESS = message.apply("AddressChanged");
		FAILED_TO_DECEIVE_THE_ISOCODE = message.apply("IsocodeChanged");
		BLOCKED_ON_THE_SERVER_VPN = message.apply("BlockedVPN");
		BLOCKED_ON_THE_SERVER_PROXY = message.apply("BlockedProxy");
		BLOCKED_ON_THE_SERVER_ISOCODE = message.apply("BlockedIsocode");
		IP_ADDRESS_SOCKET_IS_BLOCKED = message.apply("BlockedSocket");
		ANTI_VPN_NOTIFICATION = message.apply("AntiVPNNotification");
		ADDRESS_LIMITER_NOTIFICATION = message.apply("AddressLimiterNotification");
		HOSTNAME_CANNOT_BE_NULL = message.apply("HostnameCannotBeEmpty");
		HOSTNAME_IS_BLOCKED = message.apply("HostnameIsBlocked");
		A_DATABASE_ERROR_OCCURRED = message.apply("DatabaseError");
		// This is the kick message text; the rules themselves come from Settings.CustomKick above.
		CUSTOM_KICK = message.apply("CustomKick");
	}
}
