/*
 * Plugin entry point that turns a player's death drops into numbered vaults, shows them in chest
 * GUIs, and lets players buy them back with a configured item. On death the drops go to
 * VaultManager, which stores them in data.yml and returns the vault number. /vault opens the
 * history GUI, and a click there opens a read-only preview; /recover charges the payment and drops
 * the stored items at the player. Admin commands edit the payment and exception list in
 * config.yml, which VaultManager reads at each death, so changes apply to the next death without a
 * reload. The two holder classes mark which GUI an inventory event belongs to.
 */
package me.mee8.deathvault;

import java.util.Arrays;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;

public class DeathVault extends JavaPlugin implements Listener, CommandExecutor, TabCompleter {

    /**
     * Created in onEnable and shared by the event handlers, commands and tab completion; it is
     * null until then.
     */
    private VaultManager vaultManager;

    @Override
    public void onEnable() {
        // Writes the bundled config.yml if absent, before VaultManager is built, since createVault
        // and the commands read payment, exceptions and messages from it.
        saveDefaultConfig();
        vaultManager = new VaultManager(this);
        // One instance serves as listener, command executor and tab completer for every command
        // registered below.
        getServer().getPluginManager().registerEvents(this, this);

        registerCommand("vault");
        registerCommand("recover");
        registerCommand("setpayment");
        registerCommand("exception");
        registerCommand("deathvault");

        getLogger().info("DeathVault v1.3.0 enabled!");
    }

    /**
     * getCommand returns null for a name not declared in plugin.yml; such a command is skipped
     * instead of failing startup.
     */
    private void registerCommand(String name) {
        if (getCommand(name) != null) {
            getCommand(name).setExecutor(this);
            getCommand(name).setTabCompleter(this);
        }
    }

    @EventHandler
    public void onPlayerDeath(PlayerDeathEvent event) {
        Player player = event.getEntity();
        List<ItemStack> drops = event.getDrops();

        // With no drops no vault is made, so vaults only exist for deaths that dropped something.
        if (drops.isEmpty()) return;

        // createVault empties the drops list, so the normal death drop does not happen; payment
        // and exception items are dropped by createVault itself.
        int vaultId = vaultManager.createVault(player, player.getLocation(), drops);

        // %id% becomes the new vault number, e.g. a player whose vaults are 1 and 2 gets 3.
        String msg = getConfig().getString("messages.vault-created", "&eVault created!").replace("%id%", String.valueOf(vaultId));
        player.sendMessage(color(msg));
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player player)) return;

        // Preview inventories are read-only: every click is cancelled, including clicks in the
        // player's own inventory below, because getInventory is the top inventory of the view.
        if (event.getInventory().getHolder() instanceof VaultHolder) {
            event.setCancelled(true);
            return;
        }

        // History clicks are cancelled too, so the chests cannot be taken; a click only opens the
        // preview for the vault named on the clicked chest.
        if (event.getInventory().getHolder() instanceof VaultHistoryHolder) {
            event.setCancelled(true);
            ItemStack clicked = event.getCurrentItem();

            if (clicked == null || !clicked.hasItemMeta()) return;

            String displayName = clicked.getItemMeta().getDisplayName();
            // The id comes from the display name set in openVaultHistoryGUI: "§e§lVault #7" strips
            // to "Vault #7", then "7". Changing that name format breaks this parse, and anything
            // non-numeric is silently ignored.
            if (displayName.contains("Vault #")) {
                try {
                    int vaultId = Integer.parseInt(ChatColor.stripColor(displayName).replace("Vault #", "").trim());
                    vaultManager.openVaultPreview(player, vaultId);
                } catch (NumberFormatException ignored) {}
            }
        }
    }

    @EventHandler
    public void onInventoryDrag(InventoryDragEvent event) {
        // Drags are cancelled in both GUIs because dragging items across slots fires this event
        // instead of a click event.
        if (event.getInventory().getHolder() instanceof VaultHolder || event.getInventory().getHolder() instanceof VaultHistoryHolder) {
            event.setCancelled(true);
        }
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Each handled branch returns true; reaching the final return false makes Bukkit print the
        // command's usage from plugin.yml.
        if (command.getName().equalsIgnoreCase("vault")) {
            if (sender instanceof Player p) {
                // hasVaults is checked first, so the history GUI is never opened empty and recover
                // never starts from the -1 that getLatestVaultId returns for no vaults.
                if (!vaultManager.hasVaults(p.getUniqueId())) {
                    p.sendMessage(color(getConfig().getString("messages.no-vault", "&cNo vaults found.")));
                    return true;
                }
                vaultManager.openVaultHistoryGUI(p);
                return true;
            }
            sender.sendMessage("Only players can view vaults.");
            return true;
        }

        if (command.getName().equalsIgnoreCase("recover")) {
            if (sender instanceof Player p) {
                if (!vaultManager.hasVaults(p.getUniqueId())) {
                    p.sendMessage(color(getConfig().getString("messages.no-vault", "&cNo vaults found.")));
                    return true;
                }

                // Without an argument the highest id, i.e. the latest death, is used; a numeric
                // argument replaces it.
                int targetVaultId = vaultManager.getLatestVaultId(p.getUniqueId());
                if (args.length > 0) {
                    try {
                        targetVaultId = Integer.parseInt(args[0]);
                    } catch (NumberFormatException e) {
                        p.sendMessage(color(getConfig().getString("messages.invalid-vault-id", "&cInvalid Vault ID!")));
                        return true;
                    }
                }

                // An empty list covers both an unknown id and a vault whose drops were all payment
                // or exception items, so both get the invalid-id message and neither vault is
                // removed.
                List<ItemStack> items = vaultManager.getVaultItems(p.getUniqueId(), targetVaultId);
                if (items.isEmpty()) {
                    p.sendMessage(color(getConfig().getString("messages.invalid-vault-id", "&cInvalid Vault ID!")));
                    return true;
                }

                // The payment is read from config at each use, so /setpayment and reload take
                // effect at once. The %item% text below uses this uppercased config string, not
                // the matched material name.
                String matName = getConfig().getString("payment.material", "DIAMOND").toUpperCase();
                Material paymentMat = Material.matchMaterial(matName);
                int requiredAmount = getConfig().getInt("payment.amount", 1);

                if (paymentMat == null) {
                    p.sendMessage(color("&cInvalid payment configuration. Contact an admin."));
                    return true;
                }

                // The whole amount is checked before anything is taken, e.g. amount 3 with only 2
                // diamonds fails here and removes nothing.
                if (!p.getInventory().containsAtLeast(new ItemStack(paymentMat), requiredAmount)) {
                    String msg = getConfig().getString("messages.insufficient-payment", "&cNeed %amount%x %item%!")
                            .replace("%amount%", String.valueOf(requiredAmount))
                            .replace("%item%", matName);
                    p.sendMessage(color(msg));
                    return true;
                }

                // Order matters: payment is taken, the items are dropped at the player's feet
                // rather than put in the inventory, then the vault is deleted, so the same vault
                // cannot be recovered twice.
                p.getInventory().removeItem(new ItemStack(paymentMat, requiredAmount));
                for (ItemStack item : items) {
                    p.getWorld().dropItemNaturally(p.getLocation(), item);
                }

                vaultManager.removeVault(p.getUniqueId(), targetVaultId);

                String msg = getConfig().getString("messages.vault-opened", "&aRecovered items!")
                        .replace("%amount%", String.valueOf(requiredAmount))
                        .replace("%item%", matName)
                        .replace("%id%", String.valueOf(targetVaultId));
                p.sendMessage(color(msg));
                return true;
            }
            sender.sendMessage("Only players can recover vaults.");
            return true;
        }

        if (command.getName().equalsIgnoreCase("setpayment")) {
            if (!sender.hasPermission("deathvault.admin")) {
                sender.sendMessage(color(getConfig().getString("messages.no-permission", "&cNo permission.")));
                return true;
            }
            if (args.length < 2) {
                sender.sendMessage(color("&cUsage: /setpayment <item> <amount>"));
                return true;
            }

            // Input is matched case-insensitively by uppercasing, and the canonical
            // material.name() is stored so later matchMaterial calls and exception checks find it.
            Material material = Material.matchMaterial(args[0].toUpperCase());
            if (material == null) {
                sender.sendMessage(color(getConfig().getString("messages.invalid-item", "&cInvalid item material!")));
                return true;
            }

            int amount;
            try {
                amount = Integer.parseInt(args[1]);
                // Zero and negative amounts are sent down the same error path as non-numeric text.
                if (amount <= 0) throw new NumberFormatException();
            } catch (NumberFormatException e) {
                sender.sendMessage(color("&cAmount must be a positive number!"));
                return true;
            }

            getConfig().set("payment.material", material.name());
            getConfig().set("payment.amount", amount);
            saveConfig();

            String msg = getConfig().getString("messages.payment-set", "&aPayment updated!")
                    .replace("%amount%", String.valueOf(amount))
                    .replace("%item%", material.name());
            sender.sendMessage(color(msg));
            return true;
        }

        if (command.getName().equalsIgnoreCase("exception")) {
            if (!sender.hasPermission("deathvault.admin")) {
                sender.sendMessage(color(getConfig().getString("messages.no-permission", "&cNo permission.")));
                return true;
            }
            if (args.length == 0) {
                sender.sendMessage(color("&cUsage: /exception <add|remove|list> [item]"));
                return true;
            }

            // Entries are compared as canonical material names, so contains matches what add
            // writes; a hand-written entry in another case would not match here.
            List<String> exceptions = getConfig().getStringList("exceptions");
            String action = args[0].toLowerCase();

            // list needs no item argument, so it is handled before the length check.
            if (action.equals("list")) {
                String listStr = exceptions.isEmpty() ? "None" : String.join(", ", exceptions);
                sender.sendMessage(color(getConfig().getString("messages.exception-list", "&eExceptions: %items%").replace("%items%", listStr)));
                return true;
            }

            if (args.length < 2) {
                sender.sendMessage(color("&cPlease specify an item material name."));
                return true;
            }

            Material material = Material.matchMaterial(args[1].toUpperCase());
            if (material == null) {
                sender.sendMessage(color(getConfig().getString("messages.invalid-item", "&cInvalid item material!")));
                return true;
            }

            String matName = material.name();

            if (action.equals("add")) {
                if (exceptions.contains(matName)) {
                    sender.sendMessage(color(getConfig().getString("messages.exception-already-exists", "&cAlready exists!").replace("%item%", matName)));
                    return true;
                }
                exceptions.add(matName);
                getConfig().set("exceptions", exceptions);
                saveConfig();
                sender.sendMessage(color(getConfig().getString("messages.exception-added", "&aAdded %item%!").replace("%item%", matName)));
                return true;
            }

            // Any action other than list, add or remove leaves this block and reaches return
            // false.
            if (action.equals("remove")) {
                if (!exceptions.contains(matName)) {
                    sender.sendMessage(color(getConfig().getString("messages.exception-not-found", "&cNot found!").replace("%item%", matName)));
                    return true;
                }
                exceptions.remove(matName);
                getConfig().set("exceptions", exceptions);
                saveConfig();
                sender.sendMessage(color(getConfig().getString("messages.exception-removed", "&eRemoved %item%!").replace("%item%", matName)));
                return true;
            }
        }

        if (command.getName().equalsIgnoreCase("deathvault")) {
            // Only the reload subcommand is handled; other arguments fall through to return false.
            if (args.length > 0 && args[0].equalsIgnoreCase("reload")) {
                if (!sender.hasPermission("deathvault.admin")) {
                    sender.sendMessage(color(getConfig().getString("messages.no-permission", "&cNo permission.")));
                    return true;
                }
                // Only config.yml is re-read; vault data stays in VaultManager's already loaded
                // data.yml.
                reloadConfig();
                sender.sendMessage(color("&aDeathVault configuration reloaded!"));
                return true;
            }
        }

        return false;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // Vault ids are offered for /recover at every argument position, before the permission
        // check that gates the admin completions.
        if (command.getName().equalsIgnoreCase("recover") && sender instanceof Player p) {
            List<Integer> ids = vaultManager.getVaultIds(p.getUniqueId());
            return ids.stream().map(String::valueOf).toList();
        }

        if (!sender.hasPermission("deathvault.admin")) return List.of();

        if (command.getName().equalsIgnoreCase("exception")) {
            if (args.length == 1) return List.of("add", "remove", "list");
            if (args.length == 2 && (args[0].equalsIgnoreCase("add") || args[0].equalsIgnoreCase("remove"))) {
                // Material names starting with the typed prefix, compared case-insensitively,
                // capped at 20 suggestions.
                return Arrays.stream(Material.values()).map(Enum::name).filter(name -> name.startsWith(args[1].toUpperCase())).limit(20).toList();
            }
        }

        if (command.getName().equalsIgnoreCase("setpayment")) {
            if (args.length == 1) {
                return Arrays.stream(Material.values()).map(Enum::name).filter(name -> name.startsWith(args[0].toUpperCase())).limit(20).toList();
            }
        }

        return List.of();
    }

    /**
     * Translates &-style color codes into Minecraft section-sign codes; VaultManager also uses it
     * for its messages.
     */
    public String color(String message) {
        return ChatColor.translateAlternateColorCodes('&', message);
    }
}
