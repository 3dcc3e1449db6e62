/*
 * Stand-in for the bundled games, which are other programs and not part of this project.
 * It does what a game does on start in this launcher: it opens its resource index, then
 * shows a plain screen that says which game slot started.
 */
package game;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import com.fenrotor.GameModule;
import com.fenrotor.Selector;

import unnamed.Dispatcher;

public class StandInGame extends GameModule {

    public StandInGame() {
        new Dispatcher(2);
        Form form = new Form("Game " + (Selector.currentIndex + 1));
        form.append("Game slot " + (Selector.currentIndex + 1) + " started.");
        Display.getDisplay(Selector.instance).setCurrent(form);
    }
}
