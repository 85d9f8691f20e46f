// Stand-in for the Bukkit API: a stack of items with an optional display name and lore.
package org.bukkit.inventory;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemStack implements Cloneable {
    private final Material type;
    private int amount;
    private String displayName;
    private List<String> lore;

    public ItemStack(Material type) {
        this(type, 1);
    }

    public ItemStack(Material type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    public Material getType() {
        return type;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public boolean isSimilar(ItemStack stack) {
        return stack != null && type == stack.type && Objects.equals(displayName, stack.displayName)
                && Objects.equals(lore, stack.lore);
    }

    public boolean hasItemMeta() {
        return displayName != null || lore != null;
    }

    /** A copy: changes take effect through setItemMeta. */
    public ItemMeta getItemMeta() {
        Meta meta = new Meta();
        meta.setDisplayName(displayName);
        meta.setLore(lore);
        return meta;
    }

    public boolean setItemMeta(ItemMeta meta) {
        displayName = meta == null ? null : meta.getDisplayName();
        lore = meta == null ? null : meta.getLore();
        return true;
    }

    @Override
    public ItemStack clone() {
        try {
            // Shares the lore list; Bukkit's clone also copies the meta.
            return (ItemStack) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Always writes amount, with name and lore at top level; Bukkit omits an amount of 1, nests
     * them under meta and adds a version.
     */
    public Map<String, Object> serialize() {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("type", type.name());
        map.put("amount", amount);
        if (displayName != null) map.put("display-name", displayName);
        if (lore != null) map.put("lore", lore);
        return map;
    }

    @SuppressWarnings("unchecked")
    public static ItemStack deserialize(Map<String, Object> args) {
        // Needs an amount; Bukkit takes a missing one as 1.
        ItemStack item = new ItemStack(Material.matchMaterial((String) args.get("type")), (Integer) args.get("amount"));
        item.displayName = (String) args.get("display-name");
        item.lore = (List<String>) args.get("lore");
        return item;
    }

    private static class Meta implements ItemMeta {
        private String name;
        private List<String> lore;

        @Override
        public String getDisplayName() {
            return name;
        }

        @Override
        public void setDisplayName(String name) {
            this.name = name;
        }

        @Override
        public List<String> getLore() {
            return lore;
        }

        @Override
        public void setLore(List<String> lore) {
            this.lore = lore;
        }
    }
}
