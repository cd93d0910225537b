/*
 * Keeps only the entries of a raw configuration list that are instances of the requested type and
 * logs a warning for each rejected entry. When at least one entry was rejected, it writes the
 * filtered list back to that section and saves the file through the shared conf writer.
 */
package bukkit.chronantivpn.hu.createconf;

import bukkit.chronantivpn.hu.Main;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import mc.chronantivpn.hu.utils.ConsoleUtils;

import org.bukkit.configuration.file.FileConfiguration;

public class FilterList {

    private static final Main main = Main.getInstance();
    private static final CreateConf createConf = main.getCreateConf();

    public static <Element> List<Element> filterList(final String filePath, FileConfiguration conf, final String sectionName, final List<?> list, Class<Element> elementClass) {
        if (list == null || list.isEmpty()) {
            return new ArrayList<>();
        }

        final List<Element> elementList = new ArrayList<>();
        boolean modified = false;

        for (final Object element : list) {
            // isInstance is false for null, so null entries are also dropped and force a save. For
            // example, ["a", 5] with String.class returns ["a"] and rewrites the section.
            if (elementClass.isInstance(element)) {
                elementList.add(elementClass.cast(element));
            } else {
                ConsoleUtils.sendWarn("ChronAntiVPN", "&cThe element &5'" + element + "' &cin the section &5'" + sectionName + "' &cis not an instance: &5" + filePath);
                modified = true;
            }
        }
        // Write the cleaned list back only if invalid elements were dropped
        if (modified) {
            conf.set(sectionName, elementList);
            createConf.saveConf(filePath, conf);
        }

        return elementList;
    }

}
