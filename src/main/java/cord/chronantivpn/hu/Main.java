/*
 * Boots the plugin on a BungeeCord proxy. onEnable loads config.yml into the shared settings,
 * builds one instance of each component, and registers itself for post-login events. The fetchers,
 * notifiers, IPChecker and SQLDatabase share one RandomUtils. CreateUserdata and KickMethods take
 * this Main and reach the rest through the getters. load is the path for reading YAML files, used
 * here and by CreateUserdata.
 */
package cord.chronantivpn.hu;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.stream.Collectors;

import cord.chronantivpn.hu.createconf.CreateUserdata;
import cord.chronantivpn.hu.kick.CustomKickMethods;
import cord.chronantivpn.hu.kick.KickMethods;
import cord.chronantivpn.hu.utils.RandomUtils;

import mc.chronantivpn.hu.checker.AddressLimiterChecker;
import mc.chronantivpn.hu.checker.IPChecker;
import mc.chronantivpn.hu.checker.VPNChecker;
import mc.chronantivpn.hu.createconf.LoadConf;
import mc.chronantivpn.hu.database.SQLDatabase;
import mc.chronantivpn.hu.fetcher.JsonFetcher;
import mc.chronantivpn.hu.fetcher.SocketFetcher;
import mc.chronantivpn.hu.fetcher.UuidFetcher;
import mc.chronantivpn.hu.webhook.DiscordNotification;

import net.md_5.bungee.api.event.PostLoginEvent;
import net.md_5.bungee.api.plugin.Listener;
import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.config.Configuration;
import net.md_5.bungee.config.ConfigurationProvider;
import net.md_5.bungee.config.YamlConfiguration;
import net.md_5.bungee.event.EventHandler;

public class Main extends Plugin implements Listener {

	private CreateUserdata createUserdata;
	private AddressLimiterChecker addressLimiterChecker;
	private IPChecker ipChecker;
	private VPNChecker vpnChecker;
	private JsonFetcher jsonFetcher;
	private SocketFetcher socketFetcher;
	private UuidFetcher uuidFetcher;
	private RandomUtils randomUtils;
	private DiscordNotification discordNotification;
	private CustomKickMethods customKickMethods;
	private SQLDatabase sqlDatabase;
	private KickMethods kickMethods;

	@Override
	public void onEnable() {
		final Configuration conf = load("config.yml");
		// Lists are filtered to the requested type, so a list [1, "a"] read with String.class
		// becomes ["a"].
		LoadConf.load(conf::get, (path, type) -> conf.getList(path).stream().filter(type::isInstance).collect(Collectors.toList()));
		// Created before the others, most of which receive it in their constructors.
		randomUtils = new RandomUtils(this);
		createUserdata = new CreateUserdata(this);
		addressLimiterChecker = new AddressLimiterChecker();
		ipChecker = new IPChecker(randomUtils);
		vpnChecker = new VPNChecker();
		jsonFetcher = new JsonFetcher(randomUtils);
		socketFetcher = new SocketFetcher(randomUtils);
		uuidFetcher = new UuidFetcher(randomUtils);
		discordNotification = new DiscordNotification(randomUtils);
		// Must follow discordNotification, which it receives.
		customKickMethods = new CustomKickMethods(randomUtils, discordNotification);
		sqlDatabase = new SQLDatabase(randomUtils);
		kickMethods = new KickMethods(this);
		// Registered last, so no login is handled before all fields are set.
		getProxy().getPluginManager().registerListener(this, this);
	}

	@Override
	public void onDisable() {
		// Null when onEnable stopped early, for example because a file could not be read.
		if (sqlDatabase != null) {
			sqlDatabase.close();
		}
	}

	@EventHandler
	public void onPostLogin(final PostLoginEvent event) {
		// Runs after each player has logged in to the proxy; all checks happen in
		// handleCheckAntiVPN.
		kickMethods.handleCheckAntiVPN(event.getPlayer());
	}

	/**
	 * Loads the file from the data folder, written from the plugin jar when it is missing.
	 */
	public Configuration load(final String name) {
		try {
			// A missing file is first copied from the plugin jar.
			return ConfigurationProvider.getProvider(YamlConfiguration.class).load(LoadConf.saveDefault(getDataFolder(), name));
		} catch (final IOException ex) {
			// Wrapped as unchecked, so a read failure propagates out of onEnable.
			throw new UncheckedIOException(ex);
		}
	}

	public CreateUserdata getCreateUserdata() {
		return createUserdata;
	}

	public AddressLimiterChecker getAddressLimiterChecker() {
		return addressLimiterChecker;
	}

	public IPChecker getIPChecker() {
		return ipChecker;
	}

	public VPNChecker getVPNChecker() {
		return vpnChecker;
	}

	public JsonFetcher getJsonFetcher() {
		return jsonFetcher;
	}

	public SocketFetcher getSocketFetcher() {
		return socketFetcher;
	}

	public UuidFetcher getUuidFetcher() {
		return uuidFetcher;
	}

	public RandomUtils getRandomUtils() {
		return randomUtils;
	}

	public DiscordNotification getDiscordNotification() {
		return discordNotification;
	}

	public CustomKickMethods getCustomKickMethods() {
		return customKickMethods;
	}

	public SQLDatabase getSQLDatabase() {
		return sqlDatabase;
	}
}
