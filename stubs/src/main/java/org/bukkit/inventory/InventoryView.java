// Stand-in for the Bukkit API: an inventory window a player has open.
package org.bukkit.inventory;

public interface InventoryView {
}
