/*
 * Static screen logic for the canvas: a timed splash, a menu with settings, help and about
 * sub-screens, and an end-game score list. All text is drawn as pre-built font lines, chosen
 * through the index tables menuLines, helpLines and scoreLines. drawSplash moves through a logo
 * phase and a title phase and finally sets Game.state to 1. drawFrame then draws the sub-screen
 * chosen by screenState, which handleKey changes along with menuSelection, selectedIndex and
 * helpPage. The font field is created inside drawSplash and used by every other drawing method, so
 * drawSplash must run first.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Screens {

/**
 * Screen dimensions
 */
    public static int screenHeight = 220;
    public static int screenWidth = 176;
    /**
     * Half of screenWidth; images drawn with anchor 17 (Graphics.HCENTER | Graphics.TOP) are
     * centred on it.
     */
    public static int centerX = 88;

/**
 * Images
 */
    public static Image menuImage;
    public static Image splashLogo;
    public static Image backgroundImage;

/**
 * Menu state
 */
    public static int screenState = 0;
    /**
     * Font line indexes for menu labels and screen text: entries 0 to 5 are the menu items, and
     * the sub-screens read entries up to 16.
     */
    public static int[] menuLines = new int[17];
    /**
     * menuSelection is the highlighted item; selectedIndex is copied from it on confirm and picks
     * the label that titles the open sub-screen.
     */
    public static byte menuSelection = 0;
    public static byte selectedIndex = 0;
    /**
     * Passed with menuImage to Game.drawImageRegion to draw the selection marker.
     */
    public static final int[] menuMarkerRegion = {24, 0, 50, 16};

/**
 * Help pages state
 */
    public static byte helpLineCount = 99;
    /**
     * Sized by helpLineCount, which is 99. Ten pages of ten rows would reach index 99, and
     * drawHelp's bound check keeps that index out.
     */
    public static int[] helpLines = new int[helpLineCount];
    public static byte helpPage = 0;
    public static byte helpPageCount = 10;

/**
 * Splash screen state
 */
    public static long splashStartTime = 0;
    public static boolean showSplash = true;
    public static boolean wasDrawn = false;

/**
 * End-game scoring pages
 */
    public static byte pageIndex = 0;
    public static byte scorePageCount = 1;
    /**
     * drawEndGame reads entries 0 to 32.
     */
    public static int[] scoreLines = new int[33];

/**
 * Font
 */
    public static BitmapFont font;
    private static boolean fontInitialized = false;

/**
 * Draw splash screen intro
 */

    public static final void drawSplash(Graphics g) {
        // The splash runs over several calls: the first call loads and shows the logo, and a later
        // call loads the font once the logo exists, so the logo is already on screen while loading
        // happens.
        if (splashLogo != null && font == null) {
            Game.preload();
            font = new BitmapFont("lng", 1);
            System.out.println("loaded font");
        }

        if (splashLogo == null && showSplash) {
            splashLogo = Utils.loadImage("/LogoFirm.png");
        }

        // The timer starts on the first call and is reset to 0 when the logo phase ends, so the
        // title phase gets its own 3000 ms.
        if (splashStartTime == 0) {
            splashStartTime = System.currentTimeMillis();
        }

        if (System.currentTimeMillis() - splashStartTime > 3000) {
            if (showSplash) {
                showSplash = false;
                splashStartTime = 0;
                splashLogo = null;
                if (backgroundImage == null) {
                    backgroundImage = Utils.loadImage("/LogoGame.png");
                }
                Utils.cleanUp();
            }
            else {
                // The game state moves on only after the title has been shown for more than 3
                // seconds.
                Game.state = 1;
            }
        }

        if (showSplash) {
            g.setClip(0, 0, screenWidth, screenHeight);
            g.setColor(0x000000);
            g.fillRect(0, 0, screenWidth, screenHeight);
            g.drawImage(splashLogo, centerX, 0, 17);
            return;
        }
        // wasDrawn is set only after this check, so this one-time setup runs on the second title
        // frame, after one title frame has already been drawn.
        if (wasDrawn && !fontInitialized) {
            fontInitialized = true;
            g.setFont(Game.systemFont);
            Game.gameFont = new BitmapFont("lng", 0);
            Game.initGame();
        }
        wasDrawn = true;

        g.setClip(0, 0, screenWidth, screenHeight);
        g.setColor(0x000000);
        g.fillRect(0, 0, screenWidth, screenHeight);
        g.drawImage(backgroundImage, centerX, 0, 17);
        // The black box is drawn before the line so the text sits on top of it.
        drawTextBackground(g, menuLines[14], 0,
                           centerX, screenHeight - 20, 17);
        font.drawLine(menuLines[14], g, centerX,
                      screenHeight - 20, 17);
    }

/**
 * Main frame rendering
 */

    public static final void drawFrame(Graphics g) {
        // Play is retried every 17 seconds. MusicPlayer.play only starts a prefetched player, so a
        // track that is still running is not restarted; setting lastMusicTime to 0 forces a retry
        // on the next frame.
        if (System.currentTimeMillis() - Game.lastMusicTime > 17000) { //17 sec
            Game.music.play();
            Game.lastMusicTime = System.currentTimeMillis();
        }

        g.setClip(0, 0, screenWidth, screenHeight);
        g.setColor(0x000000);
        g.fillRect(0, 0, screenWidth, screenHeight);
        g.drawImage(backgroundImage, centerX, 0, 17);

        // Any other screenState value leaves only the background image.
        switch (screenState) {
            case 0:
            drawMainMenu(g);
            break;
            case 1:
            drawSettingsMenu(g);
            break;
            case 2:
            drawHelp(g);
            break;
            case 3:
            drawAbout(g);
            break;
        }
    }

/**
 * Main menu rendering
 */

    private static final void drawMainMenu(Graphics g) {
        int menuItemCount = 5;
        // With no game in progress, item 0 is hidden, so a selection of 0 is moved to 1.
        if (Game.gameInProgress) {
            menuItemCount = 6;
        }
        else if (menuSelection == 0) {
            menuSelection = 1;
        }
        // The item block is centred around y 140: 6 items give menuY 80 and 5 give 90. The marker
        // sits 8 px above the selected row; with 5 items and selection 1 it is at 90 + 20 - 8 =
        // 102, and that item is at 110.
        int menuY = 140 - 20 * menuItemCount / 2;
        Game.drawImageRegion(g, menuImage, menuMarkerRegion,
                    5, menuY + menuSelection * 20 - 8, 6);
        // Items run to index 5, so menuLines 0 to 5 are the menu labels, and 5 items start from
        // index 1.
        for (int i = 6 - menuItemCount; i < 6; i++) {
            // The clip is reset for each row because drawLine leaves it set to the last glyph's
            // cell.
            g.setClip(0, 0, screenWidth, screenHeight);
            font.drawLine(menuLines[i], g, centerX - 25,
                          menuY + 20 * i, 36);
        }
    }

/**
 * Text background rendering
 */

    public static final void drawTextBackground(Graphics g, int lineIndex,
                                                int color, int x, int y,
                                                int alignment) {
        // Skipping zero-width lines keeps the background matched to drawLine, which draws nothing
        // for them.
        if (font.lineWidths[lineIndex] == 0) {
            return;
        }
        x += Utils.alignX(font.lineWidths[lineIndex], alignment);
        y += Utils.alignY(font.lineHeight, alignment);
        g.setColor(color);
        g.setClip(0, 0, screenWidth, screenHeight);
        g.fillRect(x - 3, y - 2, font.lineWidths[lineIndex] + 6,
                   font.lineHeight + 4);
    }

/**
 * Settings menu rendering
 */

    private static final void drawSettingsMenu(Graphics g) {
        // The title is the menu label of the item that opened this screen, read through
        // selectedIndex; menuLines[6] goes in the bottom-left corner.
        font.drawLine(menuLines[selectedIndex], g,
                      centerX - 25, 4, 20);
        font.drawLine(menuLines[6], g, 4, screenHeight - 4, 36);
        drawTextBackground(g, menuLines[8], 0,
                           centerX - 35, screenHeight / 2 - 3, 20);
        font.drawLine(menuLines[8], g, centerX - 35,
                      screenHeight / 2 - 3, 20);

        if (MusicPlayer.isSoundEnabled()) {
            drawTextBackground(g, menuLines[15], 0,
                               centerX + 15, screenHeight / 2 - 3, 20);
            font.drawLine(menuLines[15], g,
                          centerX + 15, screenHeight / 2 - 3, 20);
        }
        else {
            drawTextBackground(g, menuLines[16], 0,
                               centerX + 15, screenHeight / 2 - 3, 20);
            font.drawLine(menuLines[16], g,
                          centerX + 15, screenHeight / 2 - 3, 20);
        }
    }

/**
 * Help page rendering
 */

    private static final void drawHelp(Graphics g) {
        g.setClip(0, 0, screenWidth, screenHeight);
        g.setColor(0x383838);
        g.fillRect(0, 0, screenWidth, screenHeight);

        font.drawLine(menuLines[selectedIndex], g, centerX - 25,
                      4, 20);
        font.drawLine(menuLines[6], g, 4, screenHeight - 4, 36);
        font.drawLine(menuLines[7], g, screenWidth - 4,
                      screenHeight - 4, 40);

        // Each page shows ten rows from the absolute index i + 10 * helpPage, 15 px apart starting
        // at y 25. Indexes 0, 1, 7, 13, 20 and 26 are centred on centerX; the rest start at x 25.
        // For example, page 2 row 6 is index 26 and is centred. The bound test skips index 99,
        // which is page 9 row 9.
        for (int i = 0; i < 10; i++) {
            if (i + 10 * helpPage == 0 || i + 10 * helpPage == 1 ||
                i + 10 * helpPage == 7 || i + 10 * helpPage == 13 ||
                i + 10 * helpPage == 20 || i + 10 * helpPage == 26) {
                font.drawLine(helpLines[i + 10 * helpPage], g,
                              centerX, 25 + 15 * i, 17);
            }
            else if (i + 10 * helpPage < helpLineCount) {
                font.drawLine(helpLines[i + 10 * helpPage], g,
                              25, 25 + 15 * i, 20);
            }
        }
    }

/**
 * About screen rendering
 */

    private static final void drawAbout(Graphics g) {
        // No fill is done here, so the background image drawn by drawFrame stays behind the text.
        g.setClip(0, 0, screenWidth, screenHeight);
        g.setColor(0xFFFFFF);
        font.drawLine(menuLines[selectedIndex], g,
                      centerX - 25, 4, 20);
        font.drawLine(menuLines[6], g, 4, screenHeight - 4, 36);
        drawTextBackground(g, menuLines[9], 0,
                           centerX, screenHeight / 2 - 40, 33);
        font.drawLine(menuLines[9], g, centerX,
                      screenHeight / 2 - 40, 33);
        drawTextBackground(g, menuLines[10], 0,
                           centerX, screenHeight / 2 - 20, 33);
        font.drawLine(menuLines[10], g, centerX,
                      screenHeight / 2 - 20, 33);
        drawTextBackground(g, menuLines[11], 0,
                           centerX, screenHeight / 2, 33);
        font.drawLine(menuLines[11], g, centerX,
                      screenHeight / 2, 33);
        drawTextBackground(g, menuLines[12], 0,
                           centerX, screenHeight / 2 + 30, 33);
        font.drawLine(menuLines[12], g, centerX,
                      screenHeight / 2 + 30, 33);
        drawTextBackground(g, menuLines[13], 0,
                           centerX, screenHeight / 2 + 50, 33);
        font.drawLine(menuLines[13], g, centerX,
                      screenHeight / 2 + 50, 33);
    }

/**
 * End-game scoring screen
 */

    public static final void drawEndGame(Graphics g) {
        // The score list is rebuilt from Game's four stats on every call. Each entry is a font
        // line index, except that a negative entry opens an inline row of three slots: the negated
        // label line (or -100 for no label), then a raw number, then a suffix line.
        System.out.println("End game!");
        // totalEntries counts array slots: 6 fixed, then 5, 7, 7 or 9 for each stat over its
        // threshold, then 3 closing lines if any stat qualified or 5 if none did. inlineEntries
        // counts the 2 extra slots each inline row uses, so length minus inlineEntries is the
        // number of screen rows.
        byte totalEntries = 6;
        byte inlineEntries = 0;

        if (Game.firstStat > 2) {
            totalEntries = 11;
            inlineEntries = 2;
        }
        if (Game.secondStat > 2) {
            totalEntries += 7;
            inlineEntries += 2;
        }
        if (Game.thirdStat > 2) {
            totalEntries += 7;
            inlineEntries += 2;
        }
        if (Game.fourthStat > 5) {
            totalEntries += 9;
            inlineEntries += 2;
        }

        if (Game.firstStat > 2 || Game.secondStat > 2 || Game.thirdStat > 2 || Game.fourthStat > 5) {
            totalEntries += 3;
        }
        else {
            totalEntries += 5;
        }

        int[] scoreElements = new int[totalEntries];

        // A page holds ten rows. For example, firstStat 4 with the other stats below threshold
        // gives 11 + 3 = 14 slots and 14 - 2 = 12 rows, so 2 pages.
        if (scoreElements.length - inlineEntries > 20) {
            scorePageCount = 3;
        }
        else if (scoreElements.length - inlineEntries > 10) {
            scorePageCount = 2;
        }
        else {
            scorePageCount = 1;
        }

        // scoreIndex is the next free slot. Each block ends with ++scoreIndex so the next block
        // starts right after it; the first block sets it to 11 directly.
        byte scoreIndex = 6;
        int inlineSkipped = 0;

        for (int i = 0; i < 6; i++) {
            scoreElements[i] = scoreLines[i];
        }

        if (Game.firstStat > 2) {
            scoreElements[6] = scoreLines[7];
            scoreElements[7] = scoreLines[8];
            // The negation marks an inline row; the value and the suffix fill the next two slots.
            scoreElements[8] = scoreLines[9] * -1;
            scoreElements[9] = Game.firstStat;
            scoreElements[10] = scoreLines[6];
            scoreIndex = 11;
        }
        if (Game.secondStat > 2) {
            scoreElements[scoreIndex] = scoreLines[10];
            scoreElements[++scoreIndex] = scoreLines[11];
            scoreElements[++scoreIndex] = scoreLines[12];
            scoreElements[++scoreIndex] = scoreLines[13];
            // -100 marks an inline row with no label, so the number starts at x 32.
            scoreElements[++scoreIndex] = -100;
            scoreElements[++scoreIndex] = Game.secondStat;
            scoreElements[++scoreIndex] = scoreLines[6];
            ++scoreIndex;
        }
        if (Game.thirdStat > 2) {
            scoreElements[scoreIndex] = scoreLines[14];
            scoreElements[++scoreIndex] = scoreLines[15];
            scoreElements[++scoreIndex] = scoreLines[16];
            scoreElements[++scoreIndex] = scoreLines[17];
            scoreElements[++scoreIndex] = -100;
            scoreElements[++scoreIndex] = Game.thirdStat;
            scoreElements[++scoreIndex] = scoreLines[6];
            ++scoreIndex;
        }
        if (Game.fourthStat > 5) {
            scoreElements[scoreIndex] = scoreLines[18];
            scoreElements[++scoreIndex] = scoreLines[19];
            scoreElements[++scoreIndex] = scoreLines[20];
            scoreElements[++scoreIndex] = scoreLines[21];
            scoreElements[++scoreIndex] = scoreLines[22];
            scoreElements[++scoreIndex] = scoreLines[23];
            scoreElements[++scoreIndex] = scoreLines[24] * -1;
            scoreElements[++scoreIndex] = Game.fourthStat;
            scoreElements[++scoreIndex] = scoreLines[6];
            ++scoreIndex;
        }

        if (Game.firstStat > 2 || Game.secondStat > 2 || Game.thirdStat > 2 || Game.fourthStat > 5) {
            scoreElements[scoreIndex] = scoreLines[25];
            scoreElements[++scoreIndex] = scoreLines[26];
            scoreElements[++scoreIndex] = scoreLines[27];
        }
        else {
            scoreElements[scoreIndex] = scoreLines[28];
            scoreElements[++scoreIndex] = scoreLines[29];
            scoreElements[++scoreIndex] = scoreLines[30];
            scoreElements[++scoreIndex] = scoreLines[31];
            scoreElements[++scoreIndex] = scoreLines[32];
        }

        g.setClip(0, 0, screenWidth, screenHeight);
        g.setColor(0x383838);
        g.fillRect(0, 0, screenWidth, screenHeight);

        font.drawLine(menuLines[6], g, 4, screenHeight - 4, 36);
        // The bottom-right line appears only when there is more than one page.
        if (scorePageCount > 1) {
            font.drawLine(menuLines[7], g, screenWidth - 4,
                          screenHeight - 4, 40);
        }

        // negative entries are followed by two extra entries (value and suffix)
        for (int i = 0; i < 10 * pageIndex; i++) {
            if (scoreElements[i + inlineSkipped] < 0) {
                inlineSkipped += 2;
            }
        }

        // On the first page, rows 0 and 1 are centred; the other rows start at x 27, 15 px apart
        // from y 20. Every index adds inlineSkipped, which grows by 2 after each inline row, so
        // later rows read past the value and suffix slots.
        for (int i = 0; i < 10; i++) {
            if (i + 10 * pageIndex == 0 || i + 10 * pageIndex == 1) {
                font.drawLine(scoreElements[i + inlineSkipped + 10 * pageIndex], g,
                              centerX, 20 + 15 * i, 17);
            }
            else if (i + inlineSkipped + 10 * pageIndex < totalEntries) {
                if (scoreElements[i + inlineSkipped + 10 * pageIndex] < 0) {
                    // The slot is negated back in place; the next call builds a new array, so the
                    // change does not carry over.
                    scoreElements[i + inlineSkipped + 10 * pageIndex] *= -1;
                    short labelWidth = 0;
                    if (scoreElements[i + inlineSkipped + 10 * pageIndex] != 100) {
                        font.drawLine(scoreElements[i + inlineSkipped + 10 * pageIndex], g,
                                      27, 20 + 15 * i, 20);
                        labelWidth = font.lineWidths[scoreElements[i +
                                inlineSkipped + 10 * pageIndex]];
                    }
                    inlineSkipped++;
                    // The number is drawn with the Graphics font in white, clipped to a 20 by 15
                    // box that starts 5 px after the label; the suffix follows 20 px later. With a
                    // label 40 wide, the number starts at x 72 and the suffix at x 92.
                    g.setClip(27 + labelWidth + 5, 15 + 15 * i, 20, 15);
                    g.setColor( 0xFFFFFF);
                    g.drawString(String.valueOf(scoreElements[i + inlineSkipped + 10 * pageIndex]),
                                 27 + labelWidth + 5,
                                 15 + 15 * i, 20);
                    ++inlineSkipped;
                    font.drawLine(scoreElements[i + inlineSkipped + 10 * pageIndex], g,
                                  27 + labelWidth + 25,
                                  20 + 15 * i, 20);
                }
                else {
                    font.drawLine(scoreElements[i + inlineSkipped + 10 * pageIndex], g, 27,
                                  20 + 15 * i, 20);
                }
            }
        }
    }

/**
 * Key input handling
 */

    public static final void handleKey(int keyCode) {
        // Only the keys listed here are handled; any other key code changes nothing.
        switch (keyCode) {
            // The soft key cycles the help pages and wraps back to 0 after the last page.
            case -7:  // Next page
            if (screenState == 2) {
                helpPage++;
                if (helpPage == helpPageCount) {
                    helpPage = 0;
                }
            }
            break;
            // On the menu this key confirms just like the select key; on settings, help or about
            // it returns to the menu.
            case -6:  // Select in menu, back elsewhere
            switch (screenState) {
                case 0:
                selectedIndex = menuSelection;
                switch (selectedIndex) {
                    // Items 0 and 1 both set Game.state to 2; item 1 also clears gameInProgress
                    // first.
                    case 0:
                    Game.state = 2;
                    break;
                    case 1:
                    Game.gameInProgress = false;
                    Game.state = 2;
                    break;
                    case 2:
                    screenState = 1;
                    break;
                    case 3:
                    helpPage = 0;
                    screenState = 2;
                    break;
                    case 4:
                    screenState = 3;
                    break;
                    case 5:
                    Game.exit();
                    break;
                }
                break;
                case 1:
                case 2:
                case 3:
                screenState = 0;
                break;
            }
            break;
            case -5:  // Select/Confirm
            case Canvas.KEY_NUM5:
            // On the settings screen, confirm flips the sound flag, makes drawFrame retry the
            // music on the next frame and saves settings; on help and about it does nothing.
            switch (screenState) {
                case 0:
                selectedIndex = menuSelection;
                switch (selectedIndex) {
                    case 0:
                    Game.state = 2;
                    break;
                    case 1:
                    Game.gameInProgress = false;
                    Game.state = 2;
                    break;
                    case 2:
                    screenState = 1;
                    break;
                    case 3:
                    helpPage = 0;
                    screenState = 2;
                    break;
                    case 4:
                    screenState = 3;
                    break;
                    case 5:
                    Game.exit();
                    break;
                }
                break;
                case 1:
                MusicPlayer.toggleSound();
                Game.lastMusicTime = 0; // Restart music on next frame
                Utils.saveSettings();
                break;
            }
            break;
            case -1:  // Up
            case Canvas.KEY_NUM2:
            switch (screenState) {
                case 0:
                // menuSelection is clamped to 0 when a game is in progress and to 1 otherwise,
                // matching the items drawMainMenu shows.
                menuSelection--;
                if (Game.gameInProgress && menuSelection < 0) {
                    menuSelection = 0;
                }
                if (!Game.gameInProgress && menuSelection < 1) {
                    menuSelection = 1;
                }
                break;
            }
            break;
            case -2:  // Down
            case Canvas.KEY_NUM8:
            switch (screenState) {
                case 0:
                menuSelection++;
                // Item 5 is the upper bound whether or not a game is in progress.
                if (menuSelection > 5) {
                    menuSelection = 5;
                }
                break;
            }
            break;
        }
    }
}
