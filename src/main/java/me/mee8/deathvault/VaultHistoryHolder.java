/*
 * Marker holder telling inventory events that an inventory is the vault history GUI.
 */
package me.mee8.deathvault;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

public class VaultHistoryHolder implements InventoryHolder {
    @Override public Inventory getInventory() { return null; }
}
