/*
 * Starts the launcher with the default JAD in English and checks, in name order, the splash's end
 * state, the menu's language state and the menu's navigation. The right soft key in the last
 * method ends the MIDlet, so that method must run after the others.
 */
package com.fenrotor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.concurrent.Callable;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The splash leads to the game menu in the locale's language; the menu wraps and ends. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartTest {

    @BeforeClass
    public static void start() throws Exception {
        Phone.start(Phone.JAD, "en");
    }

    @Test
    public void aSplashRunsThenMenuCanvasIsShown() throws Exception {
        // The splash's static elapsed counter must stand at exactly 2048 once the menu is current.
        assertEquals(2048L, ((Long) Phone.get(Phone.type("unnamed.SplashCanvas"), "elapsed")).longValue());
        assertSame(Phone.menu(), Phone.current());
    }

    @Test
    public void bEnglishLocaleOpensMenuInEnglish() throws Exception {
        assertEquals(1, Phone.number(Phone.menu(), "screenState"));
        // With an English locale the menu skips the language list and opens at screen state 1 with
        // language 0.
        assertEquals(0, Phone.number(Phone.menu(), "selectedLanguage"));
        assertEquals("Buy", ((String[]) Phone.get(Phone.menu(), "texts"))[0]);
    }

    @Test
    public void cMenuWrapsAndRightSoftKeyEnds() throws Exception {
        Class<?> selector = Phone.type("com.fenrotor.Selector");
        assertEquals(3, Phone.number(Phone.menu(), "itemCount"));
        // -1 from item 0 wraps to the last of three items, index 2, and NUM8 from there wraps
        // forward to 0.
        Phone.press(-1);
        assertEquals(2, Phone.number(selector, "currentIndex"));
        Phone.press(Canvas.KEY_NUM8);
        assertEquals(0, Phone.number(selector, "currentIndex"));
        Phone.press(-7);
        Phone.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return Phone.ended();
            }
        });
    }
}
