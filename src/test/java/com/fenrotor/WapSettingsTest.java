/*
 * Starts with product codes HPP, XYZ and TET, and checks that the menu keeps the known codes in
 * listed order without the unknown one. It also checks that fire in the carousel does nothing on a
 * product whose buy URI is blank but opens the page of one that has a URI.
 */
package com.fenrotor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

/** MG_PRODUCTS with an unknown code, and MG_Impl wap with a blank MG_BUYURI for one product. */
public class WapSettingsTest {

    @BeforeClass
    public static void start() throws Exception {
        Phone.start(Phone.jad("MG_Impl: WAP", "MG_PRODUCTS: HPP,XYZ,TET", "MG_BUYURI_HPP: ",
                "MG_BUYURI_TET: http://localhost:8080/buy/TET"), "en");
    }

    @Test
    public void unknownCodeIsSkippedAndOrderKept() throws Exception {
        // There are three slots for three codes: the known ones fill the first two in listed order
        // and the last stays -1, giving a productCount of 2.
        assertArrayEquals(new int[] { 2, 0, -1 }, (int[]) Phone.get(Phone.menu(), "productIndexes"));
        assertEquals(2, Phone.number(Phone.menu(), "productCount"));
        assertEquals(3, Phone.number(Phone.menu(), "itemCount"));
    }

    @Test
    public void blankBuyUriIgnoresFireOnItsPage() throws Exception {
        Phone.press(-1, -5);
        Object page = Phone.page();
        assertEquals(0, Phone.number(page, "pageIndex"));
        // The blank MG_BUYURI_HPP puts the first product's page in button mode 1, so the next fire
        // leaves the carousel at state 2.
        assertEquals(1, Phone.number(page, "buttonMode"));
        Phone.press(-5);
        assertEquals(2, Phone.number(page, "state"));
        // -4 moves to the second product, TET, whose URI is set, so fire opens its page.
        Phone.press(-4, -5);
        assertEquals(1, Phone.number(page, "pageIndex"));
        assertEquals(3, Phone.number(page, "state"));
    }
}
