/*
 * Holds userdata.yml in memory and answers IP-guard and reason lookups on it through the shared
 * UserdataRules, handing each result to a consumer via RandomUtils.callback. It also adds
 * blacklist entries to the file and, unless the database reports a disconnect, to SQL as well.
 */
package bukkit.chronantivpn.hu.createconf;

import bukkit.chronantivpn.hu.Main;

import java.util.Collection;
import java.util.Set;
import java.util.function.Consumer;

import mc.chronantivpn.hu.createconf.CacheConf;
import mc.chronantivpn.hu.createconf.LoadConf;
import mc.chronantivpn.hu.createconf.UserdataRules;
import mc.chronantivpn.hu.state.Reason;
import mc.chronantivpn.hu.state.Tristate;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public class CreateUserdata {

    private final Main main;
    private final FileConfiguration userdata;

    public CreateUserdata(final Main main) {
        this.main = main;
        // Read once here; later changes live in this object until a save writes them back.
        this.userdata = YamlConfiguration.loadConfiguration(LoadConf.saveDefault(main.getDataFolder(), "userdata.yml"));
    }

    public FileConfiguration getUserdata() {
        return userdata;
    }

    public boolean checkIPGuard(final String username, final String uuid, final String address, final Consumer<Tristate> consumer, final boolean checkSynchronously) {
        // With checkSynchronously the consumer runs on the main thread in a later tick, so the
        // result may not be ready when this returns; the return value is always true.
        main.getRandomUtils().callback(consumer, UserdataRules.checkIPGuard(this::getKeys, userdata::getString, username, uuid, address), checkSynchronously);
        return true;
    }

    public boolean getReason(final String username, final String uuid, final String address, final Consumer<Reason> consumer, final boolean checkSynchronously) {
        main.getRandomUtils().callback(consumer, UserdataRules.getReason(this::getKeys, userdata::getString, username, uuid, address), checkSynchronously);
        return true;
    }

    private Collection<String> getKeys(final String path) {
        final ConfigurationSection section = userdata.getConfigurationSection(path);
        // A missing section yields an empty set, so the rules see no entries instead of a null.
        return section == null ? Set.of() : section.getKeys(false);
    }

    public void automaticUserdataCreate(final FileConfiguration userdata, final String username, final String uuid, final String address, final String reason, final boolean save) {
        // With AutomaticBlacklist off, nothing is written to the file or the database.
        if (!CacheConf.AUTOMATIC) {
            return;
        }
        // Entries are keyed by username, so a repeated name overwrites the earlier UUID, address
        // and reason.
        userdata.set("Blacklist." + username + ".UUID", uuid);
        userdata.set("Blacklist." + username + ".Address", address);
        userdata.set("Blacklist." + username + ".Reason", reason);
        // Without save, the entry exists only in memory.
        if (save) {
            main.getCreateConf().saveConf("userdata.yml", userdata);
        }
        // The database copy is skipped whenever checkDisconnect returns true.
        if (!main.getSQLDatabase().checkDisconnect()) {
            main.getSQLDatabase().addBlacklist(username, uuid, address, reason);
        }
    }
}
