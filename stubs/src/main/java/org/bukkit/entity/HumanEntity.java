// Stand-in for the Bukkit API.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.PlayerInventory;

/**
 * Only a subset of Bukkit's HumanEntity methods.
 */
public interface HumanEntity extends CommandSender {
    UUID getUniqueId();

    Location getLocation();

    World getWorld();

    PlayerInventory getInventory();

    InventoryView openInventory(Inventory inventory);
}
