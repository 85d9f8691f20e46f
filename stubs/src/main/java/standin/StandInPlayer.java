// Stand-in for a Minecraft server: a player.
package standin;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;

public class StandInPlayer extends Sender implements Player {
    public final StandInInventory inventory = new StandInInventory(null, 36, "Inventory");
    /** The GUI the player has open, or null. */
    public StandInInventory open;
    private final World world;

    public StandInPlayer(String name, boolean op, World world) {
        super(name, op);
        this.world = world;
    }

    /** The same for a name across restarts, as for a server in offline mode. */
    @Override
    public UUID getUniqueId() {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public Location getLocation() {
        return new Location(world, 0.5, 64, 0.5);
    }

    @Override
    public World getWorld() {
        return world;
    }

    @Override
    public StandInInventory getInventory() {
        return inventory;
    }

    @Override
    public InventoryView openInventory(Inventory gui) {
        open = (StandInInventory) gui;
        return new InventoryView() { };
    }
}
