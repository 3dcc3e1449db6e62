package com.fenrotor;

import org.junit.BeforeClass;

/** MG_Impl missing: the menu has no product item, as ImplOffTest checks; this start hides its start. */
public class ImplMissingTest extends ImplOffTest {

    @BeforeClass
    public static void start() throws Exception {
        Phone.start(Phone.jad("MG_PRODUCTS: TET"), "en");
    }
}
