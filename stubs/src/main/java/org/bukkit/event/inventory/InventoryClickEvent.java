// Stand-in for the Bukkit API.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

/**
 * No slot, click type or action, unlike Bukkit.
 */
public class InventoryClickEvent extends InventoryInteractEvent {
    private final ItemStack current;

    public InventoryClickEvent(HumanEntity who, Inventory inventory, ItemStack current) {
        super(who, inventory);
        this.current = current;
    }

    public ItemStack getCurrentItem() {
        return current;
    }
}
