/*
 * Boots the anti-VPN plugin on a Bukkit server. onEnable loads config.yml into the shared
 * settings, builds one instance of each checker, fetcher and notifier, and only then registers the
 * listeners. The fetchers, notifiers, IPChecker and SQLDatabase share one RandomUtils. KickMethods
 * and HostnameKickMethods take this Main and reach the rest through the getters. A player join
 * hands the player to KickMethods, which owns the whole check. The static instance lets code
 * without a reference reach the plugin, but only after onEnable has set it.
 */
package bukkit.chronantivpn.hu;

import bukkit.chronantivpn.hu.createconf.CreateConf;
import bukkit.chronantivpn.hu.createconf.CreateUserdata;
import bukkit.chronantivpn.hu.kick.CustomKickMethods;
import bukkit.chronantivpn.hu.kick.HostnameKickMethods;
import bukkit.chronantivpn.hu.kick.KickMethods;
import bukkit.chronantivpn.hu.utils.RandomUtils;

import folia.chronantivpn.hu.FoliaCheck;

import mc.chronantivpn.hu.checker.AddressLimiterChecker;
import mc.chronantivpn.hu.checker.IPChecker;
import mc.chronantivpn.hu.checker.VPNChecker;
import mc.chronantivpn.hu.database.SQLDatabase;
import mc.chronantivpn.hu.fetcher.JsonFetcher;
import mc.chronantivpn.hu.fetcher.SocketFetcher;
import mc.chronantivpn.hu.fetcher.UuidFetcher;
import mc.chronantivpn.hu.webhook.DiscordNotification;

import org.bukkit.Bukkit;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;

public class Main extends JavaPlugin implements Listener {

    /**
     * Computed once when the class loads, before onEnable runs.
     */
    public static final boolean CHECK_FOLIA = FoliaCheck.checkFolia();
    private static Main instance;

    /**
     * Null when no plugin named BungeeGuard is loaded.
     */
    public Plugin bungeeGuard;
    private CreateConf createConf;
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

    public static Main getInstance() {
        return instance;
    }

    /**
     * FilterList reads getInstance() and getCreateConf() when the config is loaded, so both are
     * set first.
     */
    @Override
    public void onEnable() {
        // Set first so that code reached while the config loads can already call getInstance.
        instance = this;
        createConf = new CreateConf(this);
        createConf.loadConf();
        bungeeGuard = Bukkit.getPluginManager().getPlugin("BungeeGuard");
        // Built before the components below because most of them receive it in their constructors.
        randomUtils = new RandomUtils(this);
        createUserdata = new CreateUserdata(this);
        addressLimiterChecker = new AddressLimiterChecker();
        ipChecker = new IPChecker(randomUtils);
        vpnChecker = new VPNChecker();
        jsonFetcher = new JsonFetcher(randomUtils);
        socketFetcher = new SocketFetcher(randomUtils);
        uuidFetcher = new UuidFetcher(randomUtils);
        discordNotification = new DiscordNotification(randomUtils);
        // Receives discordNotification, so it must be built after it.
        customKickMethods = new CustomKickMethods(randomUtils, discordNotification);
        sqlDatabase = new SQLDatabase(randomUtils);
        kickMethods = new KickMethods(this);
        // Listeners are registered last, so no event arrives while a field is still unset.
        Bukkit.getPluginManager().registerEvents(new HostnameKickMethods(this), this);
        Bukkit.getPluginManager().registerEvents(this, this);
    }

    @Override
    public void onDisable() {
        // Null when onEnable stopped early, for example because the config failed to load.
        if (sqlDatabase != null) {
            sqlDatabase.close();
        }
    }

    @EventHandler
    public void onJoin(final PlayerJoinEvent event) {
        // Runs for every join; all checking and kicking happens inside handleCheckAntiVPN.
        kickMethods.handleCheckAntiVPN(event.getPlayer(), event.getPlayer().getName());
    }

    public CreateConf getCreateConf() {
        return createConf;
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
