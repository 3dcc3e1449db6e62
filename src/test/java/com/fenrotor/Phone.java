package com.fenrotor;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Locale;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Displayable;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

import static org.junit.Assert.assertTrue;

/**
 * Runs the launcher in MicroEmulator headless, in this JVM, and reaches its classes through the
 * MIDlet's own class loader. One emulator a JVM: the launcher's statics live as long as it.
 */
final class Phone {

    static final String JAD = "src/main/jad/Selector.jad";

    /** Texts that the emulator reported, platformRequest's URL among them. */
    static final List<String> messages = new Vector<String>();

    private Phone() {
    }

    /** A JAD with the project's MIDlet and game lines and the given settings lines. */
    static String jad(String... settings) throws Exception {
        File file = File.createTempFile("settings", ".jad", new File("target"));
        StringBuilder text = new StringBuilder("MIDlet-1: Selector, , com.fenrotor.Selector\n"
                + "MIDlet-Name: Selector\nMIDlet-Vendor: Fenrotor\nMIDlet-Version: 1.0\n"
                + "Game-1: 1, Game One, game.StandInGame\nGame-2: 2, Game Two, game.StandInGame\n");
        for (String line : settings) text.append(line).append('\n');
        FileOutputStream out = new FileOutputStream(file);
        out.write(text.toString().getBytes("ISO-8859-1"));
        out.close();
        return file.getPath();
    }

    /** Starts the launcher with the JAD and locale, and waits through the splash for the launcher's canvas. */
    static void start(final String jad, String language) throws Exception {
        Locale.setDefault(new Locale(language));
        Message.addListener(new MessageListener() {
            public void showMessage(int level, String title, String text, Throwable throwable) {
                messages.add(text);
            }
        });
        Thread host = new Thread(new Runnable() {
            public void run() {
                Headless.main(new String[] { "--appclasspath", "target/classes", "--propertiesjad", jad,
                        "com.fenrotor.Selector" });
            }
        });
        host.setDaemon(true);
        host.start();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return current() != null && current().getClass().getName().equals("com.fenrotor.MenuCanvas");
            }
        });
    }

    static Displayable current() {
        if (MIDletBridge.getMIDletAccess() == null || MIDletBridge.getMIDletAccess().getDisplayAccess() == null)
            return null;
        return MIDletBridge.getMIDletAccess().getDisplayAccess().getCurrent();
    }

    /** Presses the keys one after another, each handled before the next. */
    static void press(int... keys) throws Exception {
        for (int key : keys) {
            DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
            display.keyPressed(key);
            final CountDownLatch handled = new CountDownLatch(1);
            display.getDisplay().callSerially(new Runnable() {
                public void run() {
                    handled.countDown();
                }
            });
            // A MIDlet that ended meanwhile takes its event queue with it.
            handled.await(2, TimeUnit.SECONDS);
        }
    }

    static boolean ended() {
        return !MIDletBridge.getCurrentMIDlet().getClass().getName().equals("com.fenrotor.Selector");
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 100 && !condition.call(); i++) Thread.sleep(100);
        assertTrue("timed out", condition.call());
    }

    /** The launcher's own copy of a class, as the emulator loaded it. */
    static Class<?> type(String name) throws Exception {
        return Class.forName(name, true, MIDletBridge.getCurrentMIDlet().getClass().getClassLoader());
    }

    /** A field of the object, or a static field of the class when given a class. */
    static Object get(Object owner, String name) throws Exception {
        Class<?> type = owner instanceof Class ? (Class<?>) owner : owner.getClass();
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner instanceof Class ? null : owner);
    }

    static int number(Object owner, String name) throws Exception {
        return ((Integer) get(owner, name)).intValue();
    }

    /** The launcher's menu canvas. */
    static Object menu() throws Exception {
        return get(type("com.fenrotor.Selector"), "menu");
    }

    /** The menu's purchase pages. */
    static Object page() throws Exception {
        return get(menu(), "page");
    }
}
