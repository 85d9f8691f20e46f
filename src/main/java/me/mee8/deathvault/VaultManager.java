/*
 * Stores each death's kept items as numbered vaults per player in data.yml and builds the history
 * and preview GUIs over them. Entries live under vaults.<player uuid>.<id> with items, time, world
 * and block x, y, z. The file is loaded once into vaultConfig; every change goes to that in-memory
 * copy and is written out by save right away. Ids are sorted numeric keys, and a new id is the
 * highest plus one, so deleting the top vault lets its number be used again.
 */
package me.mee8.deathvault;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class VaultManager {
    private final DeathVault plugin;
    private File vaultFile;
    private FileConfiguration vaultConfig;
    /**
     * Gives the timestamp shown in the history GUI, to the minute.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    public VaultManager(DeathVault plugin) {
        this.plugin = plugin;
        setupVaultFile();
    }

    /**
     * If the file cannot be created the failure is only logged and loading continues.
     */
    private void setupVaultFile() {
        vaultFile = new File(plugin.getDataFolder(), "data.yml");
        if (!vaultFile.exists()) {
            try {
                vaultFile.createNewFile();
            } catch (IOException e) {
                plugin.getLogger().severe("Could not create data.yml!");
            }
        }
        vaultConfig = YamlConfiguration.loadConfiguration(vaultFile);
    }

    public int createVault(Player player, Location location, List<ItemStack> drops) {
        // Items of the payment material or of any listed exception material are dropped at the
        // death location instead of stored; exception names that match no material are ignored.
        String paymentMatName = plugin.getConfig().getString("payment.material", "DIAMOND").toUpperCase();
        Material paymentMaterial = Material.matchMaterial(paymentMatName);

        List<String> exceptionNames = plugin.getConfig().getStringList("exceptions");
        Set<Material> exceptionMaterials = new HashSet<>();
        for (String name : exceptionNames) {
            Material mat = Material.matchMaterial(name.toUpperCase());
            if (mat != null) exceptionMaterials.add(mat);
        }

        List<ItemStack> vaultItems = new ArrayList<>();
        boolean itemsDropped = false;

        for (Iterator<ItemStack> iterator = drops.iterator(); iterator.hasNext(); ) {
            ItemStack item = iterator.next();
            // Null and AIR entries are skipped and left in the drops list; every other item is
            // removed from it, so the death event drops nothing else.
            if (item == null || item.getType() == Material.AIR) continue;

            Material type = item.getType();

            if ((paymentMaterial != null && type == paymentMaterial) || exceptionMaterials.contains(type)) {
                location.getWorld().dropItemNaturally(location, item.clone());
                iterator.remove();
                itemsDropped = true;
            } else {
                vaultItems.add(item.clone());
                iterator.remove();
            }
        }

        // A vault is written even when vaultItems is empty, e.g. when every drop was an exception;
        // /recover then treats that id as invalid.
        int nextId = getNextVaultId(player.getUniqueId());
        String path = "vaults." + player.getUniqueId() + "." + nextId;

        vaultConfig.set(path + ".items", vaultItems);
        vaultConfig.set(path + ".time", dateFormat.format(new Date()));
        vaultConfig.set(path + ".world", location.getWorld().getName());
        vaultConfig.set(path + ".x", location.getBlockX());
        vaultConfig.set(path + ".y", location.getBlockY());
        vaultConfig.set(path + ".z", location.getBlockZ());

        save();

        if (itemsDropped) {
            String msg = plugin.getConfig().getString("messages.exceptions-dropped", "&cSome items dropped on the ground!");
            player.sendMessage(plugin.color(msg));
        }

        return nextId;
    }

    /**
     * A section left with no keys counts as no vaults.
     */
    public boolean hasVaults(UUID playerUuid) {
        ConfigurationSection section = vaultConfig.getConfigurationSection("vaults." + playerUuid);
        return section != null && !section.getKeys(false).isEmpty();
    }

    public List<Integer> getVaultIds(UUID playerUuid) {
        ConfigurationSection section = vaultConfig.getConfigurationSection("vaults." + playerUuid);
        if (section == null) return new ArrayList<>();

        List<Integer> ids = new ArrayList<>();
        // Non-numeric keys are skipped; sorting makes the last element the highest id, e.g. keys
        // 3, 1, 2 give [1, 2, 3].
        for (String key : section.getKeys(false)) {
            try {
                ids.add(Integer.parseInt(key));
            } catch (NumberFormatException ignored) {}
        }
        Collections.sort(ids);
        return ids;
    }

    public int getLatestVaultId(UUID playerUuid) {
        List<Integer> ids = getVaultIds(playerUuid);
        // -1 signals no vaults; the recover command checks hasVaults before calling this.
        return ids.isEmpty() ? -1 : ids.get(ids.size() - 1);
    }

    public List<ItemStack> getVaultItems(UUID playerUuid, int vaultId) {
        // A missing vault gives an empty list, and any list entry that is not an ItemStack is left
        // out.
        List<?> list = vaultConfig.getList("vaults." + playerUuid + "." + vaultId + ".items");
        if (list == null) return new ArrayList<>();

        List<ItemStack> items = new ArrayList<>();
        for (Object object : list) {
            if (object instanceof ItemStack item) items.add(item);
        }
        return items;
    }

    public void openVaultHistoryGUI(Player player) {
        List<Integer> ids = getVaultIds(player.getUniqueId());
        if (ids.isEmpty()) return;

        // Slots are rounded up to whole rows of 9 and capped at 54: 10 vaults give ceil(10/9)*9 =
        // 18 slots, and 60 give 63, capped to 54, so only the 54 lowest ids are shown.
        int size = Math.max(9, (int) Math.ceil(ids.size() / 9.0) * 9);
        size = Math.min(size, 54);

        Inventory historyGui = Bukkit.createInventory(new VaultHistoryHolder(), size, "§8Your Death Vaults");

        for (int i = 0; i < ids.size() && i < size; i++) {
            int vaultId = ids.get(i);
            String path = "vaults." + player.getUniqueId() + "." + vaultId;
            String time = vaultConfig.getString(path + ".time", "Unknown");
            String world = vaultConfig.getString(path + ".world", "world");
            int x = vaultConfig.getInt(path + ".x", 0);
            int y = vaultConfig.getInt(path + ".y", 0);
            int z = vaultConfig.getInt(path + ".z", 0);

            int itemCount = getVaultItems(player.getUniqueId(), vaultId).size();

            ItemStack chest = new ItemStack(Material.CHEST);
            ItemMeta meta = chest.getItemMeta();
            if (meta != null) {
                // DeathVault.onInventoryClick parses this name back into the id, so both must
                // change together.
                meta.setDisplayName("§e§lVault #" + vaultId);
                meta.setLore(List.of(
                        "§7Date: §f" + time,
                        "§7Location: §f" + world + " (" + x + ", " + y + ", " + z + ")",
                        "§7Items Stored: §f" + itemCount,
                        "",
                        "§a► Click to preview items",
                        "§e► Type /recover " + vaultId + " to unlock"
                ));
                chest.setItemMeta(meta);
            }
            historyGui.setItem(i, chest);
        }
        player.openInventory(historyGui);
    }

    public void openVaultPreview(Player player, int vaultId) {
        List<ItemStack> items = getVaultItems(player.getUniqueId(), vaultId);
        // Same sizing as the history GUI; an empty vault gets an empty 9-slot preview, and items
        // from index 54 on are not shown.
        int size = Math.max(9, (int) Math.ceil(items.size() / 9.0) * 9);
        size = Math.min(size, 54);

        // Items go into a VaultHolder inventory, where DeathVault cancels clicks and drags, so
        // they cannot be taken out of the preview.
        Inventory previewGui = Bukkit.createInventory(new VaultHolder(), size, "§8Preview Vault #" + vaultId);
        for (int i = 0; i < items.size() && i < size; i++) {
            previewGui.setItem(i, items.get(i));
        }
        player.openInventory(previewGui);
    }

    public void removeVault(UUID playerUuid, int vaultId) {
        // Setting null deletes the entry; the player's section is also dropped when it becomes
        // empty, so no bare uuid key stays in data.yml.
        vaultConfig.set("vaults." + playerUuid + "." + vaultId, null);
        ConfigurationSection section = vaultConfig.getConfigurationSection("vaults." + playerUuid);
        if (section != null && section.getKeys(false).isEmpty()) {
            vaultConfig.set("vaults." + playerUuid, null);
        }
        save();
    }

    private int getNextVaultId(UUID playerUuid) {
        List<Integer> ids = getVaultIds(playerUuid);
        // Ids start at 1, and gaps are not refilled: after vaults 1, 2 and 5 the next id is 6.
        return ids.isEmpty() ? 1 : ids.get(ids.size() - 1) + 1;
    }

    /**
     * A failed write is only logged; the in-memory change stays, so file and memory can differ
     * until the next successful save.
     */
    private void save() {
        try {
            vaultConfig.save(vaultFile);
        } catch (IOException e) {
            plugin.getLogger().severe("Failed to save data.yml!");
        }
    }
}
