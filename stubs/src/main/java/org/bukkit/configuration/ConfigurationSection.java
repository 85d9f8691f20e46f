// Stand-in for the Bukkit API.
package org.bukkit.configuration;

import java.util.List;
import java.util.Set;

/**
 * Only a subset of Bukkit's ConfigurationSection methods.
 */
public interface ConfigurationSection {
    Set<String> getKeys(boolean deep);

    String getString(String path, String def);

    int getInt(String path, int def);

    List<?> getList(String path);

    List<String> getStringList(String path);

    void set(String path, Object value);

    ConfigurationSection getConfigurationSection(String path);
}
