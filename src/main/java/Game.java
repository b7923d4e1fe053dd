import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * The full-screen canvas; a frame loop repaints it and paint draws the screen of the current
 * state.
 */
public final class Game extends Canvas implements Runnable {

/**
 * State: 0 splash and title, 1 menus, 2 end-of-game tally
 */
    public static int state = 0;
    public static boolean gameInProgress = false;

/**
 * Session stats shown by the tally
 */
    public static int firstStat = 0;
    public static int secondStat = 0;
    public static int thirdStat = 0;
    public static int fourthStat = 0;

/**
 * Fonts and music
 */
    public static Font systemFont = Font.getDefaultFont();
    public static BitmapFont gameFont;
    public static MusicPlayer music;
    public static long lastMusicTime = 0;

    private static Game canvas = null;
    /**
     * Milliseconds slept after each frame, so at most 20 frames a second, fewer when painting
     * takes time.
     */
    private static final int FRAME_TIME = 50;

    public static final Game getCanvas() {
        if (canvas == null) {
            canvas = new Game();
            canvas.setFullScreenMode(true);
            new Thread(canvas).start();
        }
        return canvas;
    }

    public final void run() {
        // The loop ends once canvas no longer points at this instance, which exit does by setting
        // it to null.
        while (canvas == this) {
            repaint();
            // Waits for the queued paint to finish, so the sleep counts from a finished frame and
            // repaints do not pile up.
            serviceRepaints();
            try {
                Thread.sleep(FRAME_TIME);
            } catch (InterruptedException e) {
            }
        }
    }

    protected final void paint(Graphics g) {
        switch (state) {
            case 0:
            Screens.drawSplash(g);
            break;
            case 1:
            Screens.drawFrame(g);
            break;
            case 2:
            // New game clears gameInProgress before it enters this state, so the session starts
            // afresh here; Continue finds it set and keeps the session as it was.
            if (!gameInProgress) {
                firstStat = 0;
                secondStat = 0;
                thirdStat = 0;
                fourthStat = 0;
                Screens.pageIndex = 0;
                gameInProgress = true;
            }
            Screens.drawEndGame(g);
            break;
        }
    }

    protected final void keyPressed(int keyCode) {
        if (state == 1) {
            Screens.handleKey(keyCode);
        }
        else if (state == 2) {
            switch (keyCode) {
                case -7:  // Next page, wrapping after the last one
                Screens.pageIndex++;
                if (Screens.pageIndex >= Screens.scorePageCount) {
                    Screens.pageIndex = 0;
                }
                break;
                case -6:  // Back to the menu
                state = 1;
                break;
            }
        }
    }

    /**
     * Loads the menu image and points the text tables at their lines of lng.dat, which holds the
     * 17 menu lines, then the 99 help lines, then the 33 tally lines.
     */
    public static final void preload() {
        Screens.menuImage = Utils.loadImage("/menu.png");
        for (int i = 0; i < Screens.menuLines.length; i++) {
            Screens.menuLines[i] = i;
        }
        for (int i = 0; i < Screens.helpLines.length; i++) {
            Screens.helpLines[i] = Screens.menuLines.length + i;
        }
        for (int i = 0; i < Screens.scoreLines.length; i++) {
            Screens.scoreLines[i] = Screens.menuLines.length + Screens.helpLines.length + i;
        }
    }

    /**
     * Creates the music and reads back the sound setting that Utils.saveSettings stored.
     */
    public static final void initGame() {
        music = new MusicPlayer("/music.mid", 1);
        try {
            RecordStore store = RecordStore.openRecordStore(Utils.SETTINGS_STORE, true);
            if (store.getNumRecords() > 0) {
                // Record IDs start at 1, so this is the first record saveSettings added; any first
                // byte other than 1 means sound off.
                MusicPlayer.setSoundEnabled(store.getRecord(1)[0] == 1);
            }
            store.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Draws the part of the image at (region[0], region[1]) sized region[2] x region[3], placed by
     * the anchor, through the clip.
     */
    public static final void drawImageRegion(Graphics g, Image image, int[] region,
                                             int x, int y, int anchor) {
        x += Utils.alignX(region[2], anchor);
        y += Utils.alignY(region[3], anchor);
        // The clip stays set to the region after this call.
        g.setClip(x, y, region[2], region[3]);
        // Shifting the whole image back by the region's origin puts that corner at (x, y); region
        // {20, 0, 10, 10} at x 5 draws the image from x -15, clipped to 5..14.
        g.drawImage(image, x - region[0], y - region[1], 0);
    }

    public static final void exit() {
        canvas = null;
        try {
            Midlet.instance.destroyApp(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
