/*
 * Checks how GameEntry splits a Game-N value at commas: fields one and two become the title and
 * class name, trimmed, and blank or absent fields become null.
 */
package com.fenrotor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** The Game-N setting: "n, Title, class name". */
public class GameEntryTest {

    @Test
    public void titleAndClassComeFromFieldsOneAndTwoTrimmed() {
        GameEntry entry = new GameEntry("1 ,  Chess , com.a.B ");
        assertEquals("Chess", entry.title);
        assertEquals("com.a.B", entry.className);
    }

    @Test
    public void emptyOrMissingFieldsGiveNull() {
        GameEntry empty = new GameEntry("1, ,");
        assertNull(empty.title);
        assertNull(empty.className);
        // With only two fields, the class name is absent and reads null while the title still
        // parses.
        GameEntry missing = new GameEntry("1, Chess");
        assertEquals("Chess", missing.title);
        assertNull(missing.className);
    }
}
