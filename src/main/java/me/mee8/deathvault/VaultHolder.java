/*
 * Marker holder identifying read-only vault preview inventories in click and drag handlers.
 */
package me.mee8.deathvault;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

public class VaultHolder implements InventoryHolder {
    @Override public Inventory getInventory() { return null; }
}
