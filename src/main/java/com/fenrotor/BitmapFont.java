/*
 * Draws text from one sprite sheet of glyphs packed in rows. The constructor lays out one glyph
 * for each width entry and records each glyph's sheet position and width. drawString and
 * measureWidth then look glyphs up by character code minus 32, skipping '|'. Drawing clips to one
 * glyph at a time and restores a 176 by 208 clip afterwards.
 */
package com.fenrotor;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BitmapFont {
    Image sheet = MenuCanvas.getImage(3);
    /**
     * One row per character index holding sheet x, sheet y and width, each stored minus 128 so
     * that values 0 to 255 fit a signed byte; readers add 128 back, so 200 is stored as 72 and
     * read as 200.
     */
    byte[][] glyphs;
    private int lineHeight;
    int defaultLineHeight = 20;
    /**
     * Pixel width of each glyph, indexed by character code minus 32; a zero width gives a glyph
     * that draws nothing and does not move the pen.
     */
    byte[] glyphWidths = new byte[]{7, 3, 6, 12, 9, 12, 11, 4, 6, 6, 8, 9, 4, 6, 3, 6, 9, 9, 9, 8, 10, 9, 9, 8, 9, 9, 3, 3, 8, 8, 8, 8, 0, 11, 9, 9, 9, 8, 8, 9, 9, 7, 9, 9, 8, 11, 9, 9, 9, 10, 9, 9, 9, 9, 9, 12, 10, 9, 8, 6, 6, 6, 8, 9, 4, 8, 8, 8, 8, 8, 7, 8, 8, 5, 7, 8, 5, 11, 8, 8, 8, 8, 8, 7, 7, 8, 9, 13, 9, 8, 7, 6, 3, 6, 9, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 3, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 9, 11, 11, 11, 11, 11, 11, 7, 7, 8, 8, 8, 8, 7, 7, 8, 7, 10, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 11, 8, 9, 8, 8, 8, 8, 8, 8, 12, 8, 8, 8, 8, 8, 6, 5, 5, 6, 8, 8, 8, 8, 8, 8, 8, 9, 8, 8, 8, 8, 8, 8, 7, 8};

    BitmapFont() {
        layout(this.glyphWidths, this.defaultLineHeight);
    }

    /**
     * Packs glyphs left to right and starts a new row lineHeight lower when a glyph would run past
     * the sheet's right edge. With a 100-wide sheet, x at 95 and width 9, x becomes 104, so the
     * glyph moves to x 0 on the next row and x ends at 9. A glyph ending exactly at the edge stays
     * on its row.
     */
    private void layout(byte[] widths, int lineHeight) {
        this.glyphs = new byte[widths.length][3];
        int x = 0;
        int y = 0;
        this.lineHeight = lineHeight;

        for (int i = 0; i < widths.length; ++i) {
            this.glyphs[i][0] = (byte) (x - 128);
            this.glyphs[i][1] = (byte) (y - 128);
            this.glyphs[i][2] = (byte) (widths[i] - 128);
            x += widths[i];
            if (x > this.sheet.getWidth()) {
                x = 0;
                y += lineHeight;
                this.glyphs[i][1] = (byte) (y - 128);
                this.glyphs[i][0] = (byte) (x - 128);
                x += widths[i];
            }
        }

    }

    /**
     * Anchors other than the ones listed keep the caller's x and y.
     */
    public final void drawString(Graphics graphics, String text, int x, int y, int anchor) {
        switch (anchor) {
            case Graphics.RIGHT:
                // 88 is half of the 176-wide clip used below, so HCENTER anchors centre the text
                // on it, and RIGHT ends the text at its right edge.
                x = 176 - this.measureWidth(text);
                break;
            case Graphics.TOP | Graphics.HCENTER:
            case Graphics.HCENTER:
                // For text 40 wide, x becomes 68.
                x = 88 - this.measureWidth(text) / 2;
                break;
            // BOTTOM | HCENTER falls through, so it both centres and lifts y by one line.
            case Graphics.BOTTOM | Graphics.HCENTER:
                x = 88 - this.measureWidth(text) / 2;
            case Graphics.BOTTOM | Graphics.LEFT:
                y -= this.defaultLineHeight;
        }

        int xOffset = 0;
        int len = text.length();

        for (int i = 0; i < len; ++i) {
            char c = text.charAt(i);
            int idx = c;
            
            if (idx == 124) continue;
            
            idx -= 32;
            // Glyphs whose pen position falls outside -176 to 176 are not drawn but still advance
            // the pen.
            if (x + xOffset <= 176 && x + xOffset >= -176) {
                int dx = x + xOffset;
                int offsetX = this.glyphs[idx][0] + 128;
                int offsetY = this.glyphs[idx][1] + 128;
                int width = this.glyphs[idx][2] + 128;
                graphics.setClip(dx, y, width, this.lineHeight);
                // The whole sheet is drawn shifted so that the glyph's sheet position lands at dx,
                // y; the clip set just above hides everything else.
                graphics.drawImage(this.sheet, dx - offsetX, y - offsetY, Graphics.TOP | Graphics.LEFT);
                graphics.setClip(0, 0, 176, 208);
            }

            xOffset += this.glyphs[idx][2] + 128;
        }
    }

    /**
     * Sums glyph widths the same way drawString advances its pen, so a two-character string whose
     * glyphs are 8 and 9 wide measures 17; an empty string gives 0.
     */
    public final int measureWidth(String text) {
        int total = 0;
        int len = text.length();

        for (int i = 0; i < len; ++i) {
            int ch = text.charAt(i);
            if (ch == 124) continue;
            ch -= 32;
            total += this.glyphs[ch][2] + 128;
        }

        return total;
    }
}
