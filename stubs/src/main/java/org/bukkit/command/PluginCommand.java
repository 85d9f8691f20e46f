// Stand-in for the Bukkit API: a command that plugin.yml declares.
package org.bukkit.command;

import java.util.List;

public class PluginCommand extends Command {
    private CommandExecutor executor;
    private TabCompleter completer;

    public PluginCommand(String name) {
        super(name);
    }

    public void setExecutor(CommandExecutor executor) {
        this.executor = executor;
    }

    public void setTabCompleter(TabCompleter completer) {
        this.completer = completer;
    }

    /** Runs the executor and, when it returns false, shows the usage. */
    public boolean execute(CommandSender sender, String commandLabel, String[] args) {
        boolean handled = executor.onCommand(sender, this, commandLabel, args);
        if (!handled && !getUsage().isEmpty()) sender.sendMessage(getUsage().replace("<command>", commandLabel));
        return handled;
    }

    public List<String> tabComplete(CommandSender sender, String alias, String[] args) {
        return completer == null ? List.of() : completer.onTabComplete(sender, this, alias, args);
    }
}
