/*
 * Opens the purchase page with MG_Impl static and one product, checking that the page uses button
 * mode 2, that fire neither leaves the page nor ends the MIDlet, and that -7 still returns to the
 * carousel.
 */
package com.fenrotor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.BeforeClass;
import org.junit.Test;

/** MG_Impl static: the purchase page shows text 5 and offers no buttons. */
public class StaticSettingsTest {

    @BeforeClass
    public static void start() throws Exception {
        Phone.start(Phone.jad("MG_Impl: static", "MG_PRODUCTS: TET", "MG_BUYURI_TET: http://localhost:8080/buy/TET"),
                "en");
    }

    @Test
    public void purchasePageHasNoButtons() throws Exception {
        // -1 selects the product item, the first fire opens the carousel and the second opens the
        // only product's page.
        Phone.press(-1, -5, -5);
        Object page = Phone.page();
        assertEquals(3, Phone.number(page, "state"));
        assertEquals(2, Phone.number(page, "buttonMode"));
        Phone.press(-5);
        assertEquals(3, Phone.number(page, "state"));
        assertFalse(Phone.ended());
        Phone.press(-7);
        assertEquals(2, Phone.number(page, "state"));
    }
}
