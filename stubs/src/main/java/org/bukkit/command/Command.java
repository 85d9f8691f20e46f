// Stand-in for the Bukkit API.
package org.bukkit.command;

public abstract class Command {
    private final String name;
    /**
     * Empty here; Bukkit uses "/" plus the name.
     */
    private String usageMessage = "";

    protected Command(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String getUsage() {
        return usageMessage;
    }

    public Command setUsage(String usage) {
        usageMessage = usage;
        return this;
    }
}
