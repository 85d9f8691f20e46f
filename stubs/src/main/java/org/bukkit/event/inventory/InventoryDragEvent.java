// Stand-in for the Bukkit API.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.inventory.Inventory;

/**
 * No slot data, unlike Bukkit.
 */
public class InventoryDragEvent extends InventoryInteractEvent {
    public InventoryDragEvent(HumanEntity who, Inventory inventory) {
        super(who, inventory);
    }
}
