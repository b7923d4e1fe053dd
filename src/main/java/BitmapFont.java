/*
 * Loads a bitmap font from two resources, a PNG glyph sheet and a metrics file, and draws
 * pre-built text lines by index rather than arbitrary strings. The constructor reads, in order:
 * glyph count, line height, five bytes per glyph, letter spacing, line count, lineCount + 1
 * two-byte line starts, lineCount two-byte widths, and then the symbol bytes. drawLine walks one
 * line's symbols and draws each glyph through drawGlyph by clipping to that glyph's cell in the
 * sheet.
 */
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BitmapFont {

    /**
     * Glyph sheet that holds every glyph; drawGlyph shows a single glyph by clipping to its cell.
     */
    private Image image          = null;
    public  int   glyphCount     = 0;
    /**
     * Per-glyph tables indexed by the glyph bytes in symbols: offsetX/Y locate the glyph in the
     * sheet, clip width and height size it, and top shifts it down from the line's y.
     */
    private byte[] glyphOffsetX  = null;
    private byte[] glyphOffsetY  = null;
    private byte[] glyphClipWidth = null;
    private byte[] glyphClipHeight = null;
    private byte[] glyphTop      = null;
    private int   letterSpacing  = 0;
    /**
     * lineStarts has lineCount + 1 entries, so line i covers symbols from lineStarts[i] up to
     * lineStarts[i + 1], and the last entry is the total symbol count.
     */
    private short[] lineStarts   = null;
    public  int   lineCount      = 0;
    /**
     * Each byte is either a glyph index or -1 followed by a spacing byte.
     */
    private byte[] symbols       = null;
    public  short[] lineWidths   = null;
    private int   textLength     = 0;
    public  int   lineHeight     = 0;
    private Image[] cachedImages = null;

    public BitmapFont(String fontName, int colorVariant) {
        try {
            // Variant 1 loads the sheet whose name ends in 'w', and any other value loads the 'b'
            // sheet; both share one metrics file.
            image = Image.createImage("/" + fontName + (colorVariant == 1 ? "w" : "b") + ".png");
            InputStream in =
                    getClass().getResourceAsStream("/" + fontName +
                                                   ".dat");
            // Every field comes in sequence from one stream, so the reads below must follow the
            // file layout exactly.
            glyphCount = in.read();
            lineHeight = in.read();

            glyphOffsetX = new byte[glyphCount];
            glyphOffsetY = new byte[glyphCount];
            glyphClipWidth = new byte[glyphCount];
            glyphClipHeight = new byte[glyphCount];
            glyphTop = new byte[glyphCount];

            for (int i = 0; i < glyphCount; i++) {
                glyphOffsetX[i] = (byte) in.read();
                glyphOffsetY[i] = (byte) in.read();
                glyphClipWidth[i] = (byte) in.read();
                glyphClipHeight[i] = (byte) in.read();
                glyphTop[i] = (byte) in.read();
            }

            letterSpacing = in.read();
            lineCount = in.read();
            lineStarts = new short[lineCount + 1];
            lineWidths = new short[lineCount];
            cachedImages = new Image[lineCount];

            for (int i = 0; i <= lineCount; i++) {
                // Starts are two bytes, low byte first: the bytes 0x2C then 0x01 give 0x2C + (0x01
                // << 8) = 300.
                lineStarts[i] = (short) in.read();
                lineStarts[i] += in.read() << 8;
            }

            for (int i = 0; i < lineCount; i++) {
                // Only the first byte of each two-byte width is kept; the second is still read so
                // the stream stays aligned.
                lineWidths[i] = (short) in.read();
                in.read();
            }

            textLength = lineStarts[lineCount];
            symbols = new byte[textLength];

            for (int i = 0; i < textLength; i++) {
                symbols[i] = (byte) in.read();
            }

            clearCache();
            in.close();
        } catch (IOException e) {
        }
    }

    private void drawGlyph(Graphics g, int x, int y, int glyphIndex) {
        // The clip is set to the glyph's size at (x, y + top), and the whole sheet is then drawn
        // shifted back by the glyph's sheet offset, so only that glyph shows through; anchor 0 is
        // treated by MIDP as top-left.
        g.setClip(x, y + this.glyphTop[glyphIndex],
                  this.glyphClipWidth[glyphIndex],
                  this.glyphClipHeight[glyphIndex]);
        g.drawImage(this.image, x - this.glyphOffsetX[glyphIndex],
                    y - this.glyphOffsetY[glyphIndex] + this.glyphTop[glyphIndex], 0);
    }

    public final void drawLine(int lineIndex, Graphics g, int x, int y,
                               int alignment) {
        // Returns without drawing for an out-of-range index or a zero-width line.
        if (lineIndex >= this.lineCount || lineIndex < 0) {
            return;
        }

        if (this.lineWidths[lineIndex] == 0) {
            return;
        }

        int pos = this.lineStarts[lineIndex];

        // A nonzero alignment moves the origin through Utils using the stored width and line
        // height. A spacing marker at the start of the line is then skipped, so its offset is not
        // added on top of the alignment.
        if (alignment!=0) {
            x += Utils.alignX(this.lineWidths[lineIndex], alignment);
            y += Utils.alignY(this.lineHeight, alignment);
            if (this.symbols[pos] == -1) {
                pos += 2;
            }
        }

        while (pos < this.lineStarts[lineIndex + 1]) {
            byte chr = this.symbols[pos];
            // -1 marks a spacing byte that follows
            if (chr == -1) {
                pos++;
                // The stored byte carries a bias of 16: a byte of 20 moves x right by 4, and a
                // byte of 10 moves it left by 6.
                x += this.symbols[pos] - 16;
            }
            else {
                drawGlyph(g, x, y, chr);
                // The advance is the glyph's clip width plus the font-wide letter spacing.
                x += this.glyphClipWidth[chr] + this.letterSpacing;
            }
            pos++;
        }
    }

    public final void clearCache() {
        // Empties every per-line image slot; the constructor calls it once the arrays are sized.
        for (int i = 0; i < this.lineCount; i++) {
            cachedImages[i] = null;
        }
    }

}
