// Stand-in for a Minecraft server: one who types commands and receives messages.
package standin;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;

public class Sender implements CommandSender {
    public final String name;
    public final List<String> messages = new ArrayList<>();
    private final boolean op;

    /** An op, like the console, has every permission; others have none. */
    public Sender(String name, boolean op) {
        this.name = name;
        this.op = op;
    }

    @Override
    public void sendMessage(String message) {
        messages.add(message);
        System.out.println("[" + name + "] " + ChatColor.stripColor(message));
    }

    @Override
    public boolean hasPermission(String name) {
        return op;
    }
}
