/*
 * Loads config.yml into the shared settings and saves Bukkit configurations back into the plugin's
 * data folder.
 */
package bukkit.chronantivpn.hu.createconf;

import bukkit.chronantivpn.hu.Main;

import java.io.File;
import java.io.IOException;

import mc.chronantivpn.hu.createconf.LoadConf;
import mc.chronantivpn.hu.utils.ConsoleUtils;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public class CreateConf {

    private final Main main;

    public CreateConf(final Main main) {
        this.main = main;
    }

    public void loadConf() {
        // A missing config.yml is first copied from the jar, so loading always reads a file.
        final FileConfiguration conf = YamlConfiguration.loadConfiguration(LoadConf.saveDefault(main.getDataFolder(), "config.yml"));
        LoadConf.load(conf::get, (path, type) -> FilterList.filterList("config.yml", conf, path, conf.getList(path), type));
    }

    public void saveConf(final String filePath, final FileConfiguration conf) {
        try {
            conf.save(new File(main.getDataFolder(), filePath));
        } catch (final IOException ex) {
            // A failed save only warns, and the in-memory configuration keeps its changes.
            ConsoleUtils.sendWarn("ChronAntiVPN", "&cThe file could not be saved: &5" + filePath);
        }
    }
}
