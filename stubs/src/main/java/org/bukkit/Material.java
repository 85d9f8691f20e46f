// Stand-in for the Bukkit API: a few common item materials, not the full list.
package org.bukkit;

import java.util.Locale;

public enum Material {
    AIR, STONE, DIRT, COBBLESTONE, OAK_LOG, OAK_PLANKS, TORCH, CHEST, COAL, IRON_INGOT, GOLD_INGOT,
    DIAMOND, EMERALD, REDSTONE, LAPIS_LAZULI, NETHERITE_INGOT, DIAMOND_BLOCK, IRON_SWORD, DIAMOND_SWORD,
    IRON_PICKAXE, DIAMOND_PICKAXE, BOW, ARROW, SHIELD, APPLE, GOLDEN_APPLE, BREAD, COOKED_BEEF,
    ENDER_PEARL, TOTEM_OF_UNDYING;

    public static Material matchMaterial(String name) {
        try {
            return valueOf(name.toUpperCase(Locale.ROOT).replaceFirst("^MINECRAFT:", ""));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
