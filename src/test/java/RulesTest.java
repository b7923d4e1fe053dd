/*
 * Checks the rules the flows rest on, inside the same emulator: the anchor offsets, BitmapFont
 * output read back pixel by pixel, the menu's selection bounds through direct Screens.handleKey
 * calls, MusicPlayer priorities through its private player, and the tally's page count and layout
 * drawn to an offscreen image. The setup runs GameTest.start so the fonts, images and text tables
 * from preload are loaded before any test.
 */
import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

import org.junit.Before;
import org.junit.Test;

/**
 * The rules the jobs rest on: anchors, the bitmap font, the menu's bounds, the music and the
 * tally's pages.
 */
public class RulesTest {

    @Before
    public void emulator() throws Exception {
        GameTest.start();
        Game.state = 1;
    }

    static int pixel(Image image, int x, int y) {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        // Drops the alpha byte so colours compare as plain RGB.
        return rgb[0] & 0xFFFFFF;
    }

    @Test
    public void anchorsOffsetByWidthAndHeight() {
        // MIDP values: HCENTER 1, VCENTER 2, LEFT 4, RIGHT 8, TOP 16, BOTTOM 32. HCENTER is tested
        // first, so 9 (HCENTER|RIGHT) gives -(60 >> 1) = -30, and 34 (VCENTER|BOTTOM) gives -6.
        assertEquals(0, Utils.alignX(60, 4));
        assertEquals(-30, Utils.alignX(60, 1));
        assertEquals(-60, Utils.alignX(60, 8));
        assertEquals(-30, Utils.alignX(60, 9));
        assertEquals(0, Utils.alignY(12, 16));
        assertEquals(-6, Utils.alignY(12, 2));
        assertEquals(-12, Utils.alignY(12, 32));
        assertEquals(-6, Utils.alignY(12, 34));
    }

    @Test
    public void fontDrawsALineAsGlyphBoxesAndSkipsAnEmptyLine() {
        BitmapFont black = new BitmapFont("lng", 0);
        Image image = Image.createImage(176, 20);
        black.drawLine(Screens.helpLines[12], image.getGraphics(), 0, 0, 20);
        for (int x = 0; x < 176; x++) {
            assertEquals(0xFFFFFF, pixel(image, x, 8));
        }
        // "New game", centred on (88, 10): boxes from its left edge to its width, a gap for the space
        int width = black.lineWidths[Screens.menuLines[1]];
        // Anchor 3 is HCENTER|VCENTER, so the line's box starts at 88 minus half its width.
        int left = 88 - width / 2;
        black.drawLine(Screens.menuLines[1], image.getGraphics(), 88, 10, 3);
        assertEquals(0xFFFFFF, pixel(image, left - 1, 8));
        assertEquals(0x000000, pixel(image, left, 8));
        assertEquals(0x000000, pixel(image, left + width - 1, 8));
        assertEquals(0xFFFFFF, pixel(image, left + width, 8));
        // Column 19 from the left edge is expected to fall in the space's gap.
        assertEquals(0xFFFFFF, pixel(image, left + 19, 8));
    }

    @Test
    public void menuBoundsDependOnTheGameInProgress() {
        Screens.screenState = 0;
        Game.gameInProgress = false;
        Screens.menuSelection = 1;
        // With no game in progress up stops at entry 1; with one it stops at 0; down stops at 5.
        Screens.handleKey(-1);
        assertEquals(1, Screens.menuSelection);
        Game.gameInProgress = true;
        Screens.handleKey(-1);
        Screens.handleKey(-1);
        assertEquals(0, Screens.menuSelection);
        Screens.menuSelection = 5;
        Screens.handleKey(-2);
        assertEquals(5, Screens.menuSelection);
        // Restores the flag so later tests see no game in progress.
        Game.gameInProgress = false;
    }

    static Player player(MusicPlayer music) throws Exception {
        // MusicPlayer exposes no player, so the private field is read by reflection.
        Field player = MusicPlayer.class.getDeclaredField("player");
        player.setAccessible(true);
        return (Player) player.get(music);
    }

    static int state(MusicPlayer music) throws Exception {
        return player(music).getState();
    }

    @Test
    public void musicKeepsTheHigherPriorityTrackAndSoundOffSilencesAll() throws Exception {
        Game.lastMusicTime = System.currentTimeMillis();
        MusicPlayer.setSoundEnabled(true);
        MusicPlayer low = new MusicPlayer("/music.mid", 1);
        MusicPlayer high = new MusicPlayer("/music.mid", 2);
        low.play();
        assertEquals(Player.STARTED, state(low));
        Thread.sleep(300);
        high.play();
        // A stopped JSR-135 player returns to PREFETCHED; priority 2 pre-empts priority 1.
        assertEquals(Player.PREFETCHED, state(low));
        // an interrupted track starts again from the beginning
        assertEquals(0, player(low).getMediaTime());
        assertEquals(Player.STARTED, state(high));
        // A lower-priority track cannot interrupt a higher one that is playing.
        low.play();
        assertEquals(Player.PREFETCHED, state(low));
        assertEquals(Player.STARTED, state(high));
        // Turning sound off stops the playing track, and play then starts nothing until sound is
        // on again.
        MusicPlayer.setSoundEnabled(false);
        assertEquals(Player.PREFETCHED, state(high));
        low.play();
        assertEquals(Player.PREFETCHED, state(low));
        MusicPlayer.setSoundEnabled(true);
    }

    /**
     * Sets the four stats and the page, then draws the tally offscreen; the test expects drawing
     * to update scorePageCount.
     */
    static Image tally(int first, int second, int third, int fourth, int page) {
        Game.firstStat = first;
        Game.secondStat = second;
        Game.thirdStat = third;
        Game.fourthStat = fourth;
        Screens.pageIndex = (byte) page;
        Image image = Image.createImage(176, 220);
        Screens.drawEndGame(image.getGraphics());
        return image;
    }

    @Test
    public void tallyHasTwoPagesWithNoStatPastItsMarkAndThreeWithAll() {
        // All stats zero gives 2 pages; stats 3, 3, 3 and 6 give 3.
        tally(0, 0, 0, 0, 0);
        assertEquals(2, Screens.scorePageCount);
        tally(3, 3, 3, 6, 0);
        assertEquals(3, Screens.scorePageCount);
    }

    @Test
    public void aLabelledNumberTakesOneLineSoTheNextPageStartsAfterIt() {
        // first stat only: 6 header lines, 2 block lines, its label with number and word on one
        // line and 3 closing lines, so page 2 opens with the second closing line
        Image image = tally(3, 0, 0, 0, 1);
        int width = Screens.font.lineWidths[Screens.scoreLines[26]];
        assertEquals(0xFFFFFF, pixel(image, 27 + width - 1, 24));
        assertEquals(0x383838, pixel(image, 27 + width, 24));
    }
}
