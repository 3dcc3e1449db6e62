package com.fenrotor;

import java.util.Vector;

/**
 * GameEntry holds information about a game module listed in the
 * game selector menu: its display title and the class name to load.
 */
public final class GameEntry {
    /**
     * The fully qualified class name of the game module.
     * 
     * This is the class that will be instantiated and loaded
     * by the Selector class.
     */
    public String className;
    
    /**
     * The display title of the game.
     */
    public String title;

    /**
     * Creates a new GameEntry by parsing a comma-separated metadata string.
     * 
     * The title and class name are extracted from positions 1 and 2 respectively;
     * the first field is not used. Empty fields are stored as null.
     * 
     * @param data a comma-separated string.
     * 
     * @see #splitCsv(String)
     */
    public GameEntry(String data) {
        // With null data both fields stay null; missing fields also stay null.
        if (data == null) return;
        Vector fields = splitCsv(data);
        if (fields.size() > 0) {
            if (fields.size() > 1) {
                // For example, "x, Chess , com.a.B" gives title "Chess" and class name "com.a.B".
                this.title = (String) fields.elementAt(1);
                if (this.title.length() == 0) {
                    this.title = null;
                }
                if (fields.size() > 2) {
                    this.className = (String) fields.elementAt(2);
                    if (this.className.length() == 0) {
                        this.className = null;
                    }
                }
            }
        }
    }

    /**
     * Splits a comma-separated string into individual field components.
     * 
     * Empty fields are preserved. Whitespace around each field is trimmed.
     * 
     * @param line the comma-separated string to parse.
     * @return a Vector containing the trimmed field Strings.
     *         Returns an empty Vector if the input string is empty.
     */
    private static Vector splitCsv(String line) {
        Vector fields = new Vector(5, 5);
        int len = line.length();
        // A nonempty line with n commas always yields n + 1 fields. Commas can't be escaped, so no
        // field can contain one.
        if (len == 0) return fields;
        int start = 0;

        int comma;
        while ((comma = line.indexOf(',', start)) != -1) {
            // "a,,b" gives "a", "" and "b", and the empty middle field is kept.
            fields.addElement(line.substring(start, comma).trim());
            start = comma + 1;
        }

        fields.addElement(line.substring(start, len).trim());
        return fields;
    }
}
