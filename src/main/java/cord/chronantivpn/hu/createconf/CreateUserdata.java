/*
 * Holds userdata.yml in memory on the proxy and answers IP-guard and reason lookups through the
 * shared UserdataRules. Results go straight to the consumer on the calling thread. It also adds
 * blacklist entries to the file and, unless the database reports a disconnect, to SQL as well.
 */
package cord.chronantivpn.hu.createconf;

import java.io.File;
import java.io.IOException;
import java.util.function.Consumer;

import cord.chronantivpn.hu.Main;

import mc.chronantivpn.hu.createconf.CacheConf;
import mc.chronantivpn.hu.createconf.UserdataRules;
import mc.chronantivpn.hu.state.Reason;
import mc.chronantivpn.hu.state.Tristate;
import mc.chronantivpn.hu.utils.ConsoleUtils;

import net.md_5.bungee.config.Configuration;
import net.md_5.bungee.config.ConfigurationProvider;
import net.md_5.bungee.config.YamlConfiguration;

public class CreateUserdata {

	private final Main main;
	private final Configuration userdata;

	public CreateUserdata(final Main main) {
		this.main = main;
		// Uses Main.load, so a missing userdata.yml is copied from the jar first.
		this.userdata = main.load("userdata.yml");
	}

	public Configuration getUserdata() {
		return userdata;
	}

	public boolean checkIPGuard(final String username, final String uuid, final String address, final Consumer<Tristate> consumer) {
		// The consumer has already run by the time this returns, and the return value is always
		// true.
		consumer.accept(UserdataRules.checkIPGuard(path -> userdata.getSection(path).getKeys(), userdata::getString, username, uuid, address));
		return true;
	}

	public boolean getReason(final String username, final String uuid, final String address, final Consumer<Reason> consumer) {
		consumer.accept(UserdataRules.getReason(path -> userdata.getSection(path).getKeys(), userdata::getString, username, uuid, address));
		return true;
	}

	public void automaticUserdataCreate(final Configuration userdata, final String username, final String uuid, final String address, final String reason, final boolean save) {
		if (!CacheConf.AUTOMATIC) {
			return;
		}
		// Keyed by username, so the same name again overwrites the earlier entry.
		userdata.set("Blacklist." + username + ".UUID", uuid);
		userdata.set("Blacklist." + username + ".Address", address);
		userdata.set("Blacklist." + username + ".Reason", reason);
		if (save) {
			try {
				// Writes the configuration passed in as userdata to userdata.yml in the data
				// folder.
				ConfigurationProvider.getProvider(YamlConfiguration.class).save(userdata, new File(main.getDataFolder(), "userdata.yml"));
			} catch (final IOException ex) {
				// A failed write only warns, and the entry stays in memory.
				ConsoleUtils.sendWarn("ChronAntiVPN", "&cThe file could not be saved: &5userdata.yml");
			}
		}
		// Skipped whenever checkDisconnect returns true.
		if (!main.getSQLDatabase().checkDisconnect()) {
			main.getSQLDatabase().addBlacklist(username, uuid, address, reason);
		}
	}
}
