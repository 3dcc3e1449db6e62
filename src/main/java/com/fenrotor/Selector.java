/*
 * Shows a menu of game modules and then loads the chosen one by class name. The first startApp
 * only starts a splash thread; a later call runs initialize, which reads up to two Game-N
 * application properties into entries, prepares the shared MenuCanvas, picks a language from the
 * device locale, starts the menu thread and shows it. run, executed as a thread, frees the menu
 * and entries, instantiates the selected module and sets ready. The static fields menu, entries,
 * currentIndex and ready carry state between these steps.
 */
package com.fenrotor;

import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.SplashCanvas;

public class Selector extends MIDlet implements Runnable {
    public int gameCount;
    private static boolean initialized = false;
    public static MenuCanvas menu;
    public static int currentIndex = 0;
    public static boolean ready = false;
    public static Selector instance;
    private static Display display;
    public static GameEntry[] entries;
    private GameModule module;
    /**
     * Counts startApp calls that showed the splash; only the first call does, and later calls go
     * to initialize.
     */
    private static int startCount = 0;

    protected void startApp() {
        if (startCount == 0) {
            SplashCanvas splash = new SplashCanvas(this);
            new Thread(splash).start();
            ++startCount;
            return;
        }
        initialize();
    }

    protected void pauseApp() {
        if (ready) return;
    }

    protected void destroyApp(boolean unconditional) {
        // menu is set to null in run(), so it may already be gone here.
        if (menu != null)
            menu.releaseResources();
    }

    /**
     * Returns null and leaves module unchanged when the class cannot be found or instantiated or
     * is not a GameModule; otherwise it also stores the instance in module.
     */
    private GameModule loadModule(String className) {
        try {
            Object obj = Class.forName(className).newInstance();
            if (!(obj instanceof GameModule)) return null;
            module = (GameModule) obj;
            return module;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Clears each entry's strings and its slot so they can be collected; an exception from one
     * slot is printed and the loop goes on to the next.
     */
    private void unloadEntries() {
        for (int i = 0; i < gameCount; ++i) {
            try {
                entries[i].title = null;
                entries[i].className = null;
                entries[i] = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        System.gc();
    }

    public void run() {
        // The class name is read first because unloadEntries() nulls the entries it is read from.
        String className = entries[currentIndex].className;
        unloadEntries();
        menu = null;
        System.gc();
        try {
            // Waits 100 ms after the collection request before loading the module.
            Thread.sleep(100L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        try {
            loadModule(className);
            ready = true;
        } catch (Exception e) {
            return;
        }
    }

    /**
     * menu and entries are used here without being assigned, so both must already be non-null
     * before this is called.
     */
    public final void initialize() {
        instance = this;
        display = Display.getDisplay(this);

        // instance and display are refreshed on every call, but the rest runs once: later calls
        // return here once initialized or ready is set.
        if (ready || initialized) return;

        int i = 0;
        // Reads at most Game-1 and Game-2; a missing or empty property ends the scan early.
        while (i < 2) {
            String gameStr = getAppProperty("Game-" + (i + 1));
            if (gameStr == null || gameStr.length() == 0) break;
            GameEntry ge = new GameEntry(gameStr);
            // Grow the entry array when it is full
            if (gameCount >= entries.length) {
                // For example, with 2 entries in a full 2-slot array, a 6-slot array is made and
                // the 2 entries are copied into it.
                GameEntry[] grown = new GameEntry[gameCount + 4];
                System.arraycopy(entries, 0, grown, 0, gameCount);
                entries = grown;
            }
            entries[gameCount++] = ge;
            ++i;
        }

        menu.readProducts();
        menu.updateProductIndexes();
        MenuCanvas.implMode = menu.getImplMode();
        menu.screenState = 0;
        try {
            MenuCanvas.loadImages();
        } catch (IOException e) {
            e.printStackTrace();
        }
        menu.font = new BitmapFont();
        menu.itemCount = 2;
        // The menu has two items, plus one when implMode is nonzero.
        if (MenuCanvas.implMode != 0) ++menu.itemCount;
        menu.page = new PageScreen(menu, menu.font);
        menu.layoutSpacing();
        MenuCanvas.locale = System.getProperty("microedition.locale");
        // Locale prefixes en, fr, it, de and es map to languages 0 to 4 and reset the menu; any
        // other or missing locale leaves screenState at 0.
        if (MenuCanvas.locale != null) {
            if (MenuCanvas.locale.startsWith("en")) {
                menu.selectedLanguage = 0;
                menu.resetToMenu();
            } else if (MenuCanvas.locale.startsWith("fr")) {
                menu.selectedLanguage = 1;
                menu.resetToMenu();
            } else if (MenuCanvas.locale.startsWith("it")) {
                menu.selectedLanguage = 2;
                menu.resetToMenu();
            } else if (MenuCanvas.locale.startsWith("de")) {
                menu.selectedLanguage = 3;
                menu.resetToMenu();
            } else if (MenuCanvas.locale.startsWith("es")) {
                menu.selectedLanguage = 4;
                menu.resetToMenu();
            } else {
                menu.screenState = 0;
            }
        } else {
            menu.screenState = 0;
        }
        menu.running = true;
        new Thread(menu).start();
        // Read only after loadImages has run above.
        MenuCanvas.footerHeight = MenuCanvas.getImage(2).getHeight();
        display.setCurrent(menu);
        // Set last, so an exception thrown earlier in this method leaves initialize able to run
        // again.
        initialized = true;
    }
}
