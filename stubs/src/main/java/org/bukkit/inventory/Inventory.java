// Stand-in for the Bukkit API.
package org.bukkit.inventory;

import java.util.HashMap;

/**
 * Only part of Bukkit's Inventory.
 */
public interface Inventory {
    void setItem(int index, ItemStack item);

    InventoryHolder getHolder();

    boolean containsAtLeast(ItemStack item, int amount);

    HashMap<Integer, ItemStack> removeItem(ItemStack... items);
}
