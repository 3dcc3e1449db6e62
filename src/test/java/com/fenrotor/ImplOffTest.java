/*
 * Starts the launcher with MG_Impl off and one product code, and checks that the menu then lists
 * just the JAD's two games.
 */
package com.fenrotor;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

/** MG_Impl off: the menu has no product item. */
public class ImplOffTest {

    @BeforeClass
    public static void start() throws Exception {
        Phone.start(Phone.jad("MG_Impl: off", "MG_PRODUCTS: TET"), "en");
    }

    @Test
    public void menuHasOnlyTheGames() throws Exception {
        assertEquals(2, Phone.number(Phone.menu(), "itemCount"));
    }
}
