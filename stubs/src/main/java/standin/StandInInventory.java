// Stand-in for a Minecraft server: a player's inventory or a chest GUI.
package standin;

import java.util.Arrays;
import java.util.HashMap;

import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public class StandInInventory implements PlayerInventory {
    public final String title;
    public final ItemStack[] slots;
    private final InventoryHolder holder;

    public StandInInventory(InventoryHolder holder, int size, String title) {
        this.holder = holder;
        this.slots = new ItemStack[size];
        this.title = title;
    }

    @Override
    public InventoryHolder getHolder() {
        return holder;
    }

    @Override
    public void setItem(int index, ItemStack item) {
        slots[index] = item;
    }

    /** Puts the stack in the first empty slot. */
    public void add(ItemStack item) {
        // Unlike Bukkit's addItem, never merges into a matching stack, and a full inventory throws
        // instead of answering leftovers.
        slots[Arrays.asList(slots).indexOf(null)] = item;
    }

    @Override
    public boolean containsAtLeast(ItemStack item, int amount) {
        int count = 0;
        for (ItemStack stack : slots) if (item.isSimilar(stack)) count += stack.getAmount();
        return count >= amount;
    }

    /** Takes each item's amount across matching stacks; answers what could not be taken. */
    @Override
    public HashMap<Integer, ItemStack> removeItem(ItemStack... items) {
        HashMap<Integer, ItemStack> left = new HashMap<>();
        for (int i = 0; i < items.length; i++) {
            int wanted = items[i].getAmount();
            for (int slot = 0; slot < slots.length && wanted > 0; slot++) {
                if (!items[i].isSimilar(slots[slot])) continue;
                int taken = Math.min(wanted, slots[slot].getAmount());
                wanted -= taken;
                slots[slot].setAmount(slots[slot].getAmount() - taken);
                if (slots[slot].getAmount() == 0) slots[slot] = null;
            }
            if (wanted > 0) {
                ItemStack rest = items[i].clone();
                rest.setAmount(wanted);
                left.put(i, rest);
            }
        }
        return left;
    }
}
