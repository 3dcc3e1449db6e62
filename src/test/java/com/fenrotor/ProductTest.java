/*
 * Drives the product carousel and its purchase page by key presses, reading the menu's and page's
 * private state through Phone. Methods run in name order because each one starts where the
 * previous one left the screens: the carousel test ends on the menu, the text test opens a page
 * and climbs back, and the buy test ends the MIDlet, so it must come last. The pixel checks rely
 * on the font sheet painting in the one colour 0x101010, so lit rows can be counted and lit
 * columns located.
 */
package com.fenrotor;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Method;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The product carousel and the purchase page, with MG_Impl wap and three products. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ProductTest {

    @BeforeClass
    public static void start() throws Exception {
        Phone.start(Phone.JAD, "en");
    }

    @Test
    public void aCarouselCyclesProductsAndGoesBack() throws Exception {
        Object menu = Phone.menu();
        // -1 wraps the menu selection from the first item to the last, the product item, and -5
        // fires on it, opening the carousel on the first product.
        Phone.press(-1, -5);
        assertEquals(2, Phone.number(menu, "screenState"));
        assertEquals(2, Phone.number(Phone.page(), "state"));
        assertEquals(0, Phone.number(Phone.page(), "pageIndex"));
        // -4 steps forward: two presses reach index 2 and a third wraps to 0, so there are three
        // products; -3 steps back and wraps from 0 to 2.
        Phone.press(-4, -4);
        assertEquals(2, Phone.number(Phone.page(), "pageIndex"));
        Phone.press(-4);
        assertEquals(0, Phone.number(Phone.page(), "pageIndex"));
        Phone.press(-3);
        assertEquals(2, Phone.number(Phone.page(), "pageIndex"));
        Phone.press(-7);
        assertEquals(1, Phone.number(menu, "screenState"));
    }

    @Test
    public void bPageTextBreaksLinesAtMarks() throws Exception {
        // The menu selection still rests on the product item, so one fire opens the carousel and a
        // second opens the first product's text page, state 3.
        Phone.press(-5, -5);
        assertEquals(3, Phone.number(Phone.page(), "state"));
        String[] texts = (String[]) Phone.get(Phone.menu(), "texts");
        // Overwriting the menu's shared texts array changes what the next paint shows: a plain
        // space keeps one line, while the mark ~! breaks it into two.
        texts[2] = "A B";
        assertEquals(1, textLines());
        texts[2] = "A~!B";
        assertEquals(2, textLines());
        // Two -7 presses climb back from the page to the carousel and then to the menu.
        Phone.press(-7, -7);
        assertEquals(1, Phone.number(Phone.menu(), "screenState"));
    }

    @Test
    public void bRightAnchorEndsTextAtScreenEdge() throws Exception {
        // Draws "AB" with anchor 8, which is Graphics.RIGHT in MIDP, at x 176, the image's full
        // width, so the text should end exactly at the edge.
        Object font = Phone.get(Phone.page(), "font");
        Image image = Image.createImage(176, 208);
        font.getClass().getMethod("drawString", Graphics.class, String.class, int.class, int.class, int.class)
                .invoke(font, image.getGraphics(), "AB", 176, 0, 8);
        int[] row = new int[176];
        image.getRGB(row, 0, 176, 0, 0, 176, 1);
        // A and B are 11 and 9 pixels wide, and the font sheet is one flat colour.
        for (int x = 0; x < 176; x++) {
            // A and B together are 20 pixels wide, so with the right edge at 176 only x from 156
            // to 175 may hold the font colour in the top row.
            assertEquals("x = " + x, x >= 156, (row[x] & 0xFFFFFF) == 0x101010);
        }
    }

    @Test
    public void cBuyButtonHandsProductUriToDeviceAndEnds() throws Exception {
        Object page = Phone.page();
        // From the menu, fire opens the carousel, -4 moves to the second product and fire opens
        // its page.
        Phone.press(-5, -4, -5);
        assertEquals(3, Phone.number(page, "state"));
        // -2 moves the button focus from 0 to 1, and firing on that button returns to the carousel
        // rather than buying.
        Phone.press(-2);
        assertEquals(1, Phone.number(page, "selectedButton"));
        Phone.press(-5);
        assertEquals(2, Phone.number(page, "state"));
        // Reopening the page and firing buys: the emulator reports the second product's URI
        // through platformRequest and the MIDlet ends, which waitFor polls for.
        Phone.press(-5, -5);
        Phone.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return Phone.ended() && Phone.messages.contains(
                        "MIDlet requests that the device handle the following URL: http://localhost:8080/buy/SM2");
            }
        });
    }

    /**
     * Paints the text page off screen and counts the lines of text above the buttons: the font
     * sheet is one flat colour, so each line is a band of 20 rows in it.
     */
    private static int textLines() throws Exception {
        Image image = Image.createImage(176, 208);
        Object menu = Phone.menu();
        Method paint = menu.getClass().getMethod("paint", Graphics.class);
        paint.invoke(menu, image.getGraphics());
        int[] pixels = new int[176 * 208];
        image.getRGB(pixels, 0, 176, 0, 0, 176, 208);
        // Counts rows holding any pixel in the font colour, breaking after the first hit so each
        // row counts once; at 20 rows a line, 80 lit rows are 4 lines, 2 of them text once the two
        // button labels are taken off.
        int rows = 0;
        for (int y = 0; y < 208; y++) {
            for (int x = 0; x < 176; x++) {
                if ((pixels[y * 176 + x] & 0xFFFFFF) == 0x101010) {
                    rows++;
                    break;
                }
            }
        }
        // The two button labels take one line each.
        return rows / 20 - 2;
    }
}
