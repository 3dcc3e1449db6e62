package com.fenrotor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.concurrent.Callable;

import javax.microedition.lcdui.Form;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** A game's resource index is read across chunks; fire on a game item launches its module. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LaunchTest {

    @BeforeClass
    public static void start() throws Exception {
        Phone.start(Phone.JAD, "en");
    }

    @Test
    public void aDispatcherReadsIndexOfSelectedGame() throws Exception {
        // Game 1 is selected: its index is /res1_simsbowling.0 to .2, ten bytes a chunk.
        Object dispatcher = Phone.type("unnamed.Dispatcher").getConstructor(int.class).newInstance(2);
        Object index = Phone.get(dispatcher, "index");
        assertArrayEquals(new int[] { 0, 1000, 70000, 0 }, (int[]) Phone.get(index, "offsets"));
    }

    @Test
    public void bFireOnGameItemStartsItsModule() throws Exception {
        Object menu = Phone.menu();
        Phone.press(-2, -5);
        assertEquals(5, Phone.number(menu, "screenState"));
        Phone.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return Phone.current() instanceof Form;
            }
        });
        assertEquals("Game 2", Phone.current().getTitle());
        // The menu is freed before the module starts.
        assertEquals(null, Phone.get(Phone.type("com.fenrotor.Selector"), "menu"));
    }

    @Test
    public void cIndexCountByteWithHighBitSet() throws Exception {
        // Game 2 is selected: its index holds 64 entries, so its one count byte is 0x80.
        Object dispatcher = Phone.type("unnamed.Dispatcher").getConstructor(int.class).newInstance(2);
        int[] offsets = (int[]) Phone.get(Phone.get(dispatcher, "index"), "offsets");
        assertEquals(65, offsets.length);
        assertEquals(63000, offsets[63]);
    }
}
