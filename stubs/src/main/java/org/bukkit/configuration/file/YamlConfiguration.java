// Stand-in for the Bukkit API: a configuration read from and written to YAML by SnakeYAML.
package org.bukkit.configuration.file;

import java.io.File;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import org.bukkit.inventory.ItemStack;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration extends FileConfiguration {
    @Override
    public String saveToString() {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        return new Yaml(options).dump(toYaml(map));
    }

    @SuppressWarnings("unchecked")
    public void loadFromString(String contents) {
        map.clear();
        // Top-level YAML that is not a map leaves the config empty here; Bukkit throws
        // InvalidConfigurationException.
        if (fromYaml(new Yaml().load(contents)) instanceof Map<?, ?> loaded) map.putAll((Map<String, Object>) loaded);
    }

    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        try {
            config.loadFromString(Files.readString(file.toPath()));
        } catch (Exception e) {
            Logger.getLogger("YamlConfiguration").severe("Cannot load " + file + ": " + e);
        }
        return config;
    }

    private static Object toYaml(Object value) {
        if (value instanceof ItemStack item) {
            Map<String, Object> out = new LinkedHashMap<>();
            out.put("==", "ItemStack");
            out.putAll(item.serialize());
            return out;
        }
        if (value instanceof Map<?, ?> section) {
            Map<Object, Object> out = new LinkedHashMap<>();
            section.forEach((key, child) -> out.put(key, toYaml(child)));
            return out;
        }
        if (value instanceof List<?> list) return list.stream().map(YamlConfiguration::toYaml).collect(Collectors.toList());
        return value;
    }

    /** Keys become strings, so "1:" loads as "1", and a map marked "==: ItemStack" an ItemStack. */
    private static Object fromYaml(Object value) {
        if (value instanceof Map<?, ?> section) {
            Map<String, Object> out = new LinkedHashMap<>();
            section.forEach((key, child) -> out.put(String.valueOf(key), fromYaml(child)));
            return "ItemStack".equals(out.get("==")) ? ItemStack.deserialize(out) : out;
        }
        if (value instanceof List<?> list) return list.stream().map(YamlConfiguration::fromYaml).collect(Collectors.toList());
        return value;
    }
}
