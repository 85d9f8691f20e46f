// Stand-in for a Minecraft server: loads one plugin, holds its players and one world, and fires
// the plugin's events. Tests call its methods; main runs them from a console.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Item;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

/**
 * Imitates the server, plugin manager and one world at once, so getName answers "world" both for
 * the world and for the server, whose Bukkit name is the server software's instead.
 */
public class StandInServer implements Server, PluginManager, World {
    /** An item lying in the world. */
    public record Drop(Location location, ItemStack item) implements Item { }

    public final Sender console = new Sender("console", true);
    public final Map<String, StandInPlayer> players = new HashMap<>();
    public final List<Drop> ground = new ArrayList<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final Map<Method, Listener> handlers = new LinkedHashMap<>();
    private final JavaPlugin plugin;

    /** Loads the plugin that the loader's plugin.yml names, with its data folder in folder/plugins/, and enables it. */
    @SuppressWarnings("unchecked")
    public StandInServer(File folder, ClassLoader loader) throws Exception {
        Bukkit.setServer(this);
        Map<String, Object> description;
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            description = new Yaml().load(Objects.requireNonNull(in, "plugin.yml not found"));
        }
        ((Map<String, Map<String, Object>>) description.getOrDefault("commands", Map.of())).forEach((name, keys) -> {
            PluginCommand command = new PluginCommand(name);
            if (keys != null && keys.get("usage") != null) command.setUsage(keys.get("usage").toString());
            commands.put(name.toLowerCase(), command);
        });
        String name = (String) description.get("name");
        plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getConstructor().newInstance();
        plugin.init(this, new File(folder, "plugins/" + name), Logger.getLogger(name), commands);
        plugin.onEnable();
    }

    @Override
    public PluginManager getPluginManager() {
        return this;
    }

    @Override
    public Inventory createInventory(InventoryHolder owner, int size, String title) {
        return new StandInInventory(owner, size, title);
    }

    /**
     * Unlike Bukkit, the owner argument is ignored, only public methods are scanned, and event
     * priority and ignoreCancelled are not read, so handlers run in registration order even for
     * cancelled events.
     */
    @Override
    public void registerEvents(Listener listener, Plugin owner) {
        for (Method method : listener.getClass().getMethods()) {
            if (method.isAnnotationPresent(EventHandler.class)) handlers.put(method, listener);
        }
    }

    /**
     * Bukkit logs a handler's exception and goes on to the remaining handlers; here the first
     * failure is rethrown and the rest are skipped.
     */
    private <T> T fire(T event) {
        for (Map.Entry<Method, Listener> handler : handlers.entrySet()) {
            if (!handler.getKey().getParameterTypes()[0].isInstance(event)) continue;
            try {
                handler.getKey().invoke(handler.getValue(), event);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        return event;
    }

    @Override
    public String getName() {
        return "world";
    }

    /**
     * The item lies at exactly the given location, without the small random offset Bukkit adds
     * when dropping naturally.
     */
    @Override
    public Item dropItemNaturally(Location location, ItemStack item) {
        Drop drop = new Drop(location, item);
        ground.add(drop);
        return drop;
    }

    public StandInPlayer join(String name, boolean op) {
        return players.computeIfAbsent(name, n -> new StandInPlayer(n, op, this));
    }

    public void give(String name, Material material, int amount) {
        players.get(name).inventory.add(new ItemStack(Objects.requireNonNull(material, "unknown material"), amount));
    }

    /** The inventory becomes the drops; what the plugin leaves in them falls to the ground. */
    public void die(String name) {
        StandInPlayer player = players.get(name);
        List<ItemStack> drops = new ArrayList<>(Arrays.stream(player.inventory.slots).filter(Objects::nonNull).toList());
        Arrays.fill(player.inventory.slots, null);
        fire(new PlayerDeathEvent(player, drops));
        for (ItemStack item : drops) dropItemNaturally(player.getLocation(), item);
    }

    /** Runs a line such as "/recover 2" for a player or, by the name "console", the console. */
    public void command(String who, String line) {
        String[] words = line.substring(1).split(" ");
        PluginCommand command = commands.get(words[0].toLowerCase());
        if (command == null) sender(who).sendMessage("Unknown command");
        else command.execute(sender(who), words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    /** The completions for the line's last word, which may be empty. */
    public List<String> tab(String who, String line) {
        String[] words = line.substring(1).split(" ", -1);
        PluginCommand command = commands.get(words[0].toLowerCase());
        return command == null ? List.of() : command.tabComplete(sender(who), words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    private Sender sender(String who) {
        return who.equals("console") ? console : players.get(who);
    }

    /** Clicks a slot of the open GUI; answers whether the plugin cancelled the click. */
    public boolean click(String name, int slot) {
        StandInPlayer player = players.get(name);
        return fire(new InventoryClickEvent(player, player.open, player.open.slots[slot])).isCancelled();
    }

    public boolean drag(String name) {
        StandInPlayer player = players.get(name);
        return fire(new InventoryDragEvent(player, player.open)).isCancelled();
    }

    public void stop() {
        plugin.onDisable();
    }

    /** Starts the plugin jar given as the first argument and reads console lines until "stop". */
    public static void main(String[] args) throws Exception {
        URLClassLoader loader = new URLClassLoader(new URL[] {new File(args[0]).toURI().toURL()}, StandInServer.class.getClassLoader());
        StandInServer server = new StandInServer(new File("."), loader);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null && !line.trim().equals("stop"); ) {
            try {
                server.console(line);
            } catch (RuntimeException e) {
                System.out.println("Error: " + e.getMessage());
            }
        }
        server.stop();
    }

    private void console(String line) {
        String[] words = line.trim().split(" +");
        switch (words[0]) {
            case "" -> { }
            case "join" -> join(words[1], words.length > 2 && words[2].equals("op"));
            case "give" -> give(words[1], Material.matchMaterial(words[2]), words.length > 3 ? Integer.parseInt(words[3]) : 1);
            case "die" -> die(words[1]);
            case "tab" -> System.out.println(tab(words[1], line.substring(line.indexOf('/'))));
            case "click" -> System.out.println(click(words[1], Integer.parseInt(words[2])) ? "cancelled" : "not cancelled");
            case "drag" -> System.out.println(drag(words[1]) ? "cancelled" : "not cancelled");
            case "inv" -> print(players.get(words[1]).inventory.slots);
            case "view" -> {
                System.out.println(ChatColor.stripColor(players.get(words[1]).open.title));
                print(players.get(words[1]).open.slots);
            }
            case "ground" -> ground.forEach(drop -> System.out.printf("%s at %s %d %d %d%n", describe(drop.item()), getName(),
                    drop.location().getBlockX(), drop.location().getBlockY(), drop.location().getBlockZ()));
            default -> command(words[0], line.substring(line.indexOf('/')));
        }
    }

    private static void print(ItemStack[] slots) {
        for (int slot = 0; slot < slots.length; slot++) if (slots[slot] != null) System.out.println(slot + ": " + describe(slots[slot]));
    }

    private static String describe(ItemStack item) {
        String meta = item.hasItemMeta() ? " " + item.getItemMeta().getDisplayName() + " " + item.getItemMeta().getLore() : "";
        return ChatColor.stripColor(item.getType() + " x" + item.getAmount() + meta);
    }
}
