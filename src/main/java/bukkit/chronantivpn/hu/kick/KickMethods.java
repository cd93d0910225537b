/*
 * Screens each joining player through a chain of callbacks: every stage hands its result to the
 * next through a lambda, so the order is fixed, and a stage that kicks returns without starting
 * the next one. IP-guard and stored-reason queries go to the file-based userdata when
 * sqlDatabase.checkDisconnect() is true, and to the SQL database otherwise. Plain kicks only
 * disconnect and notify. Blacklisting kicks first write an automatic userdata entry with the
 * reason. A false return from any fetch starter means that stage never began, and the player is
 * disconnected with a generic message.
 */
package bukkit.chronantivpn.hu.kick;

import bukkit.chronantivpn.hu.Main;
import bukkit.chronantivpn.hu.createconf.CreateUserdata;
import bukkit.chronantivpn.hu.fetcher.BukkitUuidFetcher;
import bukkit.chronantivpn.hu.utils.RandomUtils;
import bukkit.chronantivpn.hu.utils.ShutdownUtils;

import com.google.gson.JsonObject;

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

import org.bukkit.entity.Player;

// Login event --> (CHECK ANTI VPN) --> handleUuidTasks --> handleAddressTasks (checkIPGuard) --> handleJsonTasks --> handleUserdataTasks {checkException --> checkAddressCount --> checkChange --> handleSocketTasks {handleCheckCustomKick}}

public class KickMethods {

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

    public KickMethods(Main main) {
        // Each collaborator is assigned inside the condition so that every final field is set in
        // one pass. The first null short-circuits the rest, shuts the plugin down and throws, so a
        // constructed instance never holds a null field.
        if (main == null || (this.createUserdata = main.getCreateUserdata()) == null || (this.addressLimiterChecker = main.getAddressLimiterChecker()) == null || (this.ipChecker = main.getIPChecker()) == null || (this.vpnChecker = main.getVPNChecker()) == null || (this.jsonFetcher = main.getJsonFetcher()) == null || (this.socketFetcher = main.getSocketFetcher()) == null || (this.uuidFetcher = main.getUuidFetcher()) == null || (this.randomUtils = main.getRandomUtils()) == null || (this.discordNotification = main.getDiscordNotification()) == null || (this.customKickMethods = main.getCustomKickMethods()) == null || (this.sqlDatabase = main.getSQLDatabase()) == null) {
            ShutdownUtils.shutdown();
            throw new NullPointerException("KickMethods class failed to load!");
        }
    }

    public void handleCheckAntiVPN(final Player user, String username) {
        // The username is normalised before validation, so the validity check, the UUID lookup and
        // every later message all see the normalised name.
        username = NameValidation.getUsername(username, true);

        if (!uuidFetcher.isValidName(user, username, false)) {
            randomUtils.disconnect(user, CacheConf.INCORRECT_USERNAME);
            return;
        }

        // The lambda cannot capture username because it was reassigned, so an effectively final
        // copy is needed.
        final String finalUsername = username;
        if (!BukkitUuidFetcher.getOnlineUuid(user, uuid -> handleUuidTasks(user, finalUsername, uuid), true)) {
            randomUtils.disconnect(user, "Failed to initiate UUID fetch!");
        }
    }

    private void handleUuidTasks(final Player user, final String username, final String uuid) {
        // An unresolved UUID stops the chain before any address work is done.
        if (uuidFetcher.isUnresolved(uuid)) {
            randomUtils.disconnect(user, CacheConf.FAILED_TO_RETRIEVE_UUID);
            return;
        }
        if (!ipChecker.getHostAddress(user.getAddress(), address -> handleAddressTasks(user, username, uuid, address), true)) {
            // Without a resolved address there is nothing to record, so this only kicks and
            // reports UNKNOWN for both the address and the ISO code.
            handleKick(user, username, uuid, CacheConf.UNKNOWN, CacheConf.UNKNOWN, CacheConf.NULL_ADDRESS_DETECTED, "ADDRESS UNRESOLVED", true);
        }
    }

    private void handleIPGuardTasks(final Player user, final String username, final String uuid, final String address, final Tristate success) {
        // The lookup URL is built from the address, and the IP-guard result is passed along
        // unchanged so handleJsonTasks can act on it after the JSON arrives.
        final String url = jsonFetcher.getWebsiteUrl(address);

        if (!jsonFetcher.getJson(address, 1, url, json -> handleJsonTasks(user, username, uuid, address, json, success), true)) {
            randomUtils.disconnect(user, "Failed to initiate Json fetch!");
        }
    }

    private void handleAddressTasks(final Player user, final String username, final String uuid, final String address) {
        // The store is chosen per call: userdata when checkDisconnect() is true, SQL otherwise.
        // Both continue in handleIPGuardTasks.
        if (sqlDatabase.checkDisconnect() ? !createUserdata.checkIPGuard(username, uuid, address, success -> handleIPGuardTasks(user, username, uuid, address, success), true) : !sqlDatabase.checkIPGuard(username, uuid, address, success -> handleIPGuardTasks(user, username, uuid, address, success), true)) {
            randomUtils.disconnect(user, "Called the 'checkIPGuard()' method incorrectly!");
        }
    }

    private void handleJsonTasks(final Player user, final String username, final String uuid, final String address, final JsonObject json, final Tristate success) {
        final String isocode = vpnChecker.getIsoCode(json, address);
        // Index 0 marks a malformed address and index 1 a blacklisted one. The format check runs
        // first and reports UNKNOWN, because the address itself is not trustworthy to report.
        final boolean[] unresolved = ipChecker.isUnresolved(user, address, !CacheConf.LOCALHOST, false);

        if (unresolved[0]) {
            handleKick(user, username, uuid, CacheConf.UNKNOWN, CacheConf.UNKNOWN, CacheConf.ADDRESS_FORMAT_IS_INCORRECT, "FORMATTED", true);
            return;
        }

        if (unresolved[1]) {
            handleKick(user, username, uuid, address, isocode, CacheConf.IP_ADDRESS_IS_BLACKLISTED, "BLACKLIST", true);
            return;
        }

        // In localhost mode the IP-guard result is ignored. Otherwise UNSUCCESS blacklists the
        // player, while ERROR only kicks without writing userdata.
        if (!CacheConf.LOCALHOST) {
            if (success == Tristate.UNSUCCESS) {
                handleBlacklist(user, username, uuid, address, isocode, CacheConf.THE_USER_IS_UNDER_PROTECTION, "IPGUARD", true);
                return;
            } else if (success == Tristate.ERROR) {
                handleKick(user, username, uuid, address, isocode, CacheConf.THE_USER_IS_UNDER_PROTECTION, "IPGUARD", true);
                return;
            }
        }

        // The same store choice as for the IP guard; the JSON is carried forward for the later
        // VPN, proxy and country checks.
        if (sqlDatabase.checkDisconnect() ? !createUserdata.getReason(username, uuid, address, reason -> handleUserdataTasks(user, username, uuid, address, isocode, reason, json), true) : !sqlDatabase.getReason(username, uuid, address, reason -> handleUserdataTasks(user, username, uuid, address, isocode, reason, json), true)) {
            randomUtils.disconnect(user, "Failed to initiate Reason fetch!");
        }
    }

    private void handleUserdataTasks(final Player user, final String username, final String uuid, final String address, final String isocode, final Reason reason, final JsonObject json) {
        final Tristate state = reason.getState();
        // A stored UNSUCCESS reason broadcasts the failed connection and re-blacklists. ERROR
        // broadcasts and only kicks. Any other state falls through to the live checks.
        if (state == Tristate.UNSUCCESS) {
            randomUtils.broadcast(user, CacheConf.CONNECTION_UNSUCCESSFUL.replace("%name%", username), false);
            handleBlacklist(user, username, uuid, address, isocode, reason.getReason(), "BLACKLIST", true);
            return;
        } else if (state == Tristate.ERROR) {
            randomUtils.broadcast(user, CacheConf.CONNECTION_UNSUCCESSFUL.replace("%name%", username), false);
            handleKick(user, username, uuid, address, isocode, reason.getReason(), "BLACKLIST", true);
            return;
        }
        // In localhost mode the player is admitted here, skipping the exception, limiter, change,
        // JSON and socket checks.
        if (CacheConf.LOCALHOST) return;

        // Each exception (permission, address list, username list) logs and returns, so an
        // excepted player skips every remaining check, including the socket check.
        if (randomUtils.hasPermission(user, "chronantivpn.exception")) {
            ConsoleUtils.sendInfo("&8[&3»&8] &fYour &b" + username + " &7&o(" + address + ") &fis treated as an exception: &achronantivpn.exception");
            return;
        } else if (vpnChecker.checkAddressesException(address)) {
            ConsoleUtils.sendInfo("&8[&3»&8] &fYour address &b" + address + " &fis treated as an exception!");
            return;
        } else if (vpnChecker.checkUsernamesException(username)) {
            ConsoleUtils.sendInfo("&8[&3»&8] &fYour username &b" + username + " &fis treated as an exception!");
            return;
        }

        // The limiter kick passes false, so sendNotification uses the address-limiter template,
        // and no userdata entry is written.
        if (addressLimiterChecker.checkAddressCount(address, username)) {
            handleKick(user, username, uuid, address, isocode, CacheConf.EXCESSIVE_CONNECTIONS_DETECTED_FROM_THIS_ADDRESS, "LIMITER", false);
            return;
        }

        // An address change is treated as deception but only kicks, without blacklisting.
        if (ipChecker.checkCHANGE(address, username,uuid)) {
            handleKick(user, username, uuid, address, isocode, CacheConf.FAILED_TO_DECEIVE_THE_ADDRESS, "ADDRESS CHANGE", true);
            return;
        }

        // All JSON-based checks run only when checkStatus accepts the response. If it does not,
        // they are skipped and the socket check still runs. Country change is checked before the
        // VPN, proxy and country blocks.
        if (jsonFetcher.checkStatus(json)) {
            if (vpnChecker.checkCHANGE(isocode,username,uuid)) {
                handleKick(user, username, uuid, address, isocode, CacheConf.FAILED_TO_DECEIVE_THE_ISOCODE, "COUNTRY CHANGE", true);
                return;
            }
            if (CacheConf.ANTIVPN_ENABLED && vpnChecker.checkUseVPN(json, address)) {
                handleBlacklist(user, username, uuid, address, isocode, CacheConf.BLOCKED_ON_THE_SERVER_VPN, "VPN", true);
                return;
            }
            if (CacheConf.ANTIPROXY_ENABLED && vpnChecker.checkUsePROXY(json, address)) {
                handleBlacklist(user, username, uuid, address, isocode, CacheConf.BLOCKED_ON_THE_SERVER_PROXY, "PROXY", true);
                return;
            }
            if (vpnChecker.checkCOUNTRY(isocode)) {
                handleBlacklist(user, username, uuid, address, isocode, CacheConf.BLOCKED_ON_THE_SERVER_ISOCODE, "COUNTRY", true);
                return;
            }
        }

        // The socket probe is the last built-in check, and its boolean decides between
        // blacklisting and custom kicks.
        if (!socketFetcher.checkSocket(address, checkSocket -> handleSocketTasks(user, username, uuid, address, isocode, checkSocket), true)) {
            randomUtils.disconnect(user, "Failed to initiate Socket fetch!");
        }
    }

    private void handleSocketTasks(final Player user, final String username, final String uuid, final String address, final String isocode, final boolean checkSocket) {
        // True blacklists with mode SOCKET. False hands the player to the custom kick rules, the
        // end of this chain.
        if (checkSocket) {
            handleBlacklist(user, username, uuid, address, isocode, CacheConf.IP_ADDRESS_SOCKET_IS_BLOCKED, "SOCKET", true);
        } else customKickMethods.handleCheckCustomKick(user, username, uuid, address, isocode);
    }

    private void handleKick(final Player user, final String username, final String uuid, final String address, String iso, String reason, String mode, Boolean checkNotification) {
        // Discord and staff notifications are sent only when the disconnect reports success, so a
        // failed disconnect produces no alerts.
        if (randomUtils.disconnect(user, reason)) {
            discordNotification.sendDiscord(mode, username, address, iso);
            sendNotification(user, username, iso, address, mode, checkNotification);
        }
    }

    private void handleBlacklist(final Player user, final String username, final String uuid, final String address, String iso, String reason, String mode, Boolean checkNotification) {
        // The userdata entry is written before the kick is attempted, so it is recorded even if
        // the disconnect fails. The last argument is !LOCALHOST.
        createUserdata.automaticUserdataCreate(createUserdata.getUserdata(), username, uuid, address, reason, !CacheConf.LOCALHOST);
        handleKick(user,username,uuid,address,iso,reason,mode,checkNotification);
    }

    private void sendNotification(final Player user, final String username, final String iso, final String address, String mode, Boolean checkNotification) {
        // True fills the anti-VPN template with user, ISO code and mode; mode "VPN", for example,
        // replaces %mode% with "VPN". False fills the limiter template with the address and the
        // name the limiter returns for it.
        final String notification = checkNotification ? CacheConf.ANTI_VPN_NOTIFICATION.replace("%user%", username).replace("%isocode%", iso).replace("%mode%", mode) : CacheConf.ADDRESS_LIMITER_NOTIFICATION.replace("%address%", address).replace("%list%", addressLimiterChecker.getName(address));
        randomUtils.broadcast(user, notification, false);
        // The same text is both broadcast and logged to the console.
        ConsoleUtils.sendInfo(notification);
    }
}
