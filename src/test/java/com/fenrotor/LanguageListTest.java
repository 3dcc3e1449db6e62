/*
 * Starts the launcher under a Japanese default locale and drives the language list by key presses,
 * checking that the selection wraps both ways and that fire opens the menu with the chosen
 * language's texts.
 */
package com.fenrotor;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

/** A locale with no language of its own shows the list, which wraps and loads the choice. */
public class LanguageListTest {

    @BeforeClass
    public static void start() throws Exception {
        Phone.start(Phone.JAD, "ja");
    }

    @Test
    public void listWrapsAndFireLoadsChosenLanguage() throws Exception {
        Object menu = Phone.menu();
        assertEquals(0, Phone.number(menu, "screenState"));
        Phone.press(-1);
        // From the first entry, -1 wraps to index 4, and NUM8 then wraps from 4 back to 0, so the
        // list holds five entries.
        assertEquals(4, Phone.number(menu, "selectedLanguage"));
        Phone.press(Canvas.KEY_NUM8);
        assertEquals(0, Phone.number(menu, "selectedLanguage"));
        Phone.press(-2, Canvas.KEY_NUM2, -2, -2, -2);
        // From 0, -2 goes to 1, NUM2 back to 0, then three -2 presses reach 3.
        assertEquals(3, Phone.number(menu, "selectedLanguage"));
        Phone.press(-5);
        assertEquals(1, Phone.number(menu, "screenState"));
        String[] texts = (String[]) Phone.get(menu, "texts");
        assertEquals("Kaufen", texts[0]);
        assertEquals("Zur\u00fcck", texts[1]);
    }
}
