/*
 * Runs the game's front-end screens. It loads images, text lines and stored records, animates a
 * sky background, draws a menu panel with the screen chosen by Main.state, reacts to keys in each
 * state, and keeps a ten-entry score table plus saved progress in the record store hs. loadAssets
 * must run first, because updateAnimations, paint and handleInput index the arrays and images it
 * creates. paint calls drawPanel before any text, because drawPanel fills Layout.bounds, the list
 * columns and the cursor positions that the text and cursor drawing read. Scrolling works through
 * shared fields: the draw methods record how far they got in textPosition and drawnCount, and
 * handleInput moves scrollOffset and scoreIndex only while more remains.
 */
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * All state is static, so one set of fields serves every screen and keeps its values between
 * states.
 */
public class HighScores
{

    /**
     * Base crossing time in milliseconds for a background sprite; the period formulas in
     * loadAssets and updateAnimations scale the same 20000 ms by a random factor between 0.01 and
     * 1.99.
     */
    static final long CYCLE_PERIOD = 20000L;

    /**
     * Half of the triangle wave that drives cloudPulse and cloudGlow: the values rise for 7000 ms
     * and fall for the next 7000 ms, so a full cycle lasts 14000 ms.
     */
    static final int PULSE_PERIOD = 7000;

    /**
     * Peak of cloudPulse; at 3500 ms into the rising half it is 12 * 3500 / 7000 = 6.
     */
    static final int PULSE_AMPLITUDE = 12;

    /**
     * Width of one animation frame in cloudImage3; paint clips each sprite to this width and
     * shifts the image left by |frame| * 6 to expose the wanted frame.
     */
    static final int CLOUD_WIDTH = 6;

    /**
     * Height of the clip that paint uses for each sprite.
     */
    static final int CLOUD_HEIGHT = 3;

    static final int CLOUD_STEP = 6;

    static final int CLOUD_COUNT = 3;

    static final int DURATION_BASE = 100;

    /**
     * A sprite moves to its next frame once more than 500 ms have passed since its last frame
     * change.
     */
    static final long FRAME_MS = 500L;

    /**
     * Vertical position of the tiled cloudImage2 strip.
     */
    static final int CLOUD_Y = 30;

    static final int CLOUD_DRIFT = 30;

    /**
     * Frame counter limit: reaching 3 resets the counter to -1, so frames run 0, 1, 2, -1, 0 and
     * so on. Through Math.abs in paint they show as 0, 1, 2, 1, 0, a back-and-forth cycle.
     */
    static final byte MAX_CYCLE_FRAMES = 3;

    public static Image titleImage;

    public static Image splashImage = null;

    public static Image cloudImage1 = null;

    /**
     * Left edge of the scrolling strip. It advances one pixel per step and wraps to 0 at the strip
     * width, and paint draws a second copy one width to the left so the strip shows no gap.
     */
    public static int cloudOffsetX = 50;

    /**
     * Time of the last strip step; 0 means not started, and the first updateAnimations call only
     * records the time.
     */
    public static long cloudTimerMs = 0L;

    public static Image cloudImage3 = null;

    /**
     * Per sprite: [0] current x, [1] current y, [2] y at the start of a crossing and [3] a
     * reference y within 29 px of it. The y value moves linearly from [2] toward 2 * [2] - [3].
     */
    public static int[][] cloudPos = null;

    /**
     * true moves the sprite from right to left, false from left to right.
     */
    public static boolean[] cloudDir = null;

    public static byte[] cloudFrame = null;

    /**
     * Time of each sprite's last frame change.
     */
    public static long[] cloudAnimTime = null;

    /**
     * Crossing time of each sprite in ms, between 200 and 39800.
     */
    public static long[] cloudPeriod = null;

    /**
     * Time at which each sprite's current crossing began.
     */
    public static long[] cloudStart = null;

    public static Image cloudImage2 = null;

    /**
     * Triangle-wave value between 0 and 12, recomputed by updateAnimations on screens taller than
     * 128 px.
     */
    public static int cloudPulse = 0;

    /**
     * Triangle-wave value between 0 and 6, on the same cycle as cloudPulse.
     */
    public static int cloudGlow = 0;

    /**
     * Start of the current 14000 ms pulse cycle; 0 means not started.
     */
    public static long cloudPulseStart = 0L;

    /**
     * Decorative images loaded only on screens taller than 128 px; paint checks each for null
     * before drawing it.
     */
    public static Image hillImage1 = null;

    public static Image hillImage2 = null;

    public static Image hillImage3 = null;

    /**
     * Offsets subtracted from the positions of the decorative images; each pair follows its own
     * triangle wave in updateAnimations.
     */
    public static int sparkleDx = 0;

    public static int sparkleDy = 0;

    public static int burstDx = 0;

    public static int burstDy = 0;

    public static int glowDx = 0;

    public static int glowDy = 0;

    /**
     * Start times of the three offset cycles; 0 means the cycle has not started.
     */
    public static long sparkleStartMs = 0L;

    public static long burstStartMs = 0L;

    public static long glowStartMs = 0L;

    /**
     * Top, middle and bottom pieces of the menu panel, which drawPanel stacks vertically.
     */
    public static Image panelTop = null;

    public static Image panelMiddle = null;

    public static Image panelBottom = null;

    /**
     * Menu image whose height is split into seven equal rows for the cursor positions.
     */
    public static Image titleBarImg = null;

    /**
     * Two-part image: paint shows its left half when sound is enabled and its right half when
     * sound is disabled.
     */
    public static Image scoreBarImg = null;

    /**
     * Font strip; each glyph is cut out by clipping to its width, using the offsets in
     * Glyphs.glyphMetrics.
     */
    public static Image digitsImg = null;

    /**
     * Holds the left and right cursor marks side by side, each Layout.charSize[0] wide.
     */
    public static Image cursorImg = null;

    /**
     * Highlighted menu row, 0 to 6; row 0 can only be reached when Main.resumeFlag is set or
     * savedLevel is above 0.
     */
    public static byte selectedRow = 1;

    /**
     * First line of text resource r, drawn centred above the score table.
     */
    public static byte[] titleText = null;

    /**
     * Second line of resource r, used as the name of every empty score slot.
     */
    public static byte[] subtitleText = null;

    /**
     * Lines of resource r from index 2 on; drawScoreEntry appends the current score to its third
     * line.
     */
    public static byte[][] nameEntryText = null;

    /**
     * Ten names in rank order with the highest score first, kept parallel to scoreValues.
     */
    public static byte[][] scoreNames = null;

    public static int[] scoreValues = null;

    /**
     * Index of the first line that drawTextLines draws; reset to 0 whenever a text screen opens.
     */
    static int scrollOffset = 0;

    /**
     * Index of the first score row that drawHighScores draws.
     */
    static int scoreIndex = 0;

    /**
     * Index of the first score row that did not fit, or 10 when all rows fit; scrolling down stops
     * once it reaches 10.
     */
    static int drawnCount = 0;

    /**
     * Index of the first line that did not fit in the last drawTextLines call, or the line count
     * when all lines fit.
     */
    static int textPosition = 0;

    /**
     * Score being entered; drawScoreEntry shows it and insertScore places it in the table.
     */
    public static int currentScore = 0;

    /**
     * Letter position being edited, 0 to 4.
     */
    public static int cursorPos = 0;

    /**
     * Index into Glyphs.charSet for the current position, 0 to 43.
     */
    public static int cursorLetter = 0;

    /**
     * Chosen glyph index per name position; insertScore and drawInitials read the first five
     * entries.
     */
    public static int[] letterIndices = new int[6];

    /**
     * Text lines for states 6, 7 and 13, loaded by loadAssets.
     */
    public static byte[][] helpMessages = null;

    public static byte[][] aboutMessages = null;

    public static byte[][] debugOnMessages = null;

    public static byte[][] debugOffMessages = null;

    // key sequence that toggles the debug mode from the main menu
    public static int[] secretCode = {54, 55, 51, 56, 57, 52};

    /**
     * Number of secretCode keys matched in a row; any other key resets it to 0.
     */
    public static int codeIndex = 0;

    /**
     * Progress kept in record 1; savedLevel -1 means no saved game, and the default number of
     * lives comes from Layout.defaultValues[1].
     */
    public static byte savedLives = (byte) Layout.defaultValues[1];

    public static int savedScore = 0;

    public static byte savedLevel = -1;

    /**
     * Size of the letter cycle in name entry; handleInput wraps cursorLetter within 0..43.
     */
    static final int NAME_CHARS = 44;

    static final int SCORE_COUNT = 10;

    static final int SCORE_NAME_LEN = 5;

    /**
     * Background fill for every screen except the title and splash states.
     */
    static final int SKY_COLOR = 0x95daff;

    /**
     * Splash position, centred and clamped to 0, so a splash wider or taller than the screen
     * starts at the screen's edge.
     */
    public static int splashX = 0;

    public static int splashY = 0;

    public static Random rnd;

    /**
     * Title background for state -2, read by loadColor; it stays white if the resource is missing
     * or unreadable.
     */
    private static int loadedColor = 0xffffff;

    /**
     * Glyph cell height; glyph clips use CHAR_ROWS - 1 = 6 pixel rows.
     */
    static final byte CHAR_ROWS = (byte) 7;

    /**
     * Base x of the first copy of hillImage1; sparkleDx shifts it left by up to 4 px.
     */
    static final int RING_A_X = 41;

    /**
     * Half-cycle of the sparkle offsets: they go from 0 to 4 px in x and 0 to 2 px in y over 3000
     * ms, then back over the next 3000 ms.
     */
    static final int SPARKLE_PERIOD = 3000;

    static final int SPARKLE_X_MAX = 4;

    static final int SPARKLE_Y_MAX = 2;

    /**
     * Base x of the second hillImage1 copy, moved by burstDx.
     */
    static final int RING_B_X = 117;

    /**
     * Half-cycle of the burst offsets, which reach 4 px in x and 2 px in y.
     */
    static final int BURST_PERIOD = 2500;

    /**
     * Base x of hillImage2, moved by glowDx.
     */
    static final int RING_C_X = 69;

    static final int GLOW_PERIOD = 2000;

    static final int GLOW_X_MAX = 4;

    static final int GLOW_Y_MAX = 3;

    /**
     * Base x of hillImage3, also moved by glowDx.
     */
    static final int RING_D_X = 115;

    /**
     * Draws the three panel pieces centred and derives the text area from where they land:
     * Layout.bounds holds [0] left, [1] top, [2] right and [3] bottom, alongside Glyphs.titleY and
     * Glyphs.centerX. When the pieces together are taller than the screen, the middle piece is
     * clipped to fit; otherwise the whole panel sits at y 37 or is centred. The list columns and
     * cursor positions are fixed on the first call only.
     */
    static void drawPanel(Graphics g)
    {
        int center = GameCanvas.screenWidth >> 1;
        int topH = panelTop.getHeight();
        int midH = panelMiddle.getHeight();
        int botH = panelBottom.getHeight();

        // Tall panel: the top piece sits at y 2, the bottom piece is anchored 2 px above the
        // screen bottom (anchor 33 is HCENTER | BOTTOM), and the middle piece is cut by a clip
        // that ends near the bottom piece.
        if(topH + midH + botH > GameCanvas.screenHeight)
        {
            int panelTop_y = 2;

            g.drawImage(panelTop, center, panelTop_y, 17);
            g.setClip(0, panelTop_y + topH, GameCanvas.screenWidth, (GameCanvas.screenHeight - 3) - botH - topH);
            g.drawImage(panelMiddle, center, panelTop_y + topH, 17);
            // Reset the clip so the bottom piece and later drawing are not cut off.
            g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
            g.drawImage(panelBottom, center, GameCanvas.screenHeight - 2, 33);

            // Centre the title bar in the space below the top piece when it fits there; otherwise
            // put it directly under the top piece.
            if(GameCanvas.screenHeight - topH - botH / 2 > titleBarImg.getHeight())
                Glyphs.titleY = panelTop_y + topH + ((GameCanvas.screenHeight - topH - botH / 2 - titleBarImg.getHeight()) >> 1);
            else
                Glyphs.titleY = panelTop_y + 2 + topH;
            // The text area starts 2 px below the top piece and ends at the middle of the bottom
            // piece.
            Layout.bounds[1] = panelTop_y + 2 + topH;
            Layout.bounds[3] = GameCanvas.screenHeight - botH + botH / 2;
        } else
        {
            int panel_y;

            // Screens taller than 200 px put the panel at a fixed y of 37, while smaller ones
            // centre it. For example, height 160 with pieces 20 + 80 + 20 gives (160 - 120) >> 1 =
            // 20.
            if(GameCanvas.screenHeight > 200)
                panel_y = 37;
            else
                panel_y = (GameCanvas.screenHeight - topH - midH - botH) >> 1;
            g.drawImage(panelTop, center, panel_y, 17);
            g.drawImage(panelMiddle, center, panel_y + topH, 17);
            g.drawImage(panelBottom, center, panel_y + topH + midH, 17);
            // The title bar is centred within the middle piece plus half of the bottom piece.
            Glyphs.titleY = panel_y + 2 + topH + ((midH + botH / 2 - titleBarImg.getHeight()) >> 1);
            Layout.bounds[1] = panel_y + 2 + topH;
            Layout.bounds[3] = panel_y + topH + midH + botH / 2;
        }
        Glyphs.centerX = center;
        // The text area is the middle piece's width less 20 px on each side; for example, centre
        // 88 and width 140 give a range of 38 to 138.
        Layout.bounds[0] = center - (panelMiddle.getWidth() >> 1) + 20;
        Layout.bounds[2] = center + (panelMiddle.getWidth() >> 1) - 20;
        Layout.listBottom = Layout.bounds[3];
        // Left edge of the title bar, which is the origin for the list columns and cursor
        // positions.
        int x = center - (titleBarImg.getWidth() >> 1);

        // column and cursor positions are computed only once
        if(!Glyphs.laidOut)
        {
            // Columns: the rank at x, the name 10 px to the right, the score 55 px to the right,
            // and the right drawing limit at x plus the middle piece width.
            Layout.columns[0] = x;
            Layout.columns[1] = Layout.columns[0] + 10;
            Layout.columns[2] = Layout.columns[0] + 55;
            Layout.columns[3] = x + panelMiddle.getWidth();
            // Seven rows spread evenly over the title bar height. Row r sits at titleY + height *
            // r / 7, with the left and right cursor x taken from Glyphs.charOffsets.
            for(int row = 0; row < 7; row++)
            {
                Glyphs.charPositions[row][0] = x + Glyphs.charOffsets[row][0];
                Glyphs.charPositions[row][1] = x + titleBarImg.getWidth() + Glyphs.charOffsets[row][1];
                Glyphs.charPositions[row][2] = Glyphs.titleY + (titleBarImg.getHeight() * row) / 7;
            }

            // Set after the first layout, so later calls keep these values even if titleY changes.
            Glyphs.laidOut = true;
        }
    }

    /**
     * Loads everything the screens need in a fixed order: the optional splash (which can block),
     * the images, the sprite state, the text and finally the stored records. scoreNames and
     * scoreValues are filled with defaults before loadRecords runs, and loadRecords keeps those
     * defaults when fewer than 22 records exist.
     */
    public static void loadAssets()
    {
        loadSplash();

        splashImage = Main.loadImage("ss");
        titleImage = Main.loadImage("herocraft");
        // State -1 makes paint show titleImage over white while loading continues.
        Main.state = -1;
        splashX = (GameCanvas.screenWidth - splashImage.getWidth()) >> 1;
        if(splashX < 0)
            splashX = 0;
        splashY = (GameCanvas.screenHeight - splashImage.getHeight()) >> 1;
        if(splashY < 0)
            splashY = 0;

        // Each sprite keeps its state in parallel arrays indexed 0..2.
        cloudPos = new int[CLOUD_COUNT][4];
        cloudFrame = new byte[CLOUD_COUNT];
        cloudAnimTime = new long[CLOUD_COUNT];
        cloudPeriod = new long[CLOUD_COUNT];
        cloudStart = new long[CLOUD_COUNT];
        cloudDir = new boolean[CLOUD_COUNT];
        long now = System.currentTimeMillis();

        rnd = new Random();
        rnd.setSeed(now);
        for(int i = 0; i < CLOUD_COUNT; i++)
        {
            // Start y is 90 plus a value from 0 to height - 121. With height 160, Math.abs(r % 40)
            // gives 90..129; the remainder keeps nextInt's sign, so it is made positive before 90
            // is added.
            cloudPos[i][2] = Math.abs(rnd.nextInt() % (GameCanvas.screenHeight - 120)) + 90;
            // The reference y lies within 29 px above or below the start y, because the remainder
            // here keeps its sign.
            cloudPos[i][3] = cloudPos[i][2] + rnd.nextInt() % 30;
            cloudFrame[i] = 0;
            // Stagger the frame timing and the crossing start so that sprite i begins i thirds of
            // the way into its cycle, rather than all three starting together.
            cloudAnimTime[i] = now - (i * 500L) / 3L;
            // 100 + r % 100 lies in 1..199 because r may be negative, so the period is 200..39800
            // ms. For example, r % 100 = -40 gives 20000 * 60 / 100 = 12000 ms.
            cloudPeriod[i] = 20000L * (long)Math.abs(100 + rnd.nextInt() % 100) / 100L;
            cloudStart[i] = now - (i * cloudPeriod[i]) / 3L;
            // True for even random values; odd values give a remainder of 1 or -1.
            cloudDir[i] = (rnd.nextInt() % 2) == 0;
        }

        cloudImage3 = Main.loadImage("b");
        // Small screens skip these images, and paint and updateAnimations check the height or null
        // before using them.
        if(GameCanvas.screenHeight > 128)
        {
            cloudImage2 = Main.loadImage("cl");
            cloudImage1 = Main.loadImage("bl");
            hillImage1 = Main.loadImage("r1");
            hillImage2 = Main.loadImage("r2");
            hillImage3 = Main.loadImage("r3");
        }

        panelTop = Main.loadImage("mp_top");
        panelMiddle = Main.loadImage("mp_middle");
        panelBottom = Main.loadImage("mp_bottom");
        titleBarImg = Main.loadImage("mt");
        scoreBarImg = Main.loadImage("mts");
        cursorImg = Main.loadImage("a");
        digitsImg = Main.loadImage("f");

        byte[][] scoreData = loadTextResource("r");

        titleText = scoreData[0];
        subtitleText = scoreData[1];
        nameEntryText = new byte[scoreData.length - 2 - 3][];
        int idx = 0;

        // empty lines 2..6 of the text block are skipped
        for(int i = 0; i < scoreData.length - 2; i++)
            if(i <= 1 || i >= 7 || scoreData[i + 2] != null)
            {
                nameEntryText[idx] = scoreData[i + 2];
                idx++;
            }

        // Ten default slots, each named with subtitleText and scored 0; loadRecords replaces them
        // with stored entries.
        scoreNames = new byte[10][];
        scoreValues = new int[10];
        for(int i = 0; i < 10; i++)
        {
            scoreNames[i] = subtitleText;
            scoreValues[i] = 0;
        }

        // Must follow the defaults above, because loadRecords falls back to subtitleText for a
        // null stored name.
        loadRecords();
        helpMessages = loadTextResource("h");
        aboutMessages = loadTextResource("c");
        debugOnMessages = loadTextResource("m1");
        debugOffMessages = loadTextResource("m2");
    }

    /**
     * Advances all background animation to time now, in ms. It steps the strip, moves and restarts
     * the three sprites, and on screens taller than 128 px recomputes four triangle-wave offsets.
     * Sprite positions and offsets come from elapsed time rather than a per-call step, so uneven
     * call intervals do not change their speed.
     */
    public static void updateAnimations(long now)
    {
        if(GameCanvas.screenHeight > 128)
        {
            // The strip steps at most once per call, and only after more than 100 ms since its
            // last step.
            if(cloudTimerMs == 0L)
                cloudTimerMs = now;
            else
            if(cloudTimerMs + 100L < now)
            {
                cloudTimerMs = now;
                cloudOffsetX++;
                if(cloudImage2 != null && cloudOffsetX >= cloudImage2.getWidth())
                    cloudOffsetX = 0;
            }
        }

        for(int i = 0; i < CLOUD_COUNT; i++)
        {
            // A sprite whose crossing time has run out starts a new crossing with a fresh period,
            // y and direction.
            if(cloudStart[i] + cloudPeriod[i] < now)
            {
                cloudAnimTime[i] = now;
                cloudStart[i] = now;
                cloudPeriod[i] = 20000L * (long)Math.abs(100 + rnd.nextInt() % 100) / 100L;
                cloudFrame[i] = 0;
                cloudPos[i][2] = Math.abs(rnd.nextInt() % (GameCanvas.screenHeight - 120)) + 90;
                cloudPos[i][3] = cloudPos[i][2] + rnd.nextInt() % 30;
                cloudDir[i] = (rnd.nextInt() % 2) == 0;
            }

            // Frame changes follow their own 500 ms clock, independent of the crossing.
            if(cloudAnimTime[i] + FRAME_MS < now)
            {
                cloudAnimTime[i] = now;

                cloudFrame[i]++;
                if(cloudFrame[i] >= MAX_CYCLE_FRAMES)
                    cloudFrame[i] = -1;
            }

            // x covers screenWidth + 12 px over one period; for example, width 128 at half the
            // period gives 140 * 1/2 = 70.
            cloudPos[i][0] = (int)((12 + GameCanvas.screenWidth) * (now - cloudStart[i]) / cloudPeriod[i]);
            // Right-to-left runs from width + 6 down to -6 (134 - 70 = 64 in the example), and
            // left-to-right runs from -6 to width + 6, so the 6 px sprite starts and ends off
            // screen.
            if(cloudDir[i])
                cloudPos[i][0] = (6 + GameCanvas.screenWidth) - cloudPos[i][0];
            else
                cloudPos[i][0] = cloudPos[i][0] - 6;
            // y moves linearly from [2] to 2 * [2] - [3]; with [2] = 100 and [3] = 110 it drifts
            // from 100 to 90.
            cloudPos[i][1] = (int)(cloudPos[i][2] + (cloudPos[i][2] - cloudPos[i][3]) * (now - cloudStart[i]) / cloudPeriod[i]);
        }

        // The offsets below only move the images that are loaded on taller screens.
        if(GameCanvas.screenHeight <= 128)
            return;

        // each offset rises over one period and falls back over the next
        if(cloudPulseStart == 0L)
            cloudPulseStart = now;
        else
        if(cloudPulseStart + PULSE_PERIOD * 2 < now)
            cloudPulseStart = now;
        // The first half rises and the second half falls; at 10500 ms, cloudPulse is 12 * (14000 -
        // 10500) / 7000 = 6.
        if(now - cloudPulseStart < PULSE_PERIOD)
        {
            cloudPulse = (int)((PULSE_AMPLITUDE * (now - cloudPulseStart)) / PULSE_PERIOD);
            cloudGlow = (int)((6 * (now - cloudPulseStart)) / PULSE_PERIOD);
        } else
        {
            cloudPulse = (int)((PULSE_AMPLITUDE * (cloudPulseStart + PULSE_PERIOD * 2 - now)) / PULSE_PERIOD);
            cloudGlow = (int)((6 * (cloudPulseStart + PULSE_PERIOD * 2 - now)) / PULSE_PERIOD);
        }

        // Same triangle wave with a 3000 ms half; at 4500 ms, sparkleDx = 4 * (6000 - 4500) / 3000
        // = 2.
        if(sparkleStartMs == 0L)
            sparkleStartMs = now;
        else
        if(sparkleStartMs + SPARKLE_PERIOD * 2 < now)
            sparkleStartMs = now;

        if(now - sparkleStartMs < SPARKLE_PERIOD)
        {
            sparkleDx = (int)((SPARKLE_X_MAX * (now - sparkleStartMs)) / SPARKLE_PERIOD);
            sparkleDy = (int)((SPARKLE_Y_MAX * (now - sparkleStartMs)) / SPARKLE_PERIOD);
        } else
        {
            sparkleDx = (int)((SPARKLE_X_MAX * (sparkleStartMs + SPARKLE_PERIOD * 2 - now)) / SPARKLE_PERIOD);
            sparkleDy = (int)((SPARKLE_Y_MAX * (sparkleStartMs + SPARKLE_PERIOD * 2 - now)) / SPARKLE_PERIOD);
        }

        // Burst offsets on a 2500 ms half: x rises to 4 and y to 2.
        if(burstStartMs == 0L)
            burstStartMs = now;
        else
        if(burstStartMs + (BURST_PERIOD * 2) < now)
            burstStartMs = now;

        if(now - burstStartMs < BURST_PERIOD)
        {
            burstDx = (int)((4 * (now - burstStartMs)) / BURST_PERIOD);
            burstDy = (int)((2 * (now - burstStartMs)) / BURST_PERIOD);
        } else
        {
            burstDx = (int)((4 * (burstStartMs + (BURST_PERIOD * 2) - now)) / BURST_PERIOD);
            burstDy = (int)((2 * (burstStartMs + (BURST_PERIOD * 2) - now)) / BURST_PERIOD);
        }

        // Glow offsets on a 2000 ms half: x rises to GLOW_X_MAX and y to 2.
        if(glowStartMs == 0L)
            glowStartMs = now;
        else if(glowStartMs + GLOW_PERIOD * 2 < now)
            glowStartMs = now;

        if(now - glowStartMs < GLOW_PERIOD)
        {
            glowDx = (int)((GLOW_X_MAX * (now - glowStartMs)) / GLOW_PERIOD);
            glowDy = (int)((2 * (now - glowStartMs)) / GLOW_PERIOD);
        } else
        {
            glowDx = (int)((GLOW_X_MAX * (glowStartMs + GLOW_PERIOD * 2 - now)) / GLOW_PERIOD);
            glowDy = (int)((2 * (glowStartMs + GLOW_PERIOD * 2 - now)) / GLOW_PERIOD);
        }
    }

    /**
     * Inserts currentScore, with the name in letterIndices, into the sorted table and saves it.
     * Entries at or above the new score stay ahead of it; lower entries move down one place and
     * the tenth is dropped. Callers need a slot with a lower score, which hasLowerScore tests,
     * because the search has to stop before index 10.
     */
    public static void insertScore()
    {
        int index = 0;

        // Find the first slot with a strictly lower score. For example, values 500, 300, 300, 100
        // and a score of 300 give index 3, below both 300s.
        for(index = 0; index < 10 && scoreValues[index] >= currentScore; index++)
            ;

        // Shift from the bottom up so no entry is overwritten before it is copied; entry 9 is
        // discarded.
        for(int i = 8; i >= index; i--)
        {
            scoreNames[i + 1] = scoreNames[i];
            scoreValues[i + 1] = scoreValues[i];
        }

        // A new array is created for each name, since other slots may share the subtitleText
        // default.
        scoreNames[index] = new byte[SCORE_NAME_LEN];

        for(int i = 0; i < SCORE_NAME_LEN; i++)
            scoreNames[index][i] = Glyphs.charSet[letterIndices[i]];

        scoreValues[index] = currentScore;
        // -1 is outside 1..5 and is not -17, so saveRecords writes record 1 back and saves the
        // whole table.
        saveRecords((byte) -1);
    }

    /**
     * True when some slot holds a score strictly below score; with all ten slots at 0, a score of
     * 0 does not qualify.
     */
    public static boolean hasLowerScore(int score)
    {
        for(int i = 0; i < 10; i++)
            if(scoreValues[i] < score)
                return true;

        return false;
    }

    /**
     * Draws rows from scoreIndex downward, 7 px apart, starting 14 px below the text top; each row
     * has a rank label, a name and a score in the three columns. It stops at the first row whose y
     * passes Layout.listBottom and stores that index in drawnCount, or 10 when the list ends;
     * handleInput uses this to limit scrolling.
     */
    static void drawHighScores(Graphics g)
    {
        byte[] parts = new byte[SCORE_NAME_LEN];
        int y = Layout.bounds[1] + 14;

        for(int i = scoreIndex; i < 10; i++)
        {
            if(y <= Layout.listBottom)
            {
                // The five-byte field is refilled with spaces for each row, so a shorter label
                // leaves no bytes from the previous row.
                parts[4] = (byte) (32);
                parts[3] = (byte) (32);
                parts[2] = (byte) (32);
                parts[1] = (byte) (32);
                parts[0] = (byte) (32);

                // Ranks 1 to 9 are a digit followed by a period; the last row spells out 10
                // followed by a period.
                if(i < SCORE_COUNT - 1)
                {
                    parts[0] = (byte) ((48 + i) + 1);
                    parts[1] = (byte) (46);
                } else
                {
                    parts[0] = (byte) (49);
                    parts[1] = (byte) (48);
                    parts[2] = (byte) (46);
                }
                drawText(g, Layout.columns[0], Layout.columns[3], y, 0, false, true, parts);
                drawText(g, Layout.columns[1], Layout.columns[3], y, 0, false, true, scoreNames[i]);
                parts[4] = (byte) (32);
                parts[3] = (byte) (32);
                parts[2] = (byte) (32);
                parts[1] = (byte) (32);
                parts[0] = (byte) (32);

                // Digits are built from coef 10000 downward, so at most five digits appear.
                int pos = 0;
                int coef = 10000;
                int signif = 0;

                // decimal digits without leading zeros, the last digit always shown
                do
                {
                    // Trace for 305: coefs 10000 and 1000 give 0 and are skipped, 100 writes 3,
                    // and 10 writes 0 because a digit has already been written. Then coef reaches
                    // 1 and the last digit 5 goes in without advancing pos; a score of 0 writes a
                    // single 0.
                    if((scoreValues[i] / coef) % 10 > 0 || signif != 0)
                    {
                        parts[pos] = (byte) (48 + (scoreValues[i] / coef) % 10);
                        pos++;
                        signif = 1;
                    }
                    coef /= 10;
                    if(coef == 1)
                        parts[pos] = (byte) (48 + (scoreValues[i] / coef) % 10);
                } while(coef != 1 && pos != SCORE_NAME_LEN);

                drawText(g, Layout.columns[2], Layout.columns[3], y, 0, false, true, parts);
                y += 7;
            } else
            {
                drawnCount = i;
                return;
            }
        }

        drawnCount = 10;
        return;
    }

    /**
     * Draws the five chosen letters side by side, starting 15 px left of screen centre and 31 px
     * below the text top, and stops early if x reaches the right text bound. Each glyph is cut
     * from the font strip by clipping to its width and shifting the strip left by its offset; an
     * index outside charSet falls back to glyph 0.
     */
    static void drawInitials(Graphics g)
    {
        int x = (GameCanvas.screenWidth >> 1) - 15;
        int xLimit = Layout.bounds[2];
        int cy = Layout.bounds[1] + 28 + 3;

        for(int i = 0; i < SCORE_NAME_LEN && x < xLimit; i++)
        {
            int idx = letterIndices[i];

            if(idx < 0 || idx >= Glyphs.charSet.length)
                idx = 0;
            g.setClip(x, cy, Glyphs.glyphMetrics[idx][1], CHAR_ROWS - 1);
            g.drawImage(digitsImg, x - Glyphs.glyphMetrics[idx][0], cy, 20);
            x += Glyphs.glyphMetrics[idx][1] + 1;
        }
    }

    /**
     * Draws the score-entry text, centred from the top of the text area, with the current score
     * appended to its third line.
     */
    static void drawScoreEntry(Graphics g)
    {
        byte[][] block = new byte[nameEntryText.length][];

        // Only line references are copied, so replacing block[2] leaves nameEntryText unchanged.
        System.arraycopy(nameEntryText, 0, block, 0, nameEntryText.length);

        // Needs nameEntryText to hold at least three lines; the line becomes a String and is
        // turned back into bytes with the current score appended.
        String row = new String(block[2]);

        block[2] = (row + " " + String.valueOf(currentScore)).getBytes();
        // Always starts from the first line, because this screen does not scroll.
        scrollOffset = 0;
        drawTextBlock(g, true, block);

        block = null;
        // Asks the VM to collect the temporary copy; the VM may ignore the request.
        System.gc();
    }

    // draws one line of text starting at 'start', wrapping at word boundaries; returns the number of chars used
    public static int drawText(Graphics g, int x, int right, int y, int start, boolean centre, boolean render, byte[] text)
    {
        // The first pass measures whole words from start. Each byte maps to a glyph index, and
        // index 0 (unknown bytes included) acts as a word break; a word is kept only if it and the
        // following gap end before right. With 3 px glyphs, 1 px gaps, a 2 px break glyph and x =
        // 0, "AB CD" takes AB and the break to width 11 with a count of 3. With right 20 the last
        // word fits (19 < 20) and 5 is returned; with right 15 it does not, 3 is returned, and CD
        // starts the next line.
        int wordWidth = 0;
        int wordLen = 0;
        int lineLen = 0;
        int totalWidth = x;
        int i = start;

        for(; i < text.length; i++)
        {
            int c = charIndex(text[i]);

            if(c < 0)
                c = 0;
            if(c == 0)
            {
                if(totalWidth + wordWidth + Glyphs.glyphMetrics[0][1] + 1 >= right)
                    break;

                totalWidth += wordWidth + Glyphs.glyphMetrics[0][1] + 1;
                wordWidth = 0;
                lineLen += wordLen + 1;
                wordLen = 0;
            } else
            {
                wordWidth += Glyphs.glyphMetrics[c][1] + 1;
                wordLen++;
            }
        }

        // The last word is added only when the text ended within this call and the word fits; a
        // word stopped by the break test is left for the next call.
        if(i == text.length && totalWidth + wordWidth < right)
        {
            totalWidth += wordWidth + 1;
            lineLen += wordLen;
        }

        // Centring shifts by half the unused width; totalWidth already includes x, so right -
        // totalWidth is the free space.
        int offset = centre ? (right - totalWidth) >> 1 : 0;
        // With render false the method only measures and returns the count.
        if(!render)
            return lineLen;

        int cx = x;

        // The second pass draws the counted bytes, including a trailing break, each clipped to its
        // glyph width and 6 rows.
        for(int i2 = start; i2 < lineLen + start; i2++)
        {
            int ci = charIndex(text[i2]);

            g.setClip(offset + cx, y, Glyphs.glyphMetrics[ci][1], CHAR_ROWS - 1);
            g.drawImage(digitsImg, (offset + cx) - Glyphs.glyphMetrics[ci][0], y, 20);

            cx += Glyphs.glyphMetrics[ci][1] + 1;
        }

        return lineLen;
    }

    /**
     * Draws the lines starting at the top of the text area.
     */
    public static void drawTextBlock(Graphics g, boolean centre, byte[][] block)
    {
        drawTextLines(g, centre, block, Layout.bounds[1]);
    }

    /**
     * Draws lines from scrollOffset downward, wrapping each one through drawText and advancing 7
     * px per drawn row; a null or empty line leaves a blank row. When the next row would start
     * below Layout.bounds[3], it stores the current line index in textPosition and stops, so a
     * partly drawn line counts as not shown. After the last line, textPosition equals
     * lines.length.
     */
    public static void drawTextLines(Graphics g, boolean centre, byte[][] lines, int startY)
    {
        int cy = startY;
        int start = 0;

        for(int l = scrollOffset; l < lines.length; l++)
        {
            if(cy > Layout.bounds[3])
            {
                textPosition = l;
                return;
            }

            if(lines[l] == null || lines[l].length == 0)
                cy += 7;
            else
            {
                // Each drawText call consumes one row's worth of bytes from start; start is reset
                // to 0 before the next line.
                while(start < lines[l].length)
                {
                    if(cy > Layout.bounds[3])
                    {
                        textPosition = l;
                        return;
                    }
                    start += drawText(g, Layout.bounds[0], Layout.bounds[2], cy, start, centre, true, lines[l]);
                    cy += 7;
                }
            }
            start = 0;
        }

        textPosition = lines.length;
    }

    /**
     * Reads a single int from the /provcolor resource into loadedColor; a missing resource or a
     * read error leaves the previous value.
     */
    private static void loadColor()
    {
        try
        {
            Object obj = new Object();
            InputStream in = obj.getClass().getResourceAsStream("/provcolor");

            if(in == null)
                return;

            DataInputStream dis = new DataInputStream(in);
            if(dis == null)
                return;

            loadedColor = dis.readInt();
            dis.close();
        } catch(Exception e)
        {
        }
    }

    /**
     * Linear search for the byte in Glyphs.charSet that returns the first match, or 0 when there
     * is none, so unknown bytes draw and wrap like glyph 0.
     */
    public static int charIndex(byte ch)
    {
        int idx = ch >= 128 ? 48 : 0;

        for(int i = idx; i < Glyphs.charSet.length; i++)
            if(Glyphs.charSet[i] == ch)
                return i;

        return 0;
    }

    /**
     * Applies GameState.keyAction (a Canvas game action: 1 is UP, 6 is DOWN, 8 is FIRE) and
     * GameState.keyCode to the current Main.state. It handles menu navigation and selection in
     * state 2, scrolling in states 6, 7 and 3, dismissal in state 13, and letter editing in state
     * 4; states -1, 1 and 8 ignore keys. In states 2, 3, 6, 7 and 13, FIRE or key codes -5, -6 or
     * -7 confirm or leave.
     */
    public static void handleInput()
    {
        if(Main.state == -1 || Main.state == 1 || Main.state == 8)
        {
            return;
        }

        if(Main.state == 2)
        {
            // A matching key advances the code, and the full sequence flips Main.debugMode and
            // opens state 13. The same key still goes through the menu checks below.
            if(secretCode[codeIndex] == GameState.keyCode)
            {
                codeIndex++;
                if(codeIndex == secretCode.length)
                {
                    codeIndex = 0;
                    Main.debugMode = !Main.debugMode;
                    scrollOffset = 0;
                    Main.state = 13;
                }
            } else
                codeIndex = 0;

            if(GameState.keyAction == 1)
            {
                // Up wraps to row 6 when it goes below the lowest row, which is 0 when a game can
                // be resumed and 1 otherwise. For example, with no save, row 1 becomes 0 and is
                // then turned into 6.
                selectedRow--;

                if((Main.resumeFlag || savedLevel > 0) && selectedRow < 0)
                    selectedRow = 6;
                else
                if(!Main.resumeFlag && savedLevel <= 0 && selectedRow <= 0)
                    selectedRow = 6;
            } else
            if(GameState.keyAction == 6)
            {
                // Down wraps past row 6 to the same lowest row.
                selectedRow++;

                if(selectedRow >= 7)
                    selectedRow = (!Main.resumeFlag && savedLevel <= 0) ? (byte) 1 : (byte) 0;
            } else
            if((GameState.keyAction == 8 || (GameState.keyCode == -6 || GameState.keyCode == -7 || GameState.keyCode == -5)))
            {
                switch(selectedRow)
                {
                // Continue: the game state is reset and the sound stopped before the game resumes.
                case 0:
                        GameState.resetState();
                        Main.stopSound();
                        Main.continueGame();
                        break;
                case 1:
                        Main.newGame();
                        break;
                case 2:
                        // Opens the score table at its first row.
                        scoreIndex = 0;
                        Main.state = 3;
                        break;
                case 3:
                        // Toggles sound and saves with -17, which writes only records 1 and 2.
                        if(GameControl.enabled)
                        {
                            GameControl.enabled = false;
                            Main.stopSound();
                        } else
                        {
                            GameControl.enabled = true;
                            Main.playSound(GameControl.SOUND_MENU, -1);
                        }
                        saveRecords((byte) -17);
                        break;
                case 4:
                        // Each text screen starts at its first line.
                        scrollOffset = 0;
                        Main.state = 6;
                        break;
                case 5:
                        scrollOffset = 0;
                        Main.state = 7;
                        break;
                case 6:
                        Main.instance.exitGame();
                        break;
                }
            }
            return;
        }
        if(Main.state == 6)
        {
            if(GameState.keyAction == 1)
            {
                if(scrollOffset > 0)
                    scrollOffset--;
            } else
            if(GameState.keyAction == 6)
            {
                // Scroll down only while the last paint left lines undrawn.
                if(textPosition < helpMessages.length)
                    scrollOffset++;
            } else
            if(GameState.keyAction == 8 || (GameState.keyCode == -6 || GameState.keyCode == -7 || GameState.keyCode == -5))
            {
                Main.showMenu();
            }
            return;
        }
        if(Main.state == 7)
        {
            if(GameState.keyAction == 1)
            {
                if(scrollOffset > 0)
                    scrollOffset--;
            } else
            if(GameState.keyAction == 6)
            {
                if(textPosition < aboutMessages.length)
                    scrollOffset++;
            } else
            if(GameState.keyAction == 8 || GameState.keyCode == -6 || GameState.keyCode == -7 || GameState.keyCode == -5)
            {
                Main.showMenu();
            }
            return;
        }
        if(Main.state == 8 || Main.state == 13)
        {
            if(GameState.keyAction == 8 || GameState.keyCode == -6 || GameState.keyCode == -7 || GameState.keyCode == -5)
            {
                Main.showMenu();
            }
            return;
        }
        if(Main.state == 3)
        {
            if(GameState.keyAction == 1)
            {
                if(scoreIndex > 0)
                    scoreIndex--;
            } else
            if(GameState.keyAction == 6)
            {
                // Scroll down only while the last paint did not reach row 10.
                if(drawnCount < 10)
                    scoreIndex++;
            } else
            if(GameState.keyAction == 8 || (GameState.keyCode == -6 || GameState.keyCode == -7 || GameState.keyCode == -5))
            {
                Main.showMenu();
            }
            return;
        }
        if(Main.state == 4)
        {
            if(GameState.keyAction == 1)
            {
                // The letter index cycles through 0..43 in both directions, and each change is
                // written into the current position.
                cursorLetter--;
                if(cursorLetter < 0)
                    cursorLetter = 43;
                letterIndices[cursorPos] = cursorLetter;
            } else
            if(GameState.keyAction == 6)
            {
                cursorLetter++;
                if(cursorLetter >= 44)
                    cursorLetter = 0;
                letterIndices[cursorPos] = cursorLetter;
            } else
            if(GameState.keyAction == Canvas.RIGHT || GameState.keyCode == -5)
            {
                // A confirm at the last position stores the score and opens the table; each new
                // position starts at letter 1.
                if(cursorPos >= SCORE_NAME_LEN - 1)
                {
                    insertScore();
                    Main.state = 3;
                } else
                {
                    cursorPos++;
                    letterIndices[cursorPos] = cursorLetter = 1;
                }
            } else
            if(GameState.keyCode == -6 || GameState.keyCode == -7)
            {
                // Key codes -6 and -7 save the name at once; any later positions keep whatever
                // letterIndices already held.
                insertScore();
                Main.state = 3;
            }
            return;
        }
    }

    // reads /txt/<name>.t: a count byte followed by length-prefixed lines
    static byte[][] loadTextResource(String resourceName)
    {
        try
        {
            if(resourceName == null)
                return null;
            // The path is /txt/<name>.t, read from the application's resources through
            // Class.getResourceAsStream.
            resourceName = new StringBuffer().append("/txt/").append(resourceName).append(".t").toString();
            Object obj = new Object();
            InputStream in = obj.getClass().getResourceAsStream(resourceName);

            if(in == null)
                return null;

            DataInputStream dis = new DataInputStream(in);
            if(dis == null)
                return null;

            // The count is a signed byte, so at most 127 lines. A count byte above 127 reads as
            // negative, the array creation then throws, and null is returned.
            int n = dis.readByte();
            byte[][] resource = new byte[n][];

            for(int i = 0; i < n; i++)
            {
                int len = dis.readShort();
                // A length of 0 or less leaves the line null; drawTextLines draws null lines as
                // blank rows, and loadAssets drops some of them.
                if(len > 0)
                {
                    resource[i] = new byte[len];
                    dis.readFully(resource[i], 0, len);
                }
            }
            dis.close();

            return resource;
        } catch(Exception ex)
        {
            // Any read failure is reported on stderr, and the caller receives null.
            System.err.println(new StringBuffer().append("Can't open file ").append(resourceName).toString());
            System.err.flush();
        }

        return null;
    }

    /**
     * Draws the whole screen for Main.state. States -1 and -2 show the title image and state 1 the
     * splash; state 8 only calls Main.flow.endGame. Every other state gets the sky, the background
     * animation, the panel and the state's own content.
     */
    public static void paint(Graphics g)
    {
        // Glyph drawing leaves small clips behind, so the clip is reset at the start of each
        // frame.
        g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);

        if(Main.state == -1 || Main.state == -2)
        {
            // State -2 uses the colour from loadColor and -1 plain white; anchor 3 centres the
            // image.
            g.setColor(Main.state == -2 ? loadedColor : 0xffffff);
            g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
            g.drawImage(titleImage, GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
            return;
        }

        if(Main.state == 1)
        {
            g.setColor(146, 207, 235);
            g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
            g.drawImage(splashImage, GameCanvas.screenWidth >> 1, 0, 17);
        } else
        {
            if(Main.state == 8)
            {
                Main.flow.endGame();
                return;
            }

            g.setColor(SKY_COLOR);
            g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);

            // Two copies one strip width apart cover the gap as cloudOffsetX runs from 0 to the
            // width.
            if(GameCanvas.screenHeight > 128 && cloudImage2 != null)
            {
                g.drawImage(cloudImage2, cloudOffsetX, CLOUD_Y, 20);
                g.drawImage(cloudImage2, cloudOffsetX - cloudImage2.getWidth(), CLOUD_Y, 20);
            }

            for(int i = 0; i < CLOUD_COUNT; i++)
            {
                // The 6x3 clip combined with the |frame| * 6 shift selects one frame of
                // cloudImage3.
                g.setClip(cloudPos[i][0], cloudPos[i][1], CLOUD_WIDTH, CLOUD_HEIGHT);
                g.drawImage(cloudImage3, cloudPos[i][0] - Math.abs(cloudFrame[i]) * CLOUD_WIDTH, cloudPos[i][1], 20);
            }
            g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);

            if(GameCanvas.screenHeight > 128)
            {
                if(cloudImage1 != null)
                    g.drawImage(cloudImage1, 0, 0, 20);
                if(hillImage1 != null)
                {
                    // Each offset is subtracted, so the images drift a few pixels left and up and
                    // then back.
                    g.drawImage(hillImage1, RING_A_X - sparkleDx, -sparkleDy, 20);
                    g.drawImage(hillImage1, RING_B_X - burstDx, -burstDy, 20);
                }
                if(hillImage2 != null)
                    g.drawImage(hillImage2, RING_C_X - glowDx, -glowDy, 20);
            }

            // The panel is drawn after the background so it covers it, and it sets the layout read
            // by the text below.
            drawPanel(g);

            // hillImage3 is drawn after the panel, so it appears on top of it.
            if(GameCanvas.screenHeight > 128 && hillImage3 != null)
                g.drawImage(hillImage3, RING_D_X - glowDx, -glowDy, 20);

            switch(Main.state)
            {
            case 2:
                {
                    g.drawImage(titleBarImg, Glyphs.centerX, Glyphs.titleY, 17);
                    // Clip to a half-width window centred on the title bar; the image is shifted
                    // left by half its width when sound is off, which shows its right half.
                    g.setClip(Glyphs.centerX - (scoreBarImg.getWidth() >> 2), Glyphs.titleY + Glyphs.boxOffset, scoreBarImg.getWidth() >> 1, Glyphs.boxHeight);
                    g.drawImage(scoreBarImg, Glyphs.centerX - (scoreBarImg.getWidth() >> 2) - (GameControl.enabled ? 0 : scoreBarImg.getWidth() >> 1), Glyphs.titleY + titleBarImg.getHeight() * 3 / 7, 20);
                    // The left cursor shows the first charSize[0] pixels of cursorImg; the right
                    // cursor is drawn charSize[0] further left, so its clip shows the second part.
                    g.setClip(Glyphs.charPositions[selectedRow][0], Glyphs.charPositions[selectedRow][2], Layout.charSize[0], Layout.charSize[1]);
                    g.drawImage(cursorImg, Glyphs.charPositions[selectedRow][0], Glyphs.charPositions[selectedRow][2], 20);
                    g.setClip(Glyphs.charPositions[selectedRow][1], Glyphs.charPositions[selectedRow][2], Layout.charSize[0], Layout.charSize[1]);
                    g.drawImage(cursorImg, Glyphs.charPositions[selectedRow][1] - Layout.charSize[0], Glyphs.charPositions[selectedRow][2], 20);
                    break;
                }
            case 3:
                {
                    drawText(g, Layout.bounds[0], Layout.bounds[2], Layout.bounds[1], 0, true, true, titleText);
                    drawHighScores(g);
                    break;
                }
            case 6:
                drawTextBlock(g, false, helpMessages);
                break;
            case 7:
                drawTextBlock(g, false, aboutMessages);
                break;
            case 4:
                // The initials are drawn after the entry text so they sit over it.
                drawScoreEntry(g);
                drawInitials(g);
                break;
            case 13:
                // State 13 shows the message for the new debug setting.
                if(Main.debugMode)
                    drawTextBlock(g, true, debugOnMessages);
                else
                    drawTextBlock(g, true, debugOffMessages);
                break;
            }
        }
    }

    /**
     * Shows an optional splash before loading. If /prov.png cannot be created, it returns at once
     * and leaves Main.state unchanged. Otherwise it loads the background colour, sets state -2 so
     * paint shows the image, and blocks the calling thread, printing W on each pass, until
     * Main.state is set to 0 elsewhere.
     */
    private static void loadSplash()
    {
        try
        {
            titleImage = Image.createImage("/prov.png");
        } catch(Exception e)
        {
            return;
        }
        loadColor();

        Main.state = -2;

        // waits until the splash has been shown
        while(Main.state != 0)
            System.out.println("W");
    }

    // record 1: saved game, record 2: sound flag, records 3..22: name/score pairs
    public static void loadRecords()
    {
        try
        {
            // Opens or creates the store hs; when the store has fewer records, the missing parts
            // keep their defaults.
            RecordStore recordStore = RecordStore.openRecordStore("hs", true);
            int recordNum = recordStore.getNumRecords();

            if(recordNum >= 1)
            {
                byte[] rec = recordStore.getRecord(1);

                savedLevel = rec[0];
                savedLives = rec[1];
                // The two bytes are read big-endian as an unsigned 16-bit value: 0x01 and 0x2C
                // give 300, and the 0xff masks undo the sign extension of bytes above 127.
                savedScore = ((rec[2] << 8) & 0xff00) | (rec[3] & 0xff);
                // An out-of-range level or negative value counts as no save. savedLevel -1 keeps
                // row 0 out of the menu unless resumeFlag is set.
                if(savedLevel < 1 || savedLevel > 5 || savedScore < 0 || savedLives < 0)
                {
                    savedScore = 0;
                    savedLevel = -1;
                    savedLives = (byte) Layout.defaultValues[1];
                }
            } else
            {
                // An empty store means there is no saved game.
                savedScore = 0;
                savedLevel = -1;
                savedLives = (byte) Layout.defaultValues[1];
            }

            if(recordNum >= 2)
            {
                byte[] rec = recordStore.getRecord(2);

                // Any non-zero first byte means sound is on.
                GameControl.enabled = rec[0] != 0;
            }

            // The table is read only when all 22 records exist; entry i has its name in record
            // 2i+3 and its two-byte score in record 2i+4.
            if(recordNum >= 22)
                for(int i = 0; i < 10; i++)
                {
                    byte[] nameBytes = recordStore.getRecord(i * 2 + 3);

                    scoreNames[i] = nameBytes == null ? subtitleText : nameBytes;
                    byte[] scoreBytes = recordStore.getRecord(i * 2 + 4);
                    scoreValues[i] = scoreBytes == null ? 0 : ((scoreBytes[0] << 8) & 0xff00) | (scoreBytes[1] & 0xff);
                }

            // Exceptions are ignored, so a failure keeps whatever was read before it.
            recordStore.closeRecordStore();
        } catch(Exception e)
        {
        }
    }

    /**
     * Writes the progress, the sound flag and optionally the score table to the store hs, adding
     * records the store lacks and overwriting existing ones. levelPassed selects what is written.
     * Exceptions are ignored, so a failed write leaves the store as far as it got.
     */
    public static void saveRecords(byte levelPassed)
    {
        try
        {
            RecordStore recordStore = RecordStore.openRecordStore("hs", true);
            int recordNum = recordStore.getNumRecords();
            // One scratch buffer is reused for the 4-byte, 1-byte and 2-byte records.
            byte[] rec = new byte[32];

            // Levels 1..5 record the game in progress and leave the score table alone. Any other
            // value writes back the last loaded or saved progress and, except for -17, the whole
            // score table.
            if(levelPassed >= 1 && levelPassed <= 5)
            {
                // The score is kept to 16 bits: 70000 is stored as 70000 & 0xffff = 4464.
                savedLevel = levelPassed;
                savedScore = Game.score;
                rec[0] = levelPassed;
                // Lives are Game.player.hitPoints cast to a byte, and the value is also kept in
                // savedLives.
                rec[1] = savedLives = (byte)Game.player.hitPoints;
                rec[2] = (byte)((Game.score >> 8) & 0xff);
                rec[3] = (byte)(Game.score & 0xff);
            } else
            {
                rec[0] = savedLevel;
                rec[1] = savedLives;
                rec[2] = (byte)((savedScore >> 8) & 0xff);
                rec[3] = (byte)(savedScore & 0xff);
            }

            // Record 1 holds savedLevel, lives and score in four bytes; on an empty store
            // addRecord creates it as id 1.
            if(recordNum <= 0)
                recordStore.addRecord(rec, 0, 4);
            else
                recordStore.setRecord(1, rec, 0, 4);

            // Record 2 is created when the store has at most one record; otherwise it is
            // overwritten.
            rec[0] = (byte)(GameControl.enabled ? 1 : 0);
            if(recordNum <= 1)
                recordStore.addRecord(rec, 0, 1);
            else
                recordStore.setRecord(2, rec, 0, 1);

            // -17 saves only the sound setting
            if(levelPassed == -17)
            {
                recordStore.closeRecordStore();
                return;
            }

            // Level saves stop here; only values outside 1..5 rewrite the table.
            if(levelPassed < 1 || levelPassed > 5)
            {
                for(int i = 0; i < 10; i++)
                {
                    // recordNum was read before any add, so a record is added only when its id
                    // lies beyond the original count. For example, with an empty store, entry 0
                    // adds ids 3 and 4.
                    if(recordNum <= i * 2 + 2)
                        recordStore.addRecord(scoreNames[i], 0, scoreNames[i].length);
                    else
                        recordStore.setRecord(i * 2 + 3, scoreNames[i], 0, scoreNames[i].length);
                    // Scores are stored big-endian in two bytes, the reverse of the decoding in
                    // loadRecords.
                    rec[0] = (byte)((scoreValues[i] >> 8) & 0xff);
                    rec[1] = (byte)(scoreValues[i] & 0xff);
                    if(recordNum <= i * 2 + 3)
                        recordStore.addRecord(rec, 0, 2);
                    else
                        recordStore.setRecord(i * 2 + 4, rec, 0, 2);
                }
            }

            recordStore.closeRecordStore();
        } catch(Exception e)
        {
        }
    }
}
