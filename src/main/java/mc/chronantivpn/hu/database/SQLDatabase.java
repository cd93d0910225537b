/*
 * Keeps the blacklist and IPGuard tables in a SQL database over one JDBC connection. The
 * constructor opens the connection and creates both tables if they are missing. The public checks
 * hand their work to the host's asynchronous runner and deliver the result through the consumer,
 * so their boolean return only tells whether the task was accepted. addBlacklist writes in the
 * same way and only logs failures. A SQLException in a query comes back as ERROR rather than as an
 * exception.
 */
package mc.chronantivpn.hu.database;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.function.Consumer;

import mc.chronantivpn.hu.createconf.CacheConf;
import mc.chronantivpn.hu.state.Reason;
import mc.chronantivpn.hu.state.Tristate;
import mc.chronantivpn.hu.utils.ConsoleUtils;
import mc.chronantivpn.hu.utils.PlatformUtils;

/**
 * The blacklist and IPGuard store on MySQL or MariaDB, connected at start when DB_HOSTNAME is set.
 */
public class SQLDatabase {

	private final PlatformUtils platformUtils;
	/**
	 * Stays null when no hostname is configured or the connection attempt failed; close does not
	 * reset it.
	 */
	private Connection connection;

	public SQLDatabase(final PlatformUtils platformUtils) {
		this.platformUtils = platformUtils;
		// An empty hostname leaves the SQL store off, and no connection is tried.
		if (CacheConf.DB_HOSTNAME.isEmpty()) {
			return;
		}
		try {
			connection = DriverManager.getConnection("jdbc:mysql://" + CacheConf.DB_HOSTNAME + ":" + CacheConf.DB_PORT + "/" + CacheConf.DB_DATABASE, CacheConf.DB_USERNAME, CacheConf.DB_PASSWORD);
			try (Statement statement = connection.createStatement()) {
				statement.executeUpdate("CREATE TABLE IF NOT EXISTS blacklist (username VARCHAR(64) PRIMARY KEY, uuid VARCHAR(36), address VARCHAR(45), reason TEXT)");
				statement.executeUpdate("CREATE TABLE IF NOT EXISTS ipguard (username VARCHAR(64) PRIMARY KEY, uuid VARCHAR(36), address VARCHAR(45))");
			}
		} catch (final SQLException ex) {
			ConsoleUtils.sendWarn("ChronAntiVPN", "&cThe database connection failed: &5" + ex.getMessage());
			// If creating the tables fails after connecting, this closes the connection but leaves
			// the field set. checkDisconnect then sees it as invalid.
			close();
		}
	}

	public boolean checkDisconnect() {
		try {
			// Waits up to two seconds for the driver's validity check. A null, closed or
			// unreachable connection counts as disconnected.
			return connection == null || !connection.isValid(2);
		} catch (final SQLException ex) {
			return true;
		}
	}

	public boolean checkIPGuard(final String username, final String uuid, final String address, final Consumer<Tristate> consumer, final boolean checkSynchronously) {
		return platformUtils.runTaskAsynchronously(() -> platformUtils.callback(consumer, checkIPGuard(username, uuid, address), checkSynchronously));
	}

	private Tristate checkIPGuard(final String username, final String uuid, final String address) {
		try (PreparedStatement statement = connection.prepareStatement("SELECT address FROM ipguard WHERE username = ? OR uuid = ?")) {
			statement.setString(1, username);
			statement.setString(2, uuid);
			try (ResultSet result = statement.executeQuery()) {
				while (result.next()) {
					// Every row matched by name or UUID must hold the login address. The first row
					// that differs, a NULL address included, refuses. With no rows the login
					// passes.
					if (!address.equals(result.getString(1))) {
						return Tristate.UNSUCCESS;
					}
				}
				return Tristate.SUCCESS;
			}
		} catch (final SQLException ex) {
			return Tristate.ERROR;
		}
	}

	public boolean getReason(final String username, final String uuid, final String address, final Consumer<Reason> consumer, final boolean checkSynchronously) {
		return platformUtils.runTaskAsynchronously(() -> platformUtils.callback(consumer, getReason(username, uuid, address), checkSynchronously));
	}

	private Reason getReason(final String username, final String uuid, final String address) {
		try (PreparedStatement statement = connection.prepareStatement("SELECT reason FROM blacklist WHERE username = ? OR uuid = ? OR address = ?")) {
			statement.setString(1, username);
			statement.setString(2, uuid);
			statement.setString(3, address);
			try (ResultSet result = statement.executeQuery()) {
				// Any one matching row is enough, and its reason is handed on. The query has no
				// ordering, so when several rows match, the database decides which reason appears.
				return result.next() ? new Reason(Tristate.UNSUCCESS, result.getString(1)) : new Reason(Tristate.SUCCESS, null);
			}
		} catch (final SQLException ex) {
			return new Reason(Tristate.ERROR, CacheConf.A_DATABASE_ERROR_OCCURRED);
		}
	}

	public void addBlacklist(final String username, final String uuid, final String address, final String reason) {
		platformUtils.runTaskAsynchronously(() -> {
			// REPLACE overwrites an existing row with the same username, which is the primary key,
			// so a name holds at most one blacklist row.
			try (PreparedStatement statement = connection.prepareStatement("REPLACE INTO blacklist (username, uuid, address, reason) VALUES (?, ?, ?, ?)")) {
				statement.setString(1, username);
				statement.setString(2, uuid);
				statement.setString(3, address);
				statement.setString(4, reason);
				statement.executeUpdate();
			} catch (final SQLException ex) {
				ConsoleUtils.sendWarn("ChronAntiVPN", "&cThe blacklist row of &5" + username + " &cwas not written: &5" + ex.getMessage());
			}
		});
	}

	public void close() {
		try {
			if (connection != null) {
				connection.close();
			}
		} catch (final SQLException ex) {
			ConsoleUtils.sendWarn("ChronAntiVPN", "&cThe database connection did not close: &5" + ex.getMessage());
		}
	}
}
