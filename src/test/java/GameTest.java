/*
 * Runs the MIDlet in MicroEmulator's headless launcher and drives the canvas, menu, settings,
 * help, about, tally and exit flows with injected key presses. start launches once and blocks
 * until the menu is reached, toMenu then forces the menu with no session before every test, and
 * press feeds codes one at a time with a pause. Game and Screens keep their state in static
 * fields, so each test first sets the fields its key presses depend on.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * The jobs, run in MicroEmulator's headless device: keys go to the current screen as the
 * emulator's own key events do.
 */
public class GameTest {

    /**
     * Measured on the first launch only; it stays 0 until then, so the relaunch that follows the
     * exit test does not overwrite it.
     */
    static long menuAfterMillis;

    /** Starts the suite once (again after an exit) and waits until the splash has led to the menu. */
    static void start() throws Exception {
        // After the exit test destroys the MIDlet, the current MIDlet is no longer this instance
        // and the suite is launched again.
        if (Midlet.instance != null && MIDletBridge.getCurrentMIDlet() == Midlet.instance) {
            return;
        }
        long begin = System.currentTimeMillis();
        Headless.main(new String[] {"--usesystemclassloader", "Midlet"});
        // Waits for both the menu state and the music that Game.initGame creates, failing once 15
        // seconds have passed.
        while (Game.state != 1 || Game.music == null) {
            assertTrue("menu within 15 s", System.currentTimeMillis() - begin < 15000);
            Thread.sleep(50);
        }
        if (menuAfterMillis == 0) {
            menuAfterMillis = System.currentTimeMillis() - begin;
        }
    }

    static void press(int... keys) throws Exception {
        for (int key : keys) {
            // Keys take the same path as device events, so Game.keyPressed dispatches them by
            // Game.state.
            MIDletBridge.getMIDletAccess(Midlet.instance).getDisplayAccess().keyPressed(key);
            // The pause spans more than two 50 ms frames, so paint runs after each key; the
            // tally's reset happens in paint.
            Thread.sleep(120);
        }
    }

    @Before
    public void toMenu() throws Exception {
        start();
        // Whatever the previous test left, each test starts at the main menu with no game in
        // progress.
        Game.state = 1;
        Screens.screenState = 0;
        Game.gameInProgress = false;
        Thread.sleep(120);
    }

    @Test
    public void startShowsTheFullScreenCanvas() {
        Game canvas = Game.getCanvas();
        // The canvas singleton must be what the display currently shows.
        assertSame(canvas, MIDletBridge.getMIDletAccess(Midlet.instance).getDisplayAccess().getCurrent());
        assertEquals(Screens.screenWidth, canvas.getWidth());
        assertEquals(Screens.screenHeight, canvas.getHeight());
    }

    @Test
    public void splashAndTitleLeadToTheMenu() {
        assertTrue(menuAfterMillis >= 6000);
        // preload maps menu line i to lng.dat line i, so entry 14 is 14.
        assertEquals(14, Screens.menuLines[14]);
        assertTrue(Game.gameFont != null && Screens.font != null && Screens.menuImage != null);
    }

    @Test
    public void menuKeysMoveTheMarkerAndMusicReplays() throws Exception {
        Screens.menuSelection = 1;
        // From entry 1, -2 and 56 each move the marker down one (1 to 3); 50 and -1 each move it
        // up (3 to 1).
        press(-2, 56);
        assertEquals(3, Screens.menuSelection);
        press(50, -1);
        assertEquals(1, Screens.menuSelection);
        Game.lastMusicTime = 0;
        Thread.sleep(200);
        // After lastMusicTime is zeroed, a value under a second old shows the menu replayed the
        // music within 200 ms.
        assertTrue(System.currentTimeMillis() - Game.lastMusicTime < 1000);
    }

    @Test
    public void settingsToggleSoundAndStoreIt() throws Exception {
        Screens.menuSelection = 2;
        boolean before = MusicPlayer.isSoundEnabled();
        // Entry 2 opens settings (screenState 1), where 53 toggles the sound.
        press(-5);
        assertEquals(1, Screens.screenState);
        press(53);
        assertEquals(!before, MusicPlayer.isSoundEnabled());
        MusicPlayer.setSoundEnabled(before);
        // The in-memory flag is restored first, so getting !before back from initGame proves the
        // toggle was stored.
        Game.initGame();
        assertEquals(!before, MusicPlayer.isSoundEnabled());
        press(-5, -6);
        assertEquals(before, MusicPlayer.isSoundEnabled());
        assertEquals(0, Screens.screenState);
    }

    @Test
    public void helpPagesWrapAfterTheTenth() throws Exception {
        Screens.menuSelection = 3;
        // Entry 3 opens help; one -7 reaches page 1 and nine more wrap past page 9 to 0.
        press(-6);
        assertEquals(2, Screens.screenState);
        press(-7);
        assertEquals(1, Screens.helpPage);
        press(-7, -7, -7, -7, -7, -7, -7, -7, -7);
        assertEquals(0, Screens.helpPage);
        press(-6);
        assertEquals(0, Screens.screenState);
    }

    @Test
    public void aboutAndBack() throws Exception {
        Screens.menuSelection = 4;
        // Entry 4 opens the about screen with 53, and -6 returns.
        press(53);
        assertEquals(3, Screens.screenState);
        press(-6);
        assertEquals(0, Screens.screenState);
    }

    @Test
    public void newGameShowsTheTallyAndContinueReturnsToIt() throws Exception {
        // A nonzero stat shows paint's reset when New game enters state 2 with gameInProgress
        // false.
        Game.firstStat = 7;
        Screens.menuSelection = 1;
        press(-5);
        assertEquals(2, Game.state);
        assertTrue(Game.gameInProgress);
        assertEquals(0, Game.firstStat);
        press(-7);
        assertEquals(1, Screens.pageIndex);
        // With all stats zero the tally has two pages, so the second -7 wraps to page 0.
        press(-7);
        assertEquals(0, Screens.pageIndex);
        press(-7, -6);
        assertEquals(1, Game.state);
        // With a game in progress, up from entry 1 reaches entry 0, and -5 there returns to the
        // tally, keeping page 1.
        press(-1);
        assertEquals(0, Screens.menuSelection);
        press(-5);
        assertEquals(2, Game.state);
        assertEquals(1, Screens.pageIndex);
    }

    @Test
    public void exitDestroysTheMidlet() throws Exception {
        Midlet midlet = Midlet.instance;
        Screens.menuSelection = 5;
        press(-5);
        // Entry 5 calls Game.exit; afterwards the emulator's current MIDlet is no longer the old
        // one.
        Thread.sleep(300);
        assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
    }
}
