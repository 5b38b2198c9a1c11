package com.jaltetec.qcutil.args;

/**
 * This is an interface for a defining class which will detect marking strings and compare argument strings with the marking strings.
 */
public interface ArgumentFilter {

    /**
     * Returns if a string is a marking string or isn't it.
     * 
     * @param string The string which will be checked for being a marking string.
     * @return Whether the given string is a marking string or not.
     */
    public boolean isMark(String string);

    /**
     * Compares two strings, taking marking strings into account.
     * 
     * @param senderString The string made by the user.
     * @param controllerString The string which names an argument and also has marks for the argument on it.
     * @param allowIncomplete If this is {@code true}, not fully parsed argument segments made by the user will also pass the filter.
     * @return If the strings "match" or not.
     */
    public boolean equalsWithMarkString(String senderString, String controllerString, boolean allowIncomplete);

}
