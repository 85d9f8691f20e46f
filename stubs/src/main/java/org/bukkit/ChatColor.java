// Stand-in for the Bukkit API: colour codes in chat text.
package org.bukkit;

import java.util.regex.Pattern;

/**
 * Holds no colour constants, unlike Bukkit's ChatColor.
 */
public enum ChatColor {
    ;

    public static final char COLOR_CHAR = '\u00A7';

    public static String translateAlternateColorCodes(char altColorChar, String textToTranslate) {
        return Pattern.compile(Pattern.quote(String.valueOf(altColorChar)) + "([0-9a-fk-orx])", Pattern.CASE_INSENSITIVE)
                .matcher(textToTranslate).replaceAll(match -> COLOR_CHAR + match.group(1).toLowerCase());
    }

    public static String stripColor(String input) {
        return input == null ? null : input.replaceAll("(?i)" + COLOR_CHAR + "[0-9a-fk-orx]", "");
    }
}
