/*
 * Runs a fixed 176x208 selection menu with four screens chosen by screenState: a language picker
 * (0), an item list (1), product and text pages delegated to PageScreen (2), and a "please wait"
 * screen (5). Images come from one packed resource read by loadImages and decoded lazily by
 * getImage. Texts come from the chosen language file through loadStrings. keyPressed changes
 * screenState, selectedLanguage or Selector.currentIndex and then forces a repaint; paint draws
 * from that same state. readProducts must run before updateProductIndexes and getImplMode, which
 * both read enabledProducts, and loadImages must run before any getImage call.
 */
package com.fenrotor;

import com.nokia.mid.ui.FullCanvas;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.SplashCanvas;

public final class MenuCanvas extends FullCanvas implements Runnable {

    /** Current screen state. */
    int screenState;
    
    /** Whether the main loop thread is active. */
    public boolean running = false;
    
    //Languages
    public int selectedLanguage;
    /**
     * Indexed by selectedLanguage; the same index picks the file in languageFiles, image 6+index
     * (the menu's third item and the page header), and the three images from 26+3*index.
     */
    private final String languageNames[] = { "English", "Français", "Italiano", "Deutsch", "Español" };
    private final String languageFiles[] = { "/en.txt", "/fr.txt", "/it.txt", "/de.txt", "/es.txt" };
    /**
     * A code's position here selects its page image (11+position) and forms the MG_BUYURI_
     * property name read in loadStrings.
     */
    private final String productCodes[] = { "TET", "SM2", "HPP" };
    
    public static int footerHeight;
    public static String locale;
    /**
     * Read by keyPressed and PageScreen.updateButtonMode; getImplMode produces 0 to 3, and 0 keeps
     * the last menu item from opening the product pages.
     */
    public static int implMode;
    
    /**
     * Entries from index 0 hold lines of the language file; entries 6 to 8 hold one purchase URI
     * per enabled product, or null when the property is missing or blank.
     */
    public String texts[];
    
    BitmapFont font;
    /**
     * Static decode cache filled by getImage, so PageScreen's footer drawing shares it.
     */
    private static Image[] images;
    int itemCount;
    PageScreen page;
    private int spacing;
    private int listTop;
    
    private String enabledProducts[];
    /**
     * For each enabled-product position, the matching index into productCodes, or -1 while the
     * slot is unused.
     */
    private int productIndexes[] = new int[]{ -1, -1, -1 };
    /**
     * Number of product pages; updateProductIndexes recounts it, and PageScreen wraps pageIndex
     * with it.
     */
    public int productCount = 3;
    
    /**
     * selectedY and selectedHeight are captured while items are drawn and used by the
     * selection-box pass later in the same paint.
     */
    private int selectedY;
    /**
     * Height of the third item's box, from its top down to the footer.
     */
    private int lastBoxHeight;
    private int selectedHeight;
    
    /**
     * Encoded image bytes and their lengths from image.bin, kept so each image is decoded only
     * when first drawn.
     */
    private static int[] imageSizes;
    private static byte[][] imageData;
    
    /**
     * Entering screen 2 always starts at the first product and recomputes the page's button mode
     * through setState(2); other modes change only screenState.
     */
    private void setScreen(int mode) {
        screenState = mode;
        
        if(screenState == 2) {
            page.pageIndex = 0;
            page.setState(2);
        }
    }
    
    /**
     * Shares the height left above the footer equally among itemCount+1 gaps; the third slot is
     * measured with image 10 plus 6 pixels of padding. Example with three items: footer 20, items
     * 50 and 50, image 10 of 40 gives 208-20-50-50-46 = 42, so spacing is 42/4 = 10 after integer
     * division.
     */
    public final void layoutSpacing() {
        int availableSpace = 208 - getImage(2).getHeight(); //footer image
        
        for(int i = 0; i < itemCount; i++) {
            if(i == 2) availableSpace -= getImage(4+i+4).getHeight() + 3 + 3;
            else availableSpace -= getImage(4+i).getHeight();
        }

        spacing = availableSpace / (itemCount + 1);
        listTop = spacing;
    }

    /**
     * Each branch redraws the whole screen. In case 1 paint also records the selection geometry,
     * and on the product page it advances the blink and animation counters, so every call changes
     * those.
     */
    public final void paint(Graphics g) {
        g.setClip(0, 0, 176, 208);
        
        switch(screenState) {
            case 0:
                g.setClip(0, 0, 176, 208);
                
                //clear
                g.setColor(0x4D8F);
                g.fillRect(0, 0, 176, 208);
                
                //draw footer
                g.drawImage(getImage(2), 0, 208, Graphics.BOTTOM | Graphics.LEFT);
                
                g.drawImage(getImage(0), 0, 208 - footerHeight / 2, Graphics.LEFT | Graphics.VCENTER);
                
                // Five button images of equal height share the leftover height in six gaps, with
                // at least 1 pixel each; e.g. footer 20 and buttons 30 give (188-150)/6 = 6.
                int itemHeight = getImage(23).getHeight();
                int padding = 208 - getImage(2).getHeight();
                padding -= itemHeight * 5;
                
                int gap = padding / 6;
                if(gap <= 0) gap = 1;
                
                int buttonY = gap;
                
                for(int i = 0; i < 5; i++) {
                    g.drawImage(getImage(23), 88, buttonY, Graphics.TOP | Graphics.HCENTER);
                    if(selectedLanguage == i) g.drawImage(getImage(24), 88, buttonY, Graphics.TOP | Graphics.HCENTER);
                    // The label is centred vertically inside its button by offsetting half the
                    // height difference between the button and the font line.
                    font.drawString(g, languageNames[i], 88, buttonY + ((itemHeight - font.defaultLineHeight) / 2), Graphics.HCENTER);
                    
                    buttonY += gap + itemHeight;
                }
                
                break;
            case 1:
                g.setClip(0, 0, 176, 208);
                
                //clear
                g.setColor(0x4D8F);
                g.fillRect(0, 0, 176, 208);
                
                //pick the images of the selected language
                
                Image firstItemRight = null;
                Image firstItemLeft = null;
                Image secondItemLeft = null;
                // Each language owns three consecutive images starting at 26+3*language; for
                // example German (3) uses 35, 36 and 37.
                switch(selectedLanguage) {
                    case 0: //English
                        firstItemRight = getImage(26);
                        firstItemLeft = getImage(27);
                        secondItemLeft = getImage(28);
                        break;
                    case 1: //French
                        firstItemRight = getImage(26+3);
                        firstItemLeft = getImage(27+3);
                        secondItemLeft = getImage(28+3);
                        break;
                    case 2: //Italian
                        firstItemRight = getImage(26+3*2);
                        firstItemLeft = getImage(27+3*2);
                        secondItemLeft = getImage(28+3*2);
                        break;
                    case 3: //German
                        firstItemRight = getImage(26+3*3);
                        firstItemLeft = getImage(27+3*3);
                        secondItemLeft = getImage(28+3*3);
                        break;
                    case 4: //Spanish
                        firstItemRight = getImage(26+3*4);
                        firstItemLeft = getImage(27+3*4);
                        secondItemLeft = getImage(28+3*4);
                        break;
                }
                
                // The list starts one pixel below the top gap computed by layoutSpacing, which
                // must have run first.
                int itemY = listTop + 1;
                Image itemImage;
                for(int i = 0; i < itemCount; i++) {
                    // With i equal to 2 this resolves to image 6+selectedLanguage, so only the
                    // third item depends on the language.
                    if(i == 2) itemImage = getImage((4 + i) + selectedLanguage);
                    else itemImage = getImage(4 + i);
                    
                    int itemImageHeight = itemImage.getHeight();
                    int itemX = (176 - itemImage.getWidth()) / 2;

                    lastBoxHeight = 0;
                    
                    if(i == 2) {
                        //the third item fills the space down to the footer
                        lastBoxHeight = 208 - footerHeight - itemY;
                        g.setColor(0xFFFFFF);
                        g.fillRect(0, itemY, 176, 208 - itemY);
                        g.drawImage(itemImage, itemX, itemY + (lastBoxHeight >> 1), Graphics.LEFT | Graphics.VCENTER);
                    }
                    else {
                        g.drawImage(itemImage, itemX, itemY, Graphics.TOP | Graphics.LEFT);
                    }
                    
                    if(i == 0) {
                        // The overlay positions are fixed pixel offsets from the item's left edge
                        // and top.
                        g.drawImage(firstItemRight, itemX + 86 + 53, itemY + 32, Graphics.HCENTER | Graphics.VCENTER);
                        g.drawImage(firstItemLeft, itemX + 10, itemY + 41, Graphics.HCENTER | Graphics.VCENTER);
                    }
                    if(i == 1) {
                        g.drawImage(secondItemLeft, itemX + 10, itemY + 41, Graphics.HCENTER | Graphics.VCENTER);
                    }

                    // Only the selected item's position is kept; the border is drawn in a second
                    // pass so the footer does not cover it.
                    if(Selector.currentIndex == i) {
                        //remember where the selected item is
                        selectedY = itemY;
                        selectedHeight = itemImageHeight;
                    }
                    
                    // Each item advances by its own image height plus the shared spacing.
                    itemY += itemImageHeight + spacing;
                }
                
                //draw footer
                g.drawImage(getImage(2), 0, 208, Graphics.BOTTOM | Graphics.LEFT);
                
                // Both soft-key images are vertically centred on the footer band, at the left and
                // right edges.
                g.drawImage(getImage(0), 0, 208 - footerHeight / 2, Graphics.LEFT | Graphics.VCENTER);
                g.drawImage(getImage(1), 176, 208 - footerHeight / 2, Graphics.RIGHT | Graphics.VCENTER);

                //draw selection boxes
                for(int i = 0; i < itemCount; i++) {
                    if(Selector.currentIndex == i) {
                        g.setColor(0xFFA825);
                        
                        // Three nested 1-pixel rectangles make a 3-pixel border that reaches 3
                        // pixels beyond the image. Example: an item at y 10 with height 50 gets an
                        // outer rectangle from y 7 to 62.
                        if(i == 0) {
                            g.drawRect(0, selectedY - 3, 175, selectedHeight + 5);
                            g.drawRect(1, selectedY - 2, 173, selectedHeight + 3);
                            g.drawRect(2, selectedY - 1, 171, selectedHeight + 1);
                        }
                        else if(i == 1) {
                            g.drawRect(0, selectedY - 3, 175, selectedHeight + 5);
                            g.drawRect(1, selectedY - 2, 173, selectedHeight + 3);
                            g.drawRect(2, selectedY - 1, 171, selectedHeight + 1);
                        }
                        else {
                            // The third item's border stays inside its white box and ends one
                            // pixel above the footer (selectedY+lastBoxHeight-1). It uses
                            // lastBoxHeight as left by the last drawn item.
                            g.drawRect(0, selectedY, 175, lastBoxHeight - 1);
                            g.drawRect(1, selectedY + 1, 173, lastBoxHeight - 3);
                            g.drawRect(2, selectedY + 2, 171, lastBoxHeight - 5);
                        }
                    }
                }
                break;
            case 2:
                switch(page.state) {
                    case 2: //product page
                        g.setClip(0, 0, 176, 208);
                        g.setColor(0xFFFFFF);
                        g.fillRect(0, 0, 176, 208);
                        
                        // pageIndex is a position among enabled products, translated through
                        // productIndexes to the product's image.
                        Image productIcon = getImage(11 + productIndexes[page.pageIndex]);
                        g.drawImage(productIcon, 88, 0, Graphics.TOP | Graphics.HCENTER);
                        
                        //blinking arrows when there is more than one product
                        if(enabledProducts != null && enabledProducts.length > 1) {
                            // toggle flips on every paint, so the arrows alternate between 1 and
                            // 1.25 arrow widths outside the centre image. The run loop's repaints
                            // make them move about twice a second.
                            page.toggle = !page.toggle;

                            if(page.toggle) {
                                g.drawImage(getImage(14), 88 - getImage(16).getWidth()/2 - getImage(14).getWidth(), 104, Graphics.HCENTER | Graphics.VCENTER);
                                g.drawImage(getImage(15), 88 + getImage(16).getWidth()/2 + getImage(14).getWidth(), 104, Graphics.HCENTER | Graphics.VCENTER);
                            }
                            else {
                                g.drawImage(getImage(14), 88 - getImage(16).getWidth()/2 - getImage(14).getWidth() * 5 / 4, 104, Graphics.HCENTER | Graphics.VCENTER);
                                g.drawImage(getImage(15), 88 + getImage(16).getWidth()/2 + getImage(14).getWidth() * 5 / 4, 104, Graphics.HCENTER | Graphics.VCENTER);
                            }
                        }

                        if(page.buttonMode != 1) {
                            // The post-increment yields frames 1 to 6 and then 0 after a reset, so
                            // the spinner cycles through images 16 to 22.
                            if(page.animFrame++ > 5) page.animFrame = 0;
                            g.drawImage(getImage(16 + page.animFrame), 88, 104, Graphics.HCENTER | Graphics.VCENTER);
                            // Text 3 sits just above the centre image and text 4 just below it,
                            // each half a line away.
                            page.font.drawString(g, page.getText(3), 88, ((208 - getImage(16).getHeight()) / 2) - (page.font.defaultLineHeight / 2), Graphics.BOTTOM | Graphics.HCENTER);
                            page.font.drawString(g, page.getText(4), 88, ((208 + getImage(16).getHeight()) / 2) + (page.font.defaultLineHeight / 2), Graphics.TOP | Graphics.HCENTER);
                        }
                        
                        page.paintFooter(g);
                        break;
                    case 3: //text page with two buttons
                        g.setClip(0, 0, 176, 208);
                        
                        //clear
                        g.setColor(0x4D8F);
                        g.fillRect(0, 0, 176, 208);

                        //header
                        g.setColor(0xFFFFFF);
                        // The white header band is the title image plus 3 pixels above and below.
                        int headerHeight = 6 + getImage(6 + selectedLanguage).getHeight();
                        g.fillRect(0, 0, 176, headerHeight);

                        g.drawImage(getImage(6 + selectedLanguage), 88, 3, Graphics.TOP | Graphics.HCENTER);
                        
                        String pageText;
                        // Button mode 2 shows text 5 without buttons; every other mode shows text
                        // 2 with two buttons.
                        if(page.buttonMode == 2) pageText = page.getText(5);
                        else pageText = page.getText(2);
                        
                        //word wrap; "~!" marks a line break
                        Vector lines = new Vector();
                        String line = "";
                        String word = "";
                        // Width starts at 10 as a margin, so the words on a line must total under
                        // 166 pixels before it breaks at 176.
                        int lineWidth = 10;
                        
                        // The appended marker makes the last segment pass through the forced-break
                        // branch, so it is flushed like any other line.
                        if(!pageText.endsWith("~!")) pageText += "~!";
                        if(pageText != null && !pageText.equals("")) {
                            while (pageText != null) {
                                boolean lineDone = false;

                                // No separator is left: an unfinished line is flushed first, then
                                // the remainder becomes a line of its own or ends the loop if
                                // blank.
                                if(pageText.indexOf(' ') == -1 && pageText.indexOf("~!") == -1) {
                                    lineDone = true;
                                    if(pageText.trim().equals("")) {
                                        pageText = null;
                                    }
                                    else {
                                        if (line.equals("")) {
                                            line = pageText;
                                            pageText = null;
                                        }
                                    }
                                }
                                else {
                                    // The word keeps its trailing space, so the widths and joined
                                    // text include the gaps between words.
                                    if(pageText.indexOf(' ') != -1) word = pageText.substring(0, pageText.indexOf(' ') + 1);
                                    else word = pageText;

                                    if(word.indexOf("~!") != -1) {
                                        // A forced break takes everything up to "~!" as the last
                                        // piece of the line; e.g. "now~!" adds "now" and leaves
                                        // the text after the marker.
                                        word = pageText.substring(0, pageText.indexOf("~!"));
                                        lineWidth += page.font.measureWidth(word);

                                        // A piece that doesn't fit leaves pageText untouched; the
                                        // line is flushed and the piece is tried again on an empty
                                        // line, which takes it even when it is too wide, so the
                                        // loop cannot stall.
                                        if(lineWidth < 176 || line.equals("")) {
                                            line = line + word;
                                            pageText = pageText.substring(pageText.indexOf("~!") + 2);
                                        }
                                        lineDone = true;
                                    }
                                    else {
                                        lineWidth += page.font.measureWidth(word);

                                        if(lineWidth >= 176 && !line.equals("")) {
                                            lineDone = true;
                                            if(pageText.trim().equals("")) {
                                                pageText = null;
                                            }
                                        }
                                        else {
                                            line = line + word;
                                            pageText = pageText.substring(pageText.indexOf(' ') + 1);
                                        }
                                    }
                                }

                                // Trace "Buy now~!": "Buy " is added, then "now" ends the line
                                // "Buy now", then the empty rest sets pageText to null without
                                // adding a blank line.
                                if (lineDone && (!line.equals("") || pageText != null)) {
                                    lines.addElement(line);
                                    line = "";
                                    lineWidth = 10;
                                }
                            }
                        }

                        // Splits the free height into four equal gaps: header to text, text to
                        // first button, between the buttons, and second button to footer. Example:
                        // header 30, footer 20, 3 lines of 12 and buttons of 30 give
                        // (208-30-20-36-60)/4 = 15.
                        int totalSpacing = (208 - headerHeight - getImage(2).getHeight() - (lines.size() * page.font.defaultLineHeight) - (getImage(23).getHeight()*2)) / 4;
                        int sy = headerHeight + totalSpacing;
                        
                        // Lines are drawn in reverse order, but each gets its own y, so they
                        // appear top to bottom as stored.
                        for(int i = lines.size(); i > 0; i--) {
                            String t = (String)lines.elementAt(i - 1);
                            
                            page.font.drawString(g, t, 88, sy + (page.font.defaultLineHeight*(i-1)), Graphics.TOP | Graphics.HCENTER);
                        }
                        sy += lines.size()*page.font.defaultLineHeight;
                        
                        // Texts 0 and 1 label the two buttons; image 24 marks selectedButton,
                        // matching PageScreen's two-button choice.
                        if(page.buttonMode != 2) {
                            for(int i = 0; i <= 1; i++) {
                                sy += totalSpacing;
                                Image buttonImage = null;
                                if(page.selectedButton == i) {
                                    buttonImage = getImage(24);
                                }
                                else {
                                    buttonImage = getImage(23);
                                }

                                g.drawImage(buttonImage, 88, sy, Graphics.TOP | Graphics.HCENTER);
                                page.font.drawString(g, page.getText(i), 88, sy + ((getImage(23).getHeight() - page.font.defaultLineHeight) / 2), Graphics.TOP | Graphics.HCENTER);
                                
                                sy += getImage(23).getHeight();
                            }
                        }
                        
                        page.paintFooter(g);
                        break;
                }
                break;
            case 5:
                //clear screen
                g.setColor(16, 16, 16);
                g.fillRect(0, 0, 176, 208);
                
                // This screen is painted after releaseResources has dropped the images and bitmap
                // font, so it uses only Graphics primitives and the built-in font.
                String s = "Please wait";
                switch(selectedLanguage) {
                    case 1: //French
                        s = "Veuillez patienter";
                        break;
                    case 2: //Italian
                        s = "Attendi...";
                        break;
                    case 3: //German
                        s = "Bitte warte.";
                        break;
                    case 4: //Spanish
                        s = "Por favor, espera";
                        break;
                }
                
                //draw the text
                g.setColor(0x000000);
                // A black copy offset by 2 pixels gives the white text a drop shadow.
                g.drawString(s, 88+2, 104+2, Graphics.HCENTER | Graphics.BASELINE);
                g.setColor(0xFF, 0xFF, 0xFF);
                g.drawString(s, 88, 104, Graphics.HCENTER | Graphics.BASELINE);
                
                break;
        }
    }
    
    /**
     * The negative codes are the FullCanvas navigation and soft-key codes (-1 up, -2 down, -5
     * select, -6 left soft, -7 right soft); number keys 2, 5 and 8 mirror them.
     */
    protected final void keyPressed(int keyCode) {
        switch(screenState) {
            case 0: //Language screen
                switch(keyCode) {
                    case -1:
                    case KEY_NUM2:
                        selectedLanguage--;
                        if(selectedLanguage < 0) selectedLanguage = languageNames.length - 1;
                        break;
                    case -2:
                    case KEY_NUM8:
                        selectedLanguage++;
                        if(selectedLanguage > languageNames.length - 1) selectedLanguage = 0;
                        break;
                    case -6:
                    case -5:
                    case KEY_NUM5:
                        // Strings must be loaded before the menu shows, because the page screens
                        // and purchase URIs read texts.
                        loadStrings();
                        setScreen(1);
                        break;
                }
                
                repaint();
                serviceRepaints();
                return;
            case 1: //Menu screen
                switch(keyCode) {
                    case -7: //exit
                        Selector.instance.notifyDestroyed();
                        break;
                    case -1:
                    case KEY_NUM2:
                        Selector.currentIndex--;
                        if(Selector.currentIndex < 0) Selector.currentIndex = itemCount-1;
                        break;
                    case -2:
                    case KEY_NUM8:
                        Selector.currentIndex++;
                        if(Selector.currentIndex > itemCount-1) Selector.currentIndex = 0;
                        break;
                    case -6:
                    case -5:
                    case KEY_NUM5:
                        // The last item opens the product page only when implMode is nonzero;
                        // every other choice launches.
                        if(implMode != 0 && Selector.currentIndex == itemCount - 1) {
                            setScreen(2);
                        }
                        else {
                            // The wait screen is set before resources are released so the next
                            // repaint needs no images or font. The Selector thread is started only
                            // while Selector.ready is false.
                            setScreen(5);
                            
                            releaseResources();
                            try {
                                Thread.sleep(100);
                            }
                            catch(InterruptedException e) {
                                e.printStackTrace();
                            }
                            
                            repaint();
                            serviceRepaints();
                            
                            if(!Selector.ready){
                                (new Thread(Selector.instance)).start();
                            }
                        }
                        
                        break;
                }
                
                repaint();
                serviceRepaints();
                return;
            case 2: //Page screen
                //number keys act like the arrow and select keys
                switch(keyCode) {
                    // Digits are rewritten to the codes PageScreen.handleKey handles: 2 up, 4
                    // left, 5 select, 6 right, 8 down.
                    case KEY_NUM2: keyCode = -1; break;
                    case KEY_NUM4: keyCode = -3; break;
                    case KEY_NUM5: keyCode = -5; break;
                    case KEY_NUM6: keyCode = -4; break;
                    case KEY_NUM8: keyCode = -2; break;
                }

                // handleKey returns true only when the product page is left with the right soft
                // key; only then is a repaint forced here, otherwise PageScreen or the run loop
                // repaints.
                if(page.handleKey(keyCode)) {
                    setScreen(1);
                    
                    repaint();
                    serviceRepaints();
                }
                return;
            case 5: //Please wait screen
                return;
        }
    }
	
    /**
     * Clearing running ends the run loop on its next check. page must still be set here.
     * Afterwards getImage and paint for states 0 to 2 can no longer work, so only the wait screen
     * stays drawable.
     */
    public final void releaseResources() {
        running = false;

        if(images != null) {
            for(int i = 0; i < images.length; i++) images[i] = null;
            images = null;
        }
        System.gc();
        
        imageData = null;
        imageSizes = null;
        System.gc();
        
        page.font = null;
        page = null;
        
        if(texts != null) {
            for(int i = 0; i < texts.length; i++) texts[i] = null;
            texts = null;
        }
        
        if(font != null) {
            font.sheet = null;
            font.glyphs = null;
            font.glyphWidths = null;
            font = null;
        }
        
        System.gc();
        
        try {
            Thread.sleep(100);
        }
        catch(Exception e) {
            //ignored
        }
    }
    
    private void loadStrings() {
        texts = new String[10];
        
        int idx = 0;
        String s = "";
        char c;
        DataInputStream dataInputStream = null;
        
        try {
            // The language file is read as 16-bit chars from DataInputStream; the first char is
            // skipped.
            dataInputStream = new DataInputStream(SplashCanvas.openResource("".getClass(), languageFiles[selectedLanguage]));
            dataInputStream.readChar();
            
            for(;;) {
                c = dataInputStream.readChar();
                // A carriage return ends the current string and the next char is read and thrown
                // away. End of file leaves the loop with the last string still pending.
                if(c == '\r') {
                    texts[idx++] = s;
                    s = "";
                    dataInputStream.readChar();
                }
                else {
                    s += c;
                }
            }
        }
        catch(EOFException e) {
            //done
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        finally {
            try {
                dataInputStream.close();
            }
            catch(Exception e) {
            }
        }
        
        // Stores the final string, which had no closing carriage return.
        texts[idx] = s;
        
        for(int i = 0; i < productIndexes.length; i++) {
            if(productIndexes[i] >= 0) {
                // Slot 6+i follows the enabled-product position, matching PageScreen's
                // getText(6+pageIndex); e.g. code SM2 reads property MG_BUYURI_SM2.
                texts[6+i] = Selector.instance.getAppProperty("MG_BUYURI_" + productCodes[productIndexes[i]]);
                // Blank values become null so updateButtonMode treats them like a missing URI.
                if(texts[6+i] != null && texts[6+i].trim().equals("")) {
                    texts[6+i] = null;
                }
            }
        }
    }
    
    /**
     * Decodes on first request and caches the result; loadImages must already have filled
     * imageData, and the index must be below the image count.
     */
    public static Image getImage(int idx) {
        if(images[idx] == null) {
            images[idx] = Image.createImage(imageData[idx], 0, imageSizes[idx]);
        }
        return images[idx];
    }
    
    /**
     * image.bin holds an int count, then one int length per image, then all image bytes back to
     * back in the same order.
     */
    static void loadImages() throws IOException {
        DataInputStream dataInputStream = null;
        try {
            dataInputStream = new DataInputStream(SplashCanvas.openResource("".getClass(), "/image.bin"));
            
            int imageCount = dataInputStream.readInt();
            imageSizes = new int[imageCount];
            imageData = new byte[imageCount][];
            
            for(int i = 0; i < imageCount; i++) {
                imageSizes[i] = dataInputStream.readInt();
            }
            
            images = new Image[imageCount];
            
            for(int i = 0; i < imageCount; i++) {
                int size = imageSizes[i];
                // A zero length reads no bytes and leaves that imageData slot null.
                if(size > 0) {
                    byte[] dat = new byte[size];
                    for(int j = 0; j < size; j++)
                        dat[j] = dataInputStream.readByte();
                    
                    imageData[i] = new byte[size];
                    System.arraycopy(dat, 0, imageData[i], 0, size);
                }
            }
        }
        finally {
            try {
                dataInputStream.close();
            }
            catch(Exception e) {
            }
        }
    }
    
    public final void run() {
        // The loop runs only when this SplashCanvas comparison holds; otherwise the thread ends at
        // once and no periodic repaint happens.
        if(SplashCanvas.sharedChecksum != SplashCanvas.hashString(SplashCanvas.values[13]) - SplashCanvas.elapsed)
            return;

        try {
            while(running) {
                //the page screen is redrawn every half second
                if(screenState == 2) {
                    repaint();
                    Thread.sleep(500L);
                }
                
                // Every pass also waits 50 ms, so state 2 repaints about every 550 ms while the
                // other states only poll running.
                Thread.sleep(50L);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Reloads the current language's strings and returns to the item list; page keeps its state
     * until setScreen(2) resets it.
     */
    final void resetToMenu() {
        loadStrings();
        setScreen(1);
    }
    
    /**
     * Maps MG_Impl case-insensitively after trimming: off 0, wap 1, static 2, wapstatic 3,
     * anything else 0. A missing property throws inside and ends in the catch, also giving 0.
     */
    public final int getImplMode() {
        try {
            if(enabledProducts == null) return 0;
            String impl = Selector.instance.getAppProperty("MG_Impl");
            impl = impl.trim().toLowerCase();
            
            if(impl == null) return 0;
            else if(impl.equals("off")) return 0;
            else if(impl.equals("wap")) return 1;
            else if(impl.equals("static")) return 2;
            else if(impl.equals("wapstatic")) return 3;
            else return 0;
        }
        catch(Exception e) {
            return 0;
        }
    }
    
    /**
     * Keeps the known codes from the comma-separated MG_PRODUCTS in their listed order and drops
     * the rest; e.g. "SM2,XYZ,TET" yields {"SM2","TET"}. Entries are not trimmed individually, so
     * "SM2, TET" keeps only SM2. Repeated codes are kept.
     */
    public final void readProducts() {
        String products = Selector.instance.getAppProperty("MG_PRODUCTS");
        
        if(products == null || products.equals("")) {
            return;
        }
        
        products = products.trim();
        String[] temp = new String[productCodes.length];
        String str;
        int idx = 0;
        int len = 0;
        while(products != null) {
            if(products.indexOf(',') != -1) {
                str = products.substring(0, products.indexOf(','));
                
                for(int i = 0; i < productCodes.length; i++) {
                    if(str.equals(productCodes[i])) {
                        temp[idx] = productCodes[i];
                        idx++;
                        len++;
                        break;
                    }
                }
                
                products = products.substring(products.indexOf(',') + 1);
            }
            else {
                str = products;
                
                for(int i = 0; i < productCodes.length; i++) {
                    if(str.equals(productCodes[i])) {
                        temp[idx] = productCodes[i];
                        idx++;
                        len++;
                    }
                }
                
                products = null;
            }
        }
        
        // No recognised code leaves enabledProducts null, which makes getImplMode return 0 and
        // hides the product arrows.
        if(len != 0) {
            enabledProducts = new String[len];
            for(int i = 0; i < len; i++) {
                if(temp[i] != null) enabledProducts[i] = temp[i];
            }
        }
        else {
            enabledProducts = null;
        }
    }
    
    /**
     * Example: enabled {"SM2","TET"} gives productIndexes {1,0,-1} and productCount 2. Slots
     * beyond the enabled list keep their earlier values.
     */
    public final void updateProductIndexes() {
        productCount = 0;
        if(enabledProducts != null) {
            for(int i = 0; i < enabledProducts.length; i++) {
                productIndexes[i] = -1;
                for(int j = 0; j < productCodes.length; j++) {
                    if(enabledProducts[i].equals(productCodes[j])) {
                        productIndexes[i] = j;
                        productCount++;
                    }
                }
            }
        }
    }
}
