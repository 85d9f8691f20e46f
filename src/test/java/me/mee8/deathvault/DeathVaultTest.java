/*
 * Runs the plugin end to end inside StandInServer: each test starts a new server over a temporary
 * folder, joins Alex and Op, types commands, gives items and kills Alex. It then checks what was
 * said, what fell to the ground, which GUI is open and what was written under plugins/DeathVault.
 * The helpers share the fields that start() sets. run() empties the sender's message list after
 * reading it, so each assertion sees only the messages produced since the previous run or die. The
 * restart test calls stop() and then start() again, so start() runs a second time over the same
 * folder.
 */
package me.mee8.deathvault;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Sender;
import standin.StandInPlayer;
import standin.StandInServer;

/** Drives the plugin through the server stand-in, as players and the console would. */
class DeathVaultTest {
    /**
     * JUnit gives each test a new empty folder; the server keeps its files there, and file() reads
     * them from plugins/DeathVault below it.
     */
    @TempDir
    File dir;
    StandInServer server;
    StandInPlayer alex;

    /**
     * Runs before every test and again inside vaultSurvivesARestart, where it replaces server and
     * alex with new objects over the same folder; Op joins with the flag true and Alex with false,
     * and in these tests only Op gets past the admin permission checks.
     */
    @BeforeEach
    void start() throws Exception {
        server = new StandInServer(dir, getClass().getClassLoader());
        alex = server.join("Alex", false);
        server.join("Op", true);
    }

    /** Runs the command lines as who; answers what who was told since the last call, colours stripped. */
    private List<String> run(String who, String... lines) {
        for (String line : lines) server.command(who, line);
        // Console messages are kept apart from players'; a name that never joined gives null from
        // players, and the next line then fails.
        Sender sender = who.equals("console") ? server.console : server.players.get(who);
        List<String> messages = sender.messages.stream().map(ChatColor::stripColor).toList();
        // Clearing here is what limits each call's answer to new messages; run with no lines only
        // collects them, as die does.
        sender.messages.clear();
        return messages;
    }

    /** Alex dies holding two of each item; answers what Alex was told. */
    private List<String> die(Material... items) {
        // With no arguments Alex dies holding nothing, which the vault-numbering test expects to
        // produce no message at all.
        for (Material item : items) server.give("Alex", item, 2);
        server.die("Alex");
        return run("Alex");
    }

    private String file(String name) throws Exception {
        return Files.readString(dir.toPath().resolve("plugins/DeathVault/" + name));
    }

    private List<Material> ground() {
        // Keeps the order in which drops were recorded, so tests can also check which vault or
        // item fell first.
        return server.ground.stream().map(drop -> drop.item().getType()).toList();
    }

    @Test
    void startWritesFilesAndEveryCommandAnswers() throws Exception {
        assertTrue(file("config.yml").contains("material: DIAMOND"));
        // Before any death data.yml exists and is empty.
        assertEquals("", file("data.yml"));
        // Answers line up with the commands because run sends them in order; the console gets one
        // refusal or usage line for each.
        assertEquals(List.of("Only players can view vaults.", "Only players can recover vaults.", "Usage: /setpayment <item> <amount>",
                "Usage: /exception <add|remove|list> [item]", "/deathvault reload"),
                run("console", "/vault", "/recover", "/setpayment", "/exception", "/deathvault"));
    }

    @Test
    void deathFillsNumberedVaultsAndDropsPaymentAndExceptions() throws Exception {
        run("Op", "/exception add bread");
        // Trace: Alex holds two each of DIAMOND, STONE, IRON_SWORD and BREAD; DIAMOND is the
        // default payment and BREAD was just made an exception, so both fall, while STONE and
        // IRON_SWORD go into Vault #1.
        assertEquals(List.of("Some items were not saved and fell to the ground.", "Your items were saved in Vault #1."),
                die(Material.DIAMOND, Material.STONE, Material.IRON_SWORD, Material.BREAD));
        assertEquals(List.of(Material.DIAMOND, Material.BREAD), ground());
        assertTrue(file("data.yml").contains("type: IRON_SWORD"));
        // Each death with something to keep gets the next number.
        assertEquals(List.of("Your items were saved in Vault #2."), die(Material.STONE));
        assertEquals(List.of(), die());
    }

    @Test
    void vaultListsAChestPerVault() {
        die(Material.STONE, Material.APPLE);
        die(Material.BOW);
        run("Alex", "/vault");
        // alex.open is read directly, not through run, so titles and names keep their colour
        // codes.
        assertEquals("§8Your Death Vaults", alex.open.title);
        // Slot 1 is the chest for the second death, which holds one stack of two bows, so Items
        // Stored reads 1, not 2.
        ItemStack second = alex.open.slots[1];
        assertEquals("§e§lVault #2", second.getItemMeta().getDisplayName());
        assertTrue(second.getItemMeta().getLore().contains("§7Items Stored: §f1"));
    }

    @Test
    void clickingAChestPreviewsItAndBothGuisStayReadOnly() {
        die(Material.STONE, Material.APPLE);
        run("Alex", "/vault");
        // click and drag are expected to return true both on the vault list and on the preview.
        assertTrue(server.drag("Alex"));
        assertTrue(server.click("Alex", 0));
        assertEquals("§8Preview Vault #1", alex.open.title);
        // APPLE was given second and shows in slot 1 of the preview.
        assertEquals(Material.APPLE, alex.open.slots[1].getType());
        assertTrue(server.click("Alex", 1));
        assertTrue(server.drag("Alex"));
    }

    @Test
    void recoverTakesPaymentAndDropsTheNewestOrNamedVault() {
        die(Material.STONE);
        die(Material.BOW);
        // Trace: three diamonds pay 1 each for two recoveries, leaving the single stack at 1; the
        // bare /recover takes Vault #2, so BOW falls before STONE.
        server.give("Alex", Material.DIAMOND, 3);
        assertEquals(List.of("Vault #2 recovered for 1x DIAMOND.", "Vault #1 recovered for 1x DIAMOND.", "You have no vaults."),
                run("Alex", "/recover", "/recover 1", "/vault"));
        assertEquals(List.of(Material.BOW, Material.STONE), ground());
        assertEquals(1, alex.inventory.slots[0].getAmount());
    }

    @Test
    void setPaymentChangesWhatRecoverAsksAndTooLittleTakesNothing() throws Exception {
        // The lower-case name still matches EMERALD, and the config file is rewritten at once.
        assertEquals(List.of("Payment set to 3x EMERALD."), run("Op", "/setpayment emerald 3"));
        assertTrue(file("config.yml").contains("material: EMERALD\n  amount: 3"));
        die(Material.STONE);
        // Two emeralds against a price of 3: the refusal leaves the stack untouched at 2.
        server.give("Alex", Material.EMERALD, 2);
        assertEquals(List.of("You need 3x EMERALD to recover this vault."), run("Alex", "/recover"));
        assertEquals(2, alex.inventory.slots[0].getAmount());
    }

    @Test
    void exceptionsAreAddedListedAndRemovedInConfig() throws Exception {
        // apple and APPLE name the same material, so the second add counts as a duplicate.
        assertEquals(List.of("Added APPLE to the exceptions.", "APPLE is already an exception.", "Exceptions: APPLE"),
                run("Op", "/exception add apple", "/exception add APPLE", "/exception list"));
        assertTrue(file("config.yml").contains("exceptions:\n- APPLE"));
        die(Material.APPLE, Material.STONE);
        assertEquals(List.of(Material.APPLE), ground());
        assertEquals(List.of("Removed APPLE from the exceptions.", "APPLE is not an exception."),
                run("Op", "/exception remove apple", "/exception remove apple"));
        // An emptied list is written by the YAML dump as [].
        assertTrue(file("config.yml").contains("exceptions: []"));
    }

    @Test
    void reloadReadsConfigFromDisk() throws Exception {
        // Raises the payment amount from 1 to 5 on disk; the reload alone makes the plugin use it,
        // with no restart.
        Files.writeString(dir.toPath().resolve("plugins/DeathVault/config.yml"), file("config.yml").replace("amount: 1", "amount: 5"));
        assertEquals(List.of("DeathVault configuration reloaded!"), run("console", "/deathvault reload"));
        die(Material.STONE);
        assertEquals(List.of("You need 5x DIAMOND to recover this vault."), run("Alex", "/recover"));
    }

    @Test
    void tabCompletesVaultIdsForPlayersAndMaterialsForOpsOnly() {
        die(Material.STONE);
        die(Material.STONE);
        // Vault ids are offered as strings, in order.
        assertEquals(List.of("1", "2"), server.tab("Alex", "/recover "));
        assertEquals(List.of("add", "remove", "list"), server.tab("Op", "/exception "));
        // Completion matches regardless of case; the Material enum declares only BOW starting with
        // BO and only EMERALD starting with EM.
        assertEquals(List.of("BOW"), server.tab("Op", "/exception add bo"));
        assertEquals(List.of("EMERALD"), server.tab("Op", "/setpayment EM"));
        // Alex is not an op, so admin commands complete to nothing.
        assertEquals(List.of(), server.tab("Alex", "/exception "));
    }

    @Test
    void vaultSurvivesARestart() throws Exception {
        die(Material.STONE);
        // stop and then start build a new server over the same folder, so the vault can only come
        // back from what was written to disk.
        server.stop();
        start();
        run("Alex", "/vault");
        assertEquals("§e§lVault #1", alex.open.slots[0].getItemMeta().getDisplayName());
        server.give("Alex", Material.DIAMOND, 1);
        assertEquals(List.of("Vault #1 recovered for 1x DIAMOND."), run("Alex", "/recover 1"));
        assertEquals(Material.STONE, server.ground.get(0).item().getType());
        // The stack keeps its amount of 2 through the save and reload.
        assertEquals(2, server.ground.get(0).item().getAmount());
    }

    @Test
    void missingOrUnknownVaultIsRefused() {
        assertEquals(List.of("You have no vaults.", "You have no vaults."), run("Alex", "/vault", "/recover"));
        die(Material.STONE);
        // A non-number and an id with no vault get the same answer.
        assertEquals(List.of("Invalid vault ID!", "Invalid vault ID!"), run("Alex", "/recover x", "/recover 7"));
    }

    @Test
    void adminCommandsRefuseOthersAndBadArguments() {
        assertEquals(List.of("You do not have permission.", "You do not have permission.", "You do not have permission."),
                run("Alex", "/setpayment stone 1", "/exception list", "/deathvault reload"));
        // Material declares no GRAVEL constant, so that name counts as unknown; 0 fails the
        // positive-amount check.
        assertEquals(List.of("Invalid item material!", "Amount must be a positive number!", "Invalid item material!"),
                run("Op", "/setpayment gravel 1", "/setpayment stone 0", "/exception add gravel"));
    }
}
