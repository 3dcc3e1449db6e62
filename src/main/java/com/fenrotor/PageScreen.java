/*
 * Holds the state of the product pages shown while MenuCanvas is in screen 2: state 2 is a product
 * page and state 3 a text page with two buttons. handleKey moves pageIndex, selectedButton and
 * state, and returns true only to send the canvas back to its menu. buttonMode comes from
 * MenuCanvas.implMode and whether the current product has a purchase URI; it is recomputed on
 * entering state 2 and on every page change. MenuCanvas.paint reads these fields, and paintFooter
 * draws the footer both states share.
 */
package com.fenrotor;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;

import unnamed.SplashCanvas;

public final class PageScreen {

    int state;
    /**
     * Position among the enabled products; it picks the image through MenuCanvas.productIndexes
     * and the URI at texts[6+pageIndex].
     */
    int pageIndex;
    int buttonMode;
    MenuCanvas canvas;
    BitmapFont font;

    public PageScreen(MenuCanvas menuCanvas, BitmapFont font) {
        this.buttonMode = 0;
        this.canvas = menuCanvas;
        this.font = font;
    }

    final void setState(int state) {
        this.state = state;
        if(state == 2) updateButtonMode();
    }

    /**
     * Mode 1 (implMode 1, no purchase URI) hides animation and left soft key and ignores select.
     * Mode 2 (implMode 2, or 3 without a URI) shows text 5 with no buttons.
     */
    private void updateButtonMode() {
        buttonMode = 0;

        switch(MenuCanvas.implMode) {
            case 2:
                buttonMode = 2;
                break;
            case 1:
                if(getText(6+pageIndex) == null) buttonMode = 1;
                break;
            case 3:
                if(getText(6+pageIndex) == null) buttonMode = 2;
                break;
        }
    }

    public final boolean handleKey(int keyCode) {
        // All keys are ignored while SplashCanvas.isValid() returns true.
        if(SplashCanvas.isValid()) return false;
        
        switch(state) {
            case 2:
                switch(keyCode) {

                    case -3:
                        pageIndex--;
                        // Left and right wrap over productCount, e.g. left from page 0 of 2 goes
                        // to page 1. The animation restarts for the new page.
                        if(pageIndex < 0) pageIndex = canvas.productCount - 1;
                        updateButtonMode();
                        animFrame = 0;
                        break;
                    case -4:
                        pageIndex++;
                        if(pageIndex == canvas.productCount) pageIndex = 0;
                        updateButtonMode();
                        animFrame = 0;
                        break;
                    case -7:
                        return true;
                    case -5:
                    case -6:
                        // Mode 1 has no purchase URI, so select does nothing; otherwise the text
                        // page opens with its first button chosen.
                        if(buttonMode == 1) break;
                        selectedButton = 0;
                        setState(3);
                        break;
                }
                break;
            case 3:
                switch(keyCode) {
                    case -1:
                        selectedButton--;
                        if(selectedButton < 0) selectedButton = 1;
                        break;
                    case -2:
                        selectedButton++;
                        if(selectedButton > 1) {
                            selectedButton = 0;
                        }
                        break;
                    case -5:
                    case -6:
                        if(buttonMode == 2) break;
                        
                        // The first button opens the product's URI with platformRequest and then
                        // ends the application; the second button, like the right soft key,
                        // returns to the product page.
                        if(selectedButton == 0) {
                            String p = null;
                            if(SplashCanvas.isValid() == false) {
                                p = canvas.texts[6+pageIndex];
                            }
                            
                            try {
                                Selector.instance.platformRequest(p);
                            }
                            catch(IOException e) {
                                e.printStackTrace();
                            }
                            
                            Selector.instance.notifyDestroyed();
                        }
                        else {
                            setState(2);
                        }
                        break;
                    case -7:
                        setState(2);
                        break;
                }
                
                canvas.repaint();
                canvas.serviceRepaints();
                break;
        }
        return false;
    }

    final String getText(int idx) {
        return canvas.texts[idx];
    }
    
    /**
     * animFrame and toggle are advanced by MenuCanvas.paint; selectedButton is 0 or 1.
     */
    int animFrame;
    boolean toggle;
    int selectedButton;

    final void paintFooter(Graphics g) {
        g.setClip(0, 0, 176, 208);
        //draw footer
        g.setColor(0x000000);
        g.drawImage(MenuCanvas.getImage(2), 0, 208, Graphics.BOTTOM | Graphics.LEFT);

        g.drawImage(MenuCanvas.getImage(25), 176, 208 - MenuCanvas.footerHeight/2, Graphics.RIGHT | Graphics.VCENTER);
        
        // The left soft-key image is hidden in mode 1, and in mode 2 on the text page, where
        // select does nothing.
        if(buttonMode != 1) {
            if(buttonMode != 2 || state != 3) {
                g.drawImage(MenuCanvas.getImage(0), 0, 208 - MenuCanvas.footerHeight / 2, Graphics.LEFT | Graphics.VCENTER);
            }
        }
    }
}
