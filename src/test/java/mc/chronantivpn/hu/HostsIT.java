/*
 * Runs the built jar end to end in separate Java processes. One lookup server process serves the
 * whole class, and each test starts one host process that reads login lines on standard input and
 * prints kicks, messages and logs. Each test writes its own data folder from the default config.
 * It then asserts on the output, on the files the host rewrote, and on the webhook bodies the
 * lookup process logged. The SQL test also needs a MySQL-compatible server on the local default
 * port with the antivpn database and user.
 */
package mc.chronantivpn.hu;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import mc.chronantivpn.hu.createconf.CacheConf;
import mc.chronantivpn.hu.database.SQLDatabase;

/**
 * Drives the built jar through the host stand-ins, as the README starts them, with the lookup and
 * webhook stand-in on 127.0.0.1.
 */
class HostsIT {

	private static final Path LOOKUP_LOG = Path.of("target/it/lookup.log");
	private static String classpath;
	private static String port;
	private static Process lookup;

	@BeforeAll
	static void startLookup() throws Exception {
		// The host classes and their dependencies come from files that an earlier build step must
		// have produced.
		classpath = "stubs/target/stubs.jar" + File.pathSeparator + Files.readString(Path.of("stubs/target/classpath.txt")).trim();
		// Binding port zero lets the system pick a free loopback port. The socket is released at
		// once so the lookup process can bind that port.
		try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			port = String.valueOf(socket.getLocalPort());
		}
		Files.createDirectories(LOOKUP_LOG.getParent());
		lookup = new ProcessBuilder("java", "-cp", classpath, "stubs.LookupServer", port, "stubs/lookup.json").redirectErrorStream(true).redirectOutput(LOOKUP_LOG.toFile()).start();
		// Polls every 50 ms until the lookup process prints its ready line, so no test sends a
		// request before it listens.
		while (!Files.readString(LOOKUP_LOG).contains("Lookup stand-in")) {
			Thread.sleep(50);
		}
	}

	@AfterAll
	static void stopLookup() {
		lookup.destroy();
	}

	/**
	 * Writes a fresh data folder whose config.yml is the default one pointed at the lookup
	 * stand-in, with each pair of texts replaced.
	 */
	private static Path config(final String folder, final String... replacements) throws Exception {
		final Path data = Path.of("target/it", folder, "AntiVPN");
		if (Files.exists(data)) {
			try (var files = Files.walk(data)) {
				// Reverse order deletes files before the folders that hold them, so the old folder
				// is fully removed.
				files.sorted(Comparator.reverseOrder()).forEach(file -> file.toFile().delete());
			}
		}
		Files.createDirectories(data);
		// Points the lookup URL and the webhook at the local lookup process on the chosen port.
		String config = Files.readString(Path.of("src/main/resources/config.yml")).replace("https://proxycheck.io", "http://127.0.0.1:" + port).replace("Webhook: none", "Webhook: http://127.0.0.1:" + port + "/webhook");
		// Replacements come in pairs, applied in order, each replacing every occurrence. For
		// example, "Port: 3306" followed by "Port: 1" changes that one setting.
		for (int i = 0; i < replacements.length; i += 2) {
			config = config.replace(replacements[i], replacements[i + 1]);
		}
		Files.writeString(data.resolve("config.yml"), config);
		return data;
	}

	/**
	 * Runs a host stand-in on the folder with the login lines, and gives all it printed.
	 */
	private static String run(final String folder, final String logins, final String... host) throws Exception {
		// host[0] is the host's main class. Any further entries are passed after the jar and the
		// folder, as the Folia test does with a version string.
		final List<String> command = new ArrayList<>(List.of("java", "-cp", classpath, host[0], "target/AntiVPN.jar", "target/it/" + folder));
		command.addAll(List.of(host).subList(1, host.length));
		final Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
		// Closing standard input marks the end of the logins.
		try (OutputStream in = process.getOutputStream()) {
			in.write(logins.getBytes(StandardCharsets.UTF_8));
		}
		final String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		// The host must exit with status zero, and its whole output becomes the failure message.
		assertEquals(0, process.waitFor(), output);
		return output;
	}

	@Test
	void serverStartWritesTheFilesAndDropsWrongListEntries() throws Exception {
		// The exception list gets a name and a number. The test expects the number to be reported
		// and dropped, the player to stay online, and only the name to be written back.
		final Path data = config("start", "Usernames: []", "Usernames: [Friend, 42]");
		final String output = run("start", "Friend 185.220.1.1\n", "stubs.ServerHost");
		assertTrue(output.contains("The element '42' in the section 'Settings.Exception.Usernames' is not an instance"), output);
		assertTrue(output.contains("Friend is online"), output);
		final String config = Files.readString(data.resolve("config.yml"));
		assertTrue(config.contains("Usernames:\n    - Friend\n    PermissionEnabled"), config);
		assertTrue(Files.readString(data.resolve("userdata.yml")).contains("IPGuard"));
	}

	@Test
	void serverLoginBlacklistsAVpnAndKicksItAgain() throws Exception {
		// The database gets port 1, where the test expects no connection, and the blacklist entry
		// is then asserted in userdata.yml.
		final Path data = config("login", "Hostname: ''", "Hostname: 127.0.0.1", "Port: 3306", "Port: 1");
		// Each login line holds a name and an address, then optionally a hostname and a
		// permission. The admin gets notifications, Vpn is kicked from the flagged address, and
		// its next login from another address is refused as blacklisted.
		final String output = run("login", "Admin 45.90.1.2 localhost:25565 chronantivpn.notification\nVpn 185.220.1.1\nVpn 45.90.1.3\n", "stubs.ServerHost");
		assertTrue(output.contains("Admin is online"), output);
		assertTrue(output.contains("[kick] Vpn: [AntiVPN]  VPNs are not allowed on this server!"), output);
		assertTrue(output.contains("[message to Admin] [»] Vpn was kicked (VPN, NL)"), output);
		assertTrue(output.contains("[message to Admin] [»] Vpn tried to join, but is blacklisted."), output);
		assertTrue(output.contains("[INFO] [»] Vpn was kicked (BLACKLIST, HU)"), output);
		assertTrue(Files.readString(data.resolve("userdata.yml")).contains("Reason: '&cVPNs are not allowed on this server!'"));
		// The lookup process logs each webhook body it receives, so this shows the notification
		// was posted.
		assertTrue(Files.readString(LOOKUP_LOG).contains("[webhook] {\"content\":\"**VPN**: Vpn (185.220.1.1, NL) was kicked.\"}"));
	}

	@Test
	void foliaServerRefusesABlockedHostname() throws Exception {
		config("hostname", "Hostname:\n    Mode: NONE\n    List: []", "Hostname:\n    Mode: BLACKLIST\n    List: ['bad.example.com:25565']");
		// A dash gives a login without a hostname, which must be refused with its own message. The
		// extra argument makes the host report itself as Folia.
		final String output = run("hostname", "Host 45.90.1.2 bad.example.com\nOther 45.90.1.2 good.example.com\nEmpty 45.90.1.2 -\n", "stubs.ServerHost", "git-Folia-1 (MC: 1.21)");
		assertTrue(output.contains("[kick] Host: [AntiVPN]  The hostname bad.example.com:25565 is not allowed!"), output);
		assertTrue(output.contains("Other is online"), output);
		assertTrue(output.contains("[kick] Empty: [AntiVPN]  You joined without a hostname!"), output);
	}

	@Test
	void proxyLoginBlacklistsAVpn() throws Exception {
		final Path data = config("proxy");
		final String output = run("proxy", "Vpn 185.220.1.1\nSteve 45.90.1.2\n", "stubs.ProxyHost");
		assertTrue(output.contains("[kick] Vpn: [AntiVPN]  VPNs are not allowed on this server!"), output);
		assertTrue(output.contains("Steve is online"), output);
		assertTrue(Files.readString(data.resolve("userdata.yml")).contains("Reason: '&cVPNs are not allowed on this server!'"));
	}

	@Test
	void sqlStoreAnswersIPGuardAndBlacklist() throws Exception {
		// The store is built here without a host, so the connection settings are written straight
		// to the statics.
		CacheConf.DB_HOSTNAME = "127.0.0.1";
		CacheConf.DB_PORT = "3306";
		CacheConf.DB_DATABASE = CacheConf.DB_USERNAME = CacheConf.DB_PASSWORD = "antivpn";
		CacheConf.A_DATABASE_ERROR_OCCURRED = "database error";
		final SQLDatabase database = new SQLDatabase(new InlinePlatform());
		assertFalse(database.checkDisconnect());
		// After close, preparing the statement fails on the closed connection, so the reason
		// carries the configured error text. InlinePlatform delivers it before the call returns.
		database.close();
		database.getReason("Steve", "uuid-1", "45.90.1.2", reason -> assertEquals("database error", reason.getReason()), false);
		CacheConf.DB_PORT = "1";
		// When connecting fails, the field stays null, so checkDisconnect reports true.
		assertTrue(new SQLDatabase(new InlinePlatform()).checkDisconnect());

		try (Connection connection = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/antivpn", "antivpn", "antivpn"); Statement statement = connection.createStatement()) {
			// Empties both tables, which the first store created, then seeds one guarded account
			// and one blacklisted account.
			statement.executeUpdate("DELETE FROM ipguard");
			statement.executeUpdate("DELETE FROM blacklist");
			statement.executeUpdate("INSERT INTO ipguard VALUES ('Guarded', 'uuid-1', '45.90.1.2')");
			statement.executeUpdate("INSERT INTO blacklist VALUES ('Banned', 'uuid-2', '9.9.9.1', 'Banned by the admin')");
			config("sql", "Hostname: ''", "Hostname: 127.0.0.1", "Password: ''", "Password: antivpn");
			final String output = run("sql", "Guarded 45.90.1.3\nBanned 45.90.1.4\nSteve 45.90.1.2\n", "stubs.ServerHost");
			assertTrue(output.contains("[kick] Guarded: [AntiVPN]  This account is protected and may not join from your address!"), output);
			assertTrue(output.contains("[kick] Banned: [AntiVPN]  Banned by the admin"), output);
			assertTrue(output.contains("Steve is online"), output);
			// The test expects the IPGuard kick of Guarded to leave a blacklist row as well.
			assertTrue(statement.executeQuery("SELECT * FROM blacklist WHERE username = 'Guarded'").next());
		}
	}
}
