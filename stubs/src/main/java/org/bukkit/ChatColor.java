// Stand-in for the Bukkit API, not the real one: only the colours that PluginManager names.
package org.bukkit;

/**
 * A chat colour; its string form is the colour code, '\u00A7' and one character.
 */
public enum ChatColor {

    AQUA('b'), DARK_AQUA('3'), DARK_GREEN('2'), GOLD('6'), GREEN('a'), RED('c'), RESET('r'), YELLOW('e');

    private final char code;

    private ChatColor(char code) {

        this.code = code;
    }

    /**
     * Removes every colour code from a message, as the console shows it.
     */
    public static String stripColor(String message) {

        // Strips any character after §; Bukkit only valid codes.
        return message == null ? null : message.replaceAll("\u00A7.", "");
    }

    @Override
    public String toString() {

        return "\u00A7" + code;
    }

}
