/*
 * Runs the join checks for a player on a BungeeCord proxy and disconnects, and sometimes
 * blacklists, those who fail. handleCheckAntiVPN validates the name, then each stage passes its
 * result to the next through a callback: UUID lookup, address resolution, IP-guard check, JSON
 * lookup for the address, stored-reason check, local exception and change checks, a socket check,
 * and finally the custom kick checks. The IP-guard and reason lookups go either to the userdata
 * store or to the SQL database, chosen by sqlDatabase.checkDisconnect(). Every failure ends in
 * handleKick, or in handleBlacklist, which records userdata before kicking.
 */
package cord.chronantivpn.hu.kick;

import com.google.gson.JsonObject;

import cord.chronantivpn.hu.Main;
import cord.chronantivpn.hu.createconf.CreateUserdata;
import cord.chronantivpn.hu.fetcher.CordUuidFetcher;
import cord.chronantivpn.hu.utils.RandomUtils;
import cord.chronantivpn.hu.utils.ShutdownUtils;

import geyser.chronantivpn.hu.NameValidation;

import mc.chronantivpn.hu.checker.AddressLimiterChecker;
import mc.chronantivpn.hu.checker.IPChecker;
import mc.chronantivpn.hu.checker.VPNChecker;
import mc.chronantivpn.hu.createconf.CacheConf;
import mc.chronantivpn.hu.database.SQLDatabase;
import mc.chronantivpn.hu.fetcher.JsonFetcher;
import mc.chronantivpn.hu.fetcher.SocketFetcher;
import mc.chronantivpn.hu.fetcher.UuidFetcher;
import mc.chronantivpn.hu.state.Reason;
import mc.chronantivpn.hu.state.Tristate;
import mc.chronantivpn.hu.utils.ConsoleUtils;
import mc.chronantivpn.hu.webhook.DiscordNotification;

import net.md_5.bungee.api.connection.ProxiedPlayer;

public class KickMethods {

	/* Classes */
	private final CreateUserdata createUserdata;
	private final AddressLimiterChecker addressLimiterChecker;
	private final IPChecker ipChecker;
	private final VPNChecker vpnChecker;
	private final JsonFetcher jsonFetcher;
	private final SocketFetcher socketFetcher;
	private final UuidFetcher uuidFetcher;
	private final RandomUtils randomUtils;
	private final DiscordNotification discordNotification;
	private final CustomKickMethods customKickMethods;
	private final SQLDatabase sqlDatabase;

	/**
	 * Each collaborator is assigned inside the null check, and the || chain stops at the first
	 * null getter. The plugin is then shut down and a NullPointerException is thrown. Java accepts
	 * the final fields left unassigned because that path always throws.
	 */
	public KickMethods(Main main) {
		if (main == null || (this.createUserdata = main.getCreateUserdata()) == null
				|| (this.addressLimiterChecker = main.getAddressLimiterChecker()) == null
				|| (this.ipChecker = main.getIPChecker()) == null
				|| (this.vpnChecker = main.getVPNChecker()) == null
				|| (this.jsonFetcher = main.getJsonFetcher()) == null
				|| (this.socketFetcher = main.getSocketFetcher()) == null
				|| (this.uuidFetcher = main.getUuidFetcher()) == null
				|| (this.randomUtils = main.getRandomUtils()) == null
				|| (this.discordNotification = main.getDiscordNotification()) == null
				|| (this.customKickMethods = main.getCustomKickMethods()) == null
				|| (this.sqlDatabase = main.getSQLDatabase()) == null) {
			ShutdownUtils.shutdown();
			throw new NullPointerException("KickMethods class failed to load!");
		}
	}

	/* Main Anti-VPN method */
	public void handleCheckAntiVPN(ProxiedPlayer user) {
		String username = NameValidation.getUsername(user.getName(), true);
		// A name that fails validation is rejected before any network lookup starts.
		if (!this.uuidFetcher.isValidName(user, username, false)) {
			this.randomUtils.disconnect(user, CacheConf.INCORRECT_USERNAME);
			return;
		}
		// A false return means the UUID fetch did not start and the callback will never run, so
		// the player is disconnected here instead.
		if (!CordUuidFetcher.getOnlineUuid(user, (String uuid) -> this.handleUuidTasks(user, username, uuid))) {
			this.randomUtils.disconnect(user, "Failed to initiate UUID fetch!");
		}
	}

	/* Main chained methods */
	private void handleUuidTasks(ProxiedPlayer user, String username, String uuid) {
		// An unresolved UUID stops the chain before any address work.
		if (this.uuidFetcher.isUnresolved(uuid)) {
			this.randomUtils.disconnect(user, CacheConf.FAILED_TO_RETRIEVE_UUID);
			return;
		}
		if (!this.ipChecker.getHostAddress(user.getAddress(), 
				(String address) -> this.handleAddressTasks(user, username, uuid, address), true)) {
			// If resolution cannot start there is no address to report, so the kick uses UNKNOWN
			// for both address and country.
			this.handleKick(user, username, uuid, CacheConf.UNKNOWN, CacheConf.UNKNOWN, 
					CacheConf.NULL_ADDRESS_DETECTED, "ADDRESS UNRESOLVED", true);
		}
	}

	private void handleIPGuardTasks(ProxiedPlayer user, String username, String uuid, String address, Tristate success) {
		// The IP-guard outcome is carried unchanged into handleJsonTasks and is acted on only
		// after the JSON for the address arrives.
		String url = this.jsonFetcher.getWebsiteUrl(address);
		if (!this.jsonFetcher.getJson(address, 1, url, 
				(JsonObject json) -> this.handleJsonTasks(user, username, uuid, address, json, success), true)) {
			this.randomUtils.disconnect(user, "Failed to initiate Json fetch!");
		}
	}

	private void handleAddressTasks(ProxiedPlayer user, String username, String uuid, String address) {
		// When checkDisconnect() is true the userdata store is asked, otherwise the SQL database;
		// both report back to the same handleIPGuardTasks callback.
		if (!(this.sqlDatabase.checkDisconnect() ? this.createUserdata.checkIPGuard(username, uuid, address,
				(Tristate success) -> this.handleIPGuardTasks(user, username, uuid, address, success)) : this.sqlDatabase.checkIPGuard(username, uuid, address,
						(Tristate success) -> this.handleIPGuardTasks(user, username, uuid, address, success), true))) {
			this.randomUtils.disconnect(user, "Called the 'checkIPGuard()' method incorrectly!");
		}
	}

	private void handleJsonTasks(ProxiedPlayer user, String username, String uuid, String address, JsonObject json, Tristate success) {
		String isocode = this.vpnChecker.getIsoCode(json, address);
		// Index 0 flags a badly formatted address and index 1 a blacklisted one. Format is tested
		// first, so a malformed address is kicked as UNKNOWN rather than reported by value.
		boolean[] unresolved = this.ipChecker.isUnresolved(user, address, !CacheConf.LOCALHOST, false);
		if (unresolved[0]) {
			this.handleKick(user, username, uuid, CacheConf.UNKNOWN, CacheConf.UNKNOWN, 
					CacheConf.ADDRESS_FORMAT_IS_INCORRECT, "FORMATTED", true);
			return;
		}
		if (unresolved[1]) {
			this.handleKick(user, username, uuid, address, isocode, 
					CacheConf.IP_ADDRESS_IS_BLACKLISTED, "BLACKLIST", true);
			return;
		}
		// In localhost mode the IP-guard result is ignored. Otherwise UNSUCCESS blacklists, which
		// stores userdata, while ERROR only kicks and records nothing.
		if (!CacheConf.LOCALHOST) {
			if (success == Tristate.UNSUCCESS) {
				this.handleBlacklist(user, username, uuid, address, isocode, 
						CacheConf.THE_USER_IS_UNDER_PROTECTION, "IPGUARD", true);
				return;
			} else if (success == Tristate.ERROR) {
				this.handleKick(user, username, uuid, address, isocode, 
						CacheConf.THE_USER_IS_UNDER_PROTECTION, "IPGUARD", true);
				return;
			}
		}
		// The stored-reason lookup uses the same store choice as the IP-guard check, and the JSON
		// is forwarded for the later VPN checks.
		if (!(this.sqlDatabase.checkDisconnect() ? this.createUserdata.getReason(username, uuid, address, 
				(Reason reason) -> this.handleUserdataTasks(user, username, uuid, address, isocode, reason, json)) : this.sqlDatabase.getReason(username, uuid, 
						address, (Reason reason) -> this.handleUserdataTasks(user, username, uuid, address, isocode, reason, json), true))) {
			this.randomUtils.disconnect(user, "Failed to initiate Reason fetch!");
		}
	}

	private void handleUserdataTasks(ProxiedPlayer user, String username, String uuid, String address, String isocode, Reason reason, JsonObject json) {
		Tristate state = reason.getState();
		// Both failing states broadcast CONNECTION_UNSUCCESSFUL first. UNSUCCESS then blacklists
		// with the stored reason, while ERROR only kicks.
		if (state == Tristate.UNSUCCESS) {
			this.randomUtils.broadcast(user, CacheConf.CONNECTION_UNSUCCESSFUL.replace("%name%", username));
			this.handleBlacklist(user, username, uuid, address, isocode, reason.getReason(), "BLACKLIST", true);
			return;
		} else if (state == Tristate.ERROR) {
			this.randomUtils.broadcast(user, CacheConf.CONNECTION_UNSUCCESSFUL.replace("%name%", username));
			this.handleKick(user, username, uuid, address, isocode, reason.getReason(), "BLACKLIST", true);
			return;
		}
		// Localhost mode ends the chain here, so none of the checks below, the socket check or the
		// custom kick checks run.
		if (CacheConf.LOCALHOST) {
			return;
		}
		String checkPermission = CacheConf.PERMISSION_EXCEPTION;
		// The permission, address and username exceptions each admit the player and end the chain,
		// which also skips the socket and custom kick checks.
		if (CacheConf.PERMISSION_EXCEPTION_ENABLED && this.randomUtils.hasPermission(user, checkPermission)) {
			ConsoleUtils.sendInfo("&8[&3»&8] &fYour &b" + username + " &7&o(" + address + ") &fis treated as an exception: &a" + checkPermission);
			return;
		}
		if (this.vpnChecker.checkAddressesException(address)) {
			ConsoleUtils.sendInfo("&8[&3»&8] &fYour address &b" + address + " &fis treated as an exception!");
			return;
		}
		if (this.vpnChecker.checkUsernamesException(username)) {
			ConsoleUtils.sendInfo("&8[&3»&8] &fYour username &b" + username + " &fis treated as an exception!");
			return;
		}
		if (this.addressLimiterChecker.checkAddressCount(address, username)) {
			// Passing false makes sendNotification use the address limiter template instead of the
			// anti-VPN one.
			this.handleKick(user, username, uuid, address, isocode, 
					CacheConf.EXCESSIVE_CONNECTIONS_DETECTED_FROM_THIS_ADDRESS, "LIMITER", false);
			return;
		}
		if (this.ipChecker.checkCHANGE(address, username, uuid)) {
			this.handleKick(user, username, uuid, address, isocode, 
					CacheConf.FAILED_TO_DECEIVE_THE_ADDRESS, "ADDRESS CHANGE", true);
			return;
		}
		// The change, VPN, proxy and country checks run only when checkStatus accepts the JSON;
		// otherwise the chain goes straight to the socket check.
		if (this.jsonFetcher.checkStatus(json)) {
			if (this.vpnChecker.checkCHANGE(isocode, username, uuid)) {
				this.handleKick(user, username, uuid, address, isocode, 
						CacheConf.FAILED_TO_DECEIVE_THE_ISOCODE, "COUNTRY CHANGE", true);
				return;
			}
			if (CacheConf.ANTIVPN_ENABLED && this.vpnChecker.checkUseVPN(json, address)) {
				this.handleBlacklist(user, username, uuid, address, isocode, 
						CacheConf.BLOCKED_ON_THE_SERVER_VPN, "VPN", true);
				return;
			} else if (CacheConf.ANTIPROXY_ENABLED && this.vpnChecker.checkUsePROXY(json, address)) {
				this.handleBlacklist(user, username, uuid, address, isocode, 
						CacheConf.BLOCKED_ON_THE_SERVER_PROXY, "PROXY", true);
				return;
			}
			if (this.vpnChecker.checkCOUNTRY(isocode)) {
				this.handleBlacklist(user, username, uuid, address, isocode, 
						CacheConf.BLOCKED_ON_THE_SERVER_ISOCODE, "COUNTRY", true);
				return;
			}
		}
		// A false return means the socket check never started, so its callback won't run and the
		// player is disconnected here.
		if (!this.socketFetcher.checkSocket(address, checkSocket -> 
			this.handleSocketTasks(user, username, uuid, address, isocode, checkSocket), true)) {
			this.randomUtils.disconnect(user, "Failed to initiate Socket fetch!");
		}
	}

	private void handleSocketTasks(ProxiedPlayer user, String username, String uuid, String address, String isocode, boolean checkSocket) {
		// A blocked socket blacklists the player. Otherwise the player passes on to the custom
		// kick checks, the last stage.
		if (checkSocket) {
			this.handleBlacklist(user, username, uuid, address, isocode, 
					CacheConf.IP_ADDRESS_SOCKET_IS_BLOCKED, "SOCKET", true);
		} else {
			this.customKickMethods.handleCheckCustomKick(user, username, uuid, address, isocode);
		}
	}

	/* Methods */
	private void handleKick(ProxiedPlayer user, String username, String uuid, String address, String iso, String reason, String mode, Boolean checkNotification) {
		// Discord and broadcast notifications are sent only when disconnect returns true.
		if (this.randomUtils.disconnect(user, reason)) {
			this.discordNotification.sendDiscord(mode, username, address, iso);
			this.sendNotification(user, username, iso, address, mode, checkNotification);
		}
	}

	private void handleBlacklist(ProxiedPlayer user, String username, String uuid, String address, String iso, String reason, String mode, Boolean checkNotification) {
		// Userdata is written with the kick reason before the disconnect, so later joins see the
		// blacklist entry. The last argument is false in localhost mode.
		this.createUserdata.automaticUserdataCreate(this.createUserdata.getUserdata(), username, uuid, address, reason, !CacheConf.LOCALHOST);
		this.handleKick(user, username, uuid, address, iso, reason, mode, checkNotification);
	}

	private void sendNotification(ProxiedPlayer user, String username, String iso, String address, String mode, Boolean checkNotification) {
		// true selects ANTI_VPN_NOTIFICATION, filling %user%, %isocode% and %mode%. false selects
		// ADDRESS_LIMITER_NOTIFICATION, filling %address% and %list% from the limiter's
		// getName(address).
		String notification = checkNotification ? CacheConf.ANTI_VPN_NOTIFICATION.replace("%user%", username)
				.replace("%isocode%", iso).replace("%mode%", mode) : CacheConf.ADDRESS_LIMITER_NOTIFICATION
						.replace("%address%", address).replace("%list%", this.addressLimiterChecker.getName(address));
		// The same text goes to online players through broadcast and to the console.
		this.randomUtils.broadcast(user, notification);
		ConsoleUtils.sendInfo(notification);
	}
}
