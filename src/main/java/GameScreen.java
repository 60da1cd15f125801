/*
 * Runs the game's canvas: the splash, menu and score screens, the play field with sprites and a
 * counter bar, and a sliding dialog box that plays scripted text between scenes. initGame loads
 * images and per-slot frame data into static arrays and builds the player Car, while
 * loadChapterAssets and loadText swap in the per-level background, portrait and dialog text.
 * keyPressed and keyReleased only record the key in static fields, and paint and handleKeys read
 * pressedKey later, so input is polled each frame. Dialog flow is a small state machine on
 * Main.dialogState, timed from animStart: 10 moves the box toward its resting place, 11 waits for
 * keys, and 12 moves it back.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameScreen extends FullCanvas {
  static SpriteList sprites = null;
  static Car player = null;

  /**
   * x,y pair from GameTables.offsetPairs for the current level, giving where backgroundImage is
   * drawn.
   */
  static int[] bgOffset = null;

  /**
   * Time the current dialog animation started; 0 means no timed transition is pending, so paint
   * skips the one-second check.
   */
  static long animStart = 0;
  /**
   * Indexed by frame slot: 0 is the player and 1..5 are the effects, filled by loadFrames;
   * frameData holds width*height bytes per slot.
   */
  static int[] frameWidths = null, frameHeights = null;
  static byte[][] frameData = null;

  static String[] menuItems;

  /**
   * Key code sequence that toggles Main.cheatMode when typed in order on the menu (state 2);
   * cheatIndex counts how many have matched so far.
   */
  static int[] secretKeys = new int[] { 54, 55, 51, 56, 57, 52 };
  static int cheatIndex = 0;

  static Image logoImage = null;

  /**
   * Order matters: characterImages must exist before loadChapterAssets writes its slot 2, and the
   * frame arrays must exist before loadFrames fills them.
   */
  public static void initGame() {
    long now = System.currentTimeMillis();

    // Sized 3 so loadChapterAssets can put the level portrait at index 2; drawDialog picks the
    // image by speaker 1..3.
    characterImages = new Image[3];
    characterImages[0] = loadImage("hb");
    characterImages[1] = loadImage("hg");

    loadChapterAssets();

    sprites = new SpriteList(Main.canvas);

    frameData = new byte[6][];
    frameWidths = new int[6];
    frameHeights = new int[6];

    playerImage = loadImage("pl");
    // Slot 0 must be loaded before the Car is built, because the Car takes its width, height and
    // data.
    loadFrames(0, "pl");
    player = new Car(sprites, (byte)1, 20, 50, now,
            playerImage, frameWidths[0], frameHeights[0], frameData[0], screenH);
    sprites.addElement(player);

    effectImages = new Image[5];
    for(int i = 0; i < effectImages.length; i++) {
      effectImages[i] = loadImage("e" + (i + 1));
      // Effect i uses image e(i+1) and frame slot i+1, so slots 1..5 line up with
      // effectImages[0..4].
      loadFrames(i + 1, "e" + (i + 1));
    }

    smallIconImage = loadImage("sm");
    promptImage = loadImage("pp");
    explosionImage = loadImage("ex");

    barImage = loadImage("ms");
    barFillImage = loadImage("msf");

    textBoxBack = loadImage("ttb");
    tileBackImage = loadImage("tmb");
    textBoxFill = loadImage("ttf");

    scoreImage = loadImage("ps");
    digitImage = loadImage("pd");

    fontImage = loadImage("f");

    logoImage = null; // release splash immediately
    System.gc();
    // Replaces the image set by the constructor; drawBackground draws whichever image logoImage
    // holds.
    logoImage = loadImage("mp");
  }

  static int lastKey, gameAction = 0;
  static int pressedKey = 0;
  static boolean keyHeld = false;
  static long keyRepeatTime = 0;

  /**
   * Called once per game tick; acts on the key currently held, throttled so one key repeats at
   * most once every 20 ms.
   */
  public static void handleKeys(long now) {
    // A key code left behind without a held key is discarded.
    if(pressedKey != 0 && !keyHeld) {
      pressedKey = 0;
    }
    if(pressedKey == 0) {
      return;
    } else if(pressedKey == - 6 || pressedKey == - 7) {
      keyHeld = false;
      Levels.restartLevel();
      return;
    }

    // The first tick of a press stamps the time and acts at once; a different key from the last
    // one also acts at once.
    if(keyRepeatTime == 0) {
      keyRepeatTime = now;
    } else {

      if(lastKey == pressedKey &&
              keyRepeatTime + 20 > now) {
        return;
      }

      // Adding 20 rather than setting now keeps an even cadence when ticks run late: stamp 1000, a
      // tick at 1045 acts and moves the stamp to 1020, so a tick at 1046 also acts, since 1040 is
      // not greater than 1046.
      keyRepeatTime += 20; // attempt catch up
    }
    lastKey = pressedKey;

    gameAction = ((Canvas)Main.canvas).getGameAction(pressedKey);
    switch(gameAction) {
      case Canvas.UP:
        player.moveUp(now, false);
        break;
      case Canvas.LEFT:
        player.moveLeft(now, false);
        break;
      case Canvas.RIGHT:
        player.moveRight(now, false);
        break;
      case Canvas.DOWN:
        player.moveDown(now, false);
        break;
      // Keys with no direction action fall back to the keypad diagonals, each made of two single
      // moves.
      default:
        switch(pressedKey) {
          case Canvas.KEY_NUM1:
            player.moveUp(now, false);
            player.moveLeft(now, false);
            break;
          case Canvas.KEY_NUM3:
            player.moveUp(now, false);
            player.moveRight(now, false);
            break;
          case Canvas.KEY_NUM7:
            player.moveDown(now, false);
            player.moveLeft(now, false);
            break;
          case Canvas.KEY_NUM9:
            player.moveDown(now, false);
            player.moveRight(now, false);
            break;
        }
        break;
    }
  }

  /**
   * Draws the string in black at four one-pixel offsets, then in col on top, giving a one-pixel
   * outline; the Graphics colour is left at col.
   */
  public static void drawOutlinedString(Graphics g, String s,
          int x, int y, int a, int col) {

    g.setColor(0);
    g.drawString(s, x - 1, y, a);
    g.drawString(s, x, y - 1, a);
    g.drawString(s, x + 1, y, a);
    g.drawString(s, x, y + 1, a);
    g.setColor(col);
    g.drawString(s, x, y, a);
  }

  static int bgColor = 0;

  /**
   * Taken from GameTables.dimensions rather than from the canvas size.
   */
  static int screenW = 0, screenH = 0;

  /**
   * Reloads the mp image when logoImage has been nulled, which the menu does before starting or
   * continuing a game.
   */
  public static void drawBackground(Graphics g, int color) {
    g.setColor(color);
    g.fillRect(0, 0, screenW, screenH);
    if(logoImage == null) {
      logoImage = loadImage("mp");
    }
    g.drawImage(logoImage, screenW >> 1, screenH >> 1, Graphics.HCENTER | Graphics.VCENTER);
  }

  /**
   * Measures one line of text starting at offset, splitting words on font index 0, and draws it
   * when draw is true. It returns how many bytes the line used, trailing spaces included, and the
   * caller adds that to offset. linePos starts at x and is compared with width, so width acts as
   * the right-hand edge coordinate.
   */
  public static int drawWrappedText(Graphics g,
          int x, int width, int y, int offset,
          boolean center, boolean draw, byte[] text) {

    int index, chI;
    int i = 0, wordWidth = 0, linePos = x, wordChars = 0, xOff = 0;
    for(index = offset; index < text.length; index++) {

      chI = findCharIndex(text[index]);
      if(chI < 0) chI = 0; // SPACE is 0

      if(chI == 0) {
        // A space commits the pending word only if word plus space fits; otherwise the line ends
        // before that word, leaving it for the next call. Each glyph takes its width plus a
        // one-pixel gap.
        if(linePos + wordWidth + FontTable.glyphs[0][1] + 1 >= width) {
          break; // too long
        }
        linePos += wordWidth + FontTable.glyphs[0][1] + 1;
        wordWidth = 0;
        // Counts the word's bytes plus the space, so the separator is consumed with the word.
        i += wordChars + 1;
        wordChars = 0;

      } else {
        wordWidth += FontTable.glyphs[chI][1] + 1;
        wordChars++;
      }
    }

    // The last word has no space after it, so it is committed here only when the loop reached the
    // end of the text and the word fits.
    if(index == text.length &&
            linePos + wordWidth + 1 < width) {
      linePos += wordWidth + 1;
      i += wordChars;
    }

    // calc displacement
    if(center) {
      // Splits the unused width evenly, e.g. width 100 with the line ending at 60 gives xOff 20.
      xOff = (width - linePos) / 2;
    }

    if(draw) {
      int spaceAdc = x;
      for(int j = offset; j < i + offset; j++) {
        chI = findCharIndex(text[j]);

        // Each glyph is cut from the font strip by clipping to its width and 6 pixels high, then
        // shifting the strip left by the glyph's offset glyphs[chI][0].
        g.setClip(xOff + spaceAdc, y, FontTable.glyphs[chI][1], 6);
        g.drawImage(fontImage, xOff + spaceAdc - FontTable.glyphs[chI][0], y, Graphics.LEFT | Graphics.TOP);

        spaceAdc += FontTable.glyphs[chI][1] + 1;
      }
      return i;

    } else {
      return i;
    }
  }

  /**
   * Draws the box backdrop at height and the speaker portrait for speakers 1..3, then up to four
   * text lines after the first scrollOffset lines. Earlier lines are only measured (draw false) to
   * find where the visible text starts.
   */
  public static void drawDialog(Graphics g, byte eIndex, byte[] text,
          int height) {

    int i, j;
    int xPos, yPos, maxW;
    int yOff;

    int lineCount = 0;
    boolean flag = false;

    g.setClip(0, 0, screenW, screenH);

    g.drawImage(tileBackImage, GameTables.flagBits[0], height, Graphics.LEFT | Graphics.TOP);
    if(eIndex >= 1 && eIndex <= 3) {
      g.drawImage(characterImages[eIndex - 1],
              GameTables.flagBits[0] + GameTables.modeFlags[0], height + GameTables.modeFlags[1], Graphics.LEFT | Graphics.TOP);
    }
    i = 0;
    yOff = 0;
    // Text under 30 bytes is moved down one 7-pixel line and centred.
    if(text.length < 30) {
      yOff += 7;
      flag = true;
    }
    // lineCount also counts skipped lines, so the loop stops once four lines past scrollOffset are
    // placed or the text is used up.
    while(i < text.length &&
            lineCount - scrollOffset < 4) {

      xPos = GameTables.flagBits[0] + GameTables.statValues[0];
      // Speaker 3's horizontal offset depends on the level, using deltaLimits[level + 2]; other
      // speakers index deltaLimits directly.
      xPos += eIndex == 3 ? GameTables.deltaLimits[Levels.level + 2] :
              GameTables.deltaLimits[eIndex]; // sp bubble offset

      yPos = height + GameTables.statValues[1] + yOff;
      maxW = GameTables.flagBits[3];

      j = drawWrappedText(g, xPos, maxW, yPos,
              i, flag,
              lineCount >= scrollOffset, text);

      i += j;

      // Only drawn lines move y down, so scrolled-past lines take no space.
      if(lineCount >= scrollOffset) {
        yOff += 7;
      }
      lineCount++;
    }
    // paint reads this to allow scrolling down by four lines.
    hasMoreText = i < text.length;
  }

  /**
   * When the canvas is hidden while Main.state is 12, the state where paint draws the counter bar,
   * the level is restarted.
   */
  public void hideNotify() {
    if(Main.state == 12) {
      Levels.restartLevel();
    }
  }

  /**
   * Linear search of FontTable.codes; an unknown byte maps to index 0, which drawWrappedText
   * treats as a word break.
   */
  public static int findCharIndex(byte c) {
    for(int i = 0; i < FontTable.codes.length; i++) {
      if(FontTable.codes[i] == c) {
        return i;
      }
    }
    return 0; // space index
  }

  /**
   * Indexes tables with level - 1, so Levels.level is 1-based, and it needs characterImages
   * already allocated. Level 4 uses portrait he5, any other level he plus its number.
   */
  public static void loadChapterAssets() {
    bgColor = GameTables.colorPalette[Levels.level - 1];
    bgOffset = GameTables.offsetPairs[Levels.level - 1];

    screenW = GameTables.dimensions[0];
    screenH = GameTables.dimensions[1];

    characterImages[2] = loadImage("he" +
            ((Levels.level == 4) ? 5 : (int)Levels.level));

    backgroundImage = loadImage("bg" + Levels.level);

    loadText("l" + Levels.level);
  }

  /**
   * Only records the key; awaitingInput lets paint advance or scroll the dialog on its next frame.
   */
  public void keyPressed(int k) {
    pressedKey = k;
    keyHeld = true;

    awaitingInput = true;

    if(Main.state == 2) {
      // check enter cheat mode
      if(secretKeys[cheatIndex] == k) {
        cheatIndex++;
        if(cheatIndex == secretKeys.length) {
          cheatIndex = 0;
          Main.cheatMode = !Main.cheatMode;
          main.refreshMenu();
        }
      } else {
        cheatIndex = 0;
      }
    }

    // In cheat mode the pound key jumps straight to dialog group 2.
    if(Main.cheatMode && k == Canvas.KEY_POUND) {
      startSceneTwo();
    }
  }

  /**
   * Clearing keyRepeatTime makes the next press act at once in handleKeys.
   */
  public void keyReleased(int k) {
    pressedKey = 0;
    keyHeld = false;
    keyRepeatTime = 0;
  }

  /**
   * Rebuilds the player at the same start as initGame, 20,50 with frame slot 0, after emptying the
   * sprite list, then resets the level's spawns and spawns the first one.
   */
  public static void resetPlayer() {
    long now = System.currentTimeMillis();
    sprites.clearSprites();
    player = new Car(sprites, (byte)1, 20,
            50, now, playerImage, frameWidths[0], frameHeights[0], frameData[0],
            screenH);
    sprites.addElement(player);
    sprites.resetLevel();
    sprites.spawnNext(System.currentTimeMillis(), true);
  }

  static Image backgroundImage = null;
  /**
   * Returns null if the resource can't be loaded; callers draw the result without checking.
   */
  public static final Image loadImage(String file) {
    try {
      Image i = Image.createImage("/img/" + file + ".png");
      return i;
    } catch(Exception e) {
      return null;
    }
  }

  static Image[] effectImages = null;
  static Image smallIconImage = null, promptImage = null;
  static Image playerImage = null;

  static Image explosionImage = null;
  static Image fontImage = null;

  static Image barImage = null, barFillImage = null;
  static Image textBoxBack = null, tileBackImage = null, textBoxFill = null;

  static Image[] characterImages = null;

  /**
   * Per group the file holds a count byte, then for each entry a short length, a flags byte and
   * that many text bytes. The arrays are replaced before reading, so after a failure the groups
   * already read stay and the rest are null; errors are swallowed.
   */
  public static void loadText(String file) {
    textData = new byte[4][][];
    charCodes = new byte[4][];
    lineEndFlags = new boolean[4][];

    try {
      if(file == null) {
        throw new IOException();
      }
      String filename = "/txt/" + file + ".t";

      Object o = new Object();
      Class c = o.getClass();
      // The path starts with a slash, so the resource is looked up from the root of the jar.
      InputStream is = c.getResourceAsStream(filename);
      if(is == null) {
        throw new IOException();
      }

      DataInputStream dis = new DataInputStream(is);
      if(dis == null) {
        throw new IOException();
      }

      // four groups, each a count followed by (length, flags, bytes) entries
      for(int j, a, i = 0; i < 4; i++) {
        // The count is read as a signed byte, so a group holds at most 127 entries.
        a = dis.readByte();

        textData[i] = new byte[a][];
        charCodes[i] = new byte[a];
        lineEndFlags[i] = new boolean[a];
        for(j = 0; j < a; j++) {
          short size = dis.readShort();
          byte flags = dis.readByte();
          textData[i][j] = new byte[size];
          dis.readFully(textData[i][j], 0, size);

          // Low seven bits give the speaker and the top bit the line-end flag, e.g. flags 0x83
          // gives speaker 3 and true.
          charCodes[i][j] = (byte)(flags & 0x7F);
          lineEndFlags[i][j] = (flags & 0x80) != 0;
        }
      }
      dis.close();
    } catch(Exception e) {
    }
  }

  /**
   * Reads a .m file of two skipped bytes, a short width, a short height and width*height bytes
   * into the given slot. On failure the slot keeps its earlier values.
   */
  static public void loadFrames(int index, String file) {
    try {
      if(file == null) {
        throw new IOException();
      }
      String filename = "/img/" + file + ".m";

      Object o = new Object();
      Class c = o.getClass();
      InputStream is = c.getResourceAsStream(filename);
      if(is == null) {
        throw new IOException();
      }

      DataInputStream dis = new DataInputStream(is);
      if(dis == null) {
        throw new IOException();
      }

      dis.skip(2); // skip header

      frameWidths[index] = dis.readShort();
      frameHeights[index] = dis.readShort();

      // e.g. a 16 by 12 frame takes 192 bytes.
      frameData[index] = new byte[frameWidths[index] * frameHeights[index]];
      if(frameData[index] == null) throw new IOException();

      dis.readFully(frameData[index], 0, frameWidths[index] * frameHeights[index]);

      dis.close();
      return;
    } catch(Exception e) {
    }
  }

  long frameStamp = 0;

  /* timing for anims */
  long currentTime = 0;

  static Main main = null;

  static boolean[][] lineEndFlags = null;
  /**
   * Number of dialog lines scrolled past, changed in steps of four.
   */
  static byte scrollOffset = 0;
  static byte[][] charCodes = null;
  static boolean hasMoreText = false;
  /**
   * Indexed [group][entry][byte]. Group 0 leads straight into group 1, the end of group 1 sets
   * state 12, the end of group 2 calls Levels.nextLevel, and the end of group 3 calls
   * Levels.finishLevel.
   */
  static byte[][][] textData = null;

  /**
   * animGroup and frameIndex select the current entry; speaker caches its charCodes value.
   */
  static byte animGroup = 0;
  static byte frameIndex = 0;
  static byte speaker = 0;
  static int score = 0;
  static Image digitImage = null;
  static Image scoreImage = null;

  public GameScreen(Main _main) {
    main = _main;
    screenW = GameTables.dimensions[0];
    screenH = GameTables.dimensions[1];

    logoImage = loadImage("herocraft");
  }

  static int visibleItems = 4;
  static int menuScroll = 0;
  static int menuIndex = 1;

  static byte wrapLimit = -1;
  boolean awaitingInput = false;
  /**
   * Picks a screen from Main.state: -1 the splash on white, 1 and 2 the menu, 3 the score table,
   * anything else the game. The menu and score screens also handle their keys here, clearing
   * pressedKey once a key is used.
   */
  public void paint(Graphics g) {
    if(Main.state == -1) {

      drawBackground(g, 0xffffff);
      return;

    } else if(Main.state == 1 ||
            Main.state == 2) {

      drawBackground(g, GameTables.colorPalette[0]);
      if(Main.state == 2) {
        // Keeps the selection near the middle: with 7 items and 4 visible, index 5 gives scroll 3,
        // showing 3..6, and index 6 gives 4, which is pulled back to 3.
        menuScroll = menuIndex - (visibleItems >> 1);
        if(menuScroll + visibleItems > menuItems.length) {
          menuScroll = menuItems.length - visibleItems;
        }
        if(menuScroll < 0) {
          menuScroll = 0;
        }
        int yPos = 63;
        g.setColor(0);
        for(int i = menuScroll; i - menuScroll < visibleItems &&
                i < menuItems.length; i++) {
          int col = 0xffffff;
          if(menuIndex == i)
            col = 0x8c9c10;
          drawOutlinedString(g, menuItems[i], screenW >> 1, yPos, Graphics.HCENTER | Graphics.BASELINE, col);
          yPos += 15;
        }

        // menu access
        if(pressedKey != 0) {
          gameAction = ((Canvas)Main.canvas).getGameAction(pressedKey);
        } else {
          gameAction = 0;
        }
        // Moving past either end wraps, but item 0 is skipped when there is no saved game and
        // wrapLimit is not positive.
        if(pressedKey == - 2 || gameAction == Canvas.DOWN) {
          pressedKey = 0;
          menuIndex++;

          if(menuIndex == menuItems.length) {
            menuIndex = 0;

            if((! Main.hasSavedGame) && wrapLimit <= 0) {
              menuIndex = 1;
            }
          }

        } else if(pressedKey == - 1 || gameAction == Canvas.UP) {
          pressedKey = 0;
          menuIndex--;
          if(menuIndex < 0) {
            menuIndex = menuItems.length - 1;
          }

          if(menuIndex == 0) {
            if((! Main.hasSavedGame) && wrapLimit <= 0) {
              menuIndex = menuItems.length - 1;
            }
          }

        } else if(gameAction == Canvas.FIRE ||
                pressedKey == -6 || pressedKey == -7) {
          pressedKey = 0;
          switch(menuIndex) {
            case 0:
              logoImage = null;
              System.gc();
              Main.continueGame();
              break;
            case 1:
              logoImage = null;
              System.gc();
              Main.newGame();
              break;
            case 2:
              Main.openHelp();
              break;
            case 3:
              // Item 3 flips Settings.enabled, swaps its label between the on and off text and
              // saves a record.
              Settings.enabled = !Settings.enabled;
              if(Settings.enabled) {
                menuItems[3] = Main.optionOnLabel;
                Main.enableOption(0, 0);
              } else {
                menuItems[3] = Main.optionOffLabel;
                Main.disableOption();
              }
              Records.save((byte)0xEF);

              break;
            case 4:
              Main.openScores();
              break;
            case 5:
              Main.openAbout();
              break;
            case 6:
              main.exit();
              break;
          }
        }
      }
      return;
    }

    if(Main.state == 3) {
      drawBackground(g, GameTables.colorPalette[0]);
      Records.drawTable(g);

      if(pressedKey != 0) {
        gameAction = ((Canvas)Main.canvas).getGameAction(pressedKey);
      } else {
        gameAction = 0;
      }
      if(gameAction == Canvas.FIRE ||
              pressedKey == -6 || pressedKey == -7) {
        pressedKey = 0;
        Main.closeScores();
        return;
      }
      return;
    }

    g.setClip(0, 0, screenW, screenH);

    g.setColor(0);
    g.fillRect(0, 0, screenW, screenH);
    // While paused only the black fill shows.
    if(Main.paused) {
      return;
    }
    // State 10 leaves the play field undrawn, so that dialog shows over black.
    if(Main.state != 10) {
      g.setColor(bgColor);
      g.fillRect(0, 0, screenW, screenH);

      // normal draw
      g.drawImage(backgroundImage, bgOffset[0], bgOffset[1], Graphics.LEFT | Graphics.TOP);

      sprites.paint(g, 0);
      sprites.paint(g, 1);
      // Resets the clip so layer 2 can draw across the whole screen.
      g.setClip(0, 0, screenW, screenH);
      sprites.paint(g, 2);
    }
    if(Main.state == 12) {
      int gap = 0;

      int off = 0;
      // Each of the four sprite counts that is not zero gets an icon cut from barImage at
      // i*BAR_SIZE[0], glyph 10 of barFillImage, and the count's last digit.
      for(int i = 0; i < 4; i++) {
        if(sprites.counts[i] != 0) {
          g.setClip(GameTables.TRIGGER_OFFSET[0] + off,
                  GameTables.TRIGGER_OFFSET[1], GameTables.BAR_SIZE[0], GameTables.BAR_SIZE[1]);
          g.drawImage(barImage,
                  GameTables.TRIGGER_OFFSET[0] + off -
                  i * GameTables.BAR_SIZE[0], GameTables.TRIGGER_OFFSET[1], Graphics.LEFT | Graphics.TOP);

          g.setClip(GameTables.TRIGGER_OFFSET[0] + off + GameTables.BAR_SIZE[0],
                  GameTables.TRIGGER_OFFSET[1] + 5, GameTables.DIGITS[10], 7);
          g.drawImage(barFillImage,
                  GameTables.TRIGGER_OFFSET[0] +
                  off + GameTables.BAR_SIZE[0] - GameTables.DIGIT_OFFSETS[10],
                  GameTables.TRIGGER_OFFSET[1] + 5, Graphics.LEFT | Graphics.TOP);

          g.setClip(GameTables.TRIGGER_OFFSET[0] + off + GameTables.BAR_SIZE[0] + GameTables.DIGITS[10] + gap,
                  GameTables.TRIGGER_OFFSET[1] + 5, GameTables.DIGITS[sprites.counts[i] % 10], 7);
          g.drawImage(barFillImage,
                  GameTables.TRIGGER_OFFSET[0] + off + GameTables.BAR_SIZE[0] + GameTables.DIGITS[10] +
                  gap -
                  GameTables.DIGIT_OFFSETS[sprites.counts[i] % 10],
                  GameTables.TRIGGER_OFFSET[1] + 5, Graphics.LEFT | Graphics.TOP);

          // Slots with a zero count take no space, so the next icon moves left to fill the gap.
          off += GameTables.TRIGGER_OFFSET[2];
        }
        gap = 0;
      }
      // four-digit counter
      int div = 1, p = scoreImage.getWidth() + 1;
      for(byte i = 1; i < 4; i++) {
        div = div * 10;
      }

      g.setClip(0, 0, screenW, screenH);
      g.drawImage(scoreImage, GameTables.THRESHOLDS[0], GameTables.THRESHOLDS[1], Graphics.LEFT | Graphics.TOP);
      for(byte i = 0; i < 4; i++) {
        final int digit = (score / div) % 10;

        g.setClip(GameTables.THRESHOLDS[0] +
                p, GameTables.THRESHOLDS[1], GameTables.SEGMENTS[digit][1], 8);
        g.drawImage(digitImage, GameTables.THRESHOLDS[0] +
                p - GameTables.SEGMENTS[digit][0], GameTables.THRESHOLDS[1], Graphics.LEFT | Graphics.TOP);
        // Each digit moves on by its width minus one, so neighbouring glyphs overlap by a pixel.
        p += GameTables.SEGMENTS[digit][1] - 1;
        div /= 10;
      }
      return;
    }

    currentTime = System.currentTimeMillis();
    // Keys -1 and -2 scroll by four lines when possible; any other key moves to the next entry, or
    // after the last one starts the outgoing move (state 12) timed from now.
    if(Main.dialogState == 11 &&
            awaitingInput) {

      if(pressedKey == - 1 && scrollOffset >= 4) {
        scrollOffset -= 4;
        awaitingInput = false;
      } else if(pressedKey == - 2 && hasMoreText) {
        scrollOffset += 4;
        awaitingInput = false;
      } else if(frameIndex + 1 >= textData[animGroup].length) {
        Main.dialogState = 12;
        animStart = currentTime;
      } else {
        awaitingInput = false;
        scrollOffset = 0;
        hasMoreText = false;

        frameIndex++;
        speaker = charCodes[animGroup][frameIndex];
      }
    }

    // One second after animStart, state 10 becomes 11, and the end of state 12 hands on to the
    // group's next step.
    if(animStart != 0 && currentTime > animStart + 1000) {
      if(Main.dialogState == 10) {
        Main.dialogState = 11;
        awaitingInput = false;
        animStart = 0;

      } else if(Main.dialogState == 12) {
        switch(animGroup) {
          case 0:
            animStart = System.currentTimeMillis();
            Main.dialogState = 10;
            Main.state = 11;
            scrollOffset = 0;

            animGroup = 1;
            frameIndex = 0;
            speaker = charCodes[animGroup][frameIndex];
            break;
          case 1:
            Main.dialogState = 2;
            Main.state = 12;
            animStart = 0;
            break;
          case 2:
            if(Levels.nextLevel()) {
              startDialog();
            }
            break;
          case 3:

            Levels.finishLevel();
            break;
        }
        return;
      }
    }

    int pos0 = GameTables.seedOffsets[2], pos1 = GameTables.flagBits[2];
    // Elapsed time in 1/1024 units: 500 ms gives (500 << 10) / 1000 = 512, so positions are
    // halfway between seedOffsets[1] and seedOffsets[2] (and the flagBits pair).
    long pos = currentTime != 0 && animStart != 0 ? ((currentTime -
            animStart) << 10) / 1000 : 0;
    if(Main.dialogState == 10) {
      pos0 = (int)(GameTables.seedOffsets[1] +
              (((GameTables.seedOffsets[2] - GameTables.seedOffsets[1]) *
              pos) >>
              10));
      pos1 = (int)(GameTables.flagBits[1] +
              (((GameTables.flagBits[2] - GameTables.flagBits[1]) * pos) >> 10));
    } else if(Main.dialogState == 12) {
      pos0 = (int)(GameTables.seedOffsets[2] -
              (((GameTables.seedOffsets[2] - GameTables.seedOffsets[1]) *
              pos) >>
              10));
      pos1 = (int)(GameTables.flagBits[2] -
              (((GameTables.flagBits[2] - GameTables.flagBits[1]) * pos) >> 10));
    }
    // The clamps stop the positions from passing their resting values.
    if(pos0 > GameTables.seedOffsets[2]) {
      pos0 = GameTables.seedOffsets[2];
    }
    if(pos1 < GameTables.flagBits[2]) {
      pos1 = GameTables.flagBits[2];
    }

    // dialog win
    g.setClip(0, 0, screenW, screenH);

    // Groups 1..3 get a title strip whose pieces follow the level's pattern; x first sums their
    // widths and the gaps (rangeBounds[1] before the first piece, rangeBounds[0] between later
    // ones), then is halved so the strip is centred.
    if(animGroup >= 1) {
      g.drawImage(textBoxBack, GameTables.seedOffsets[0], pos0, Graphics.LEFT | Graphics.TOP);
      int x = 0, i, k;
      k = Levels.level - 1;
      x = GameTables.layoutOffsets[0][1];
      for(i = 0; i < GameTables.patternLayouts[k].length; i++) {
        x += i > 0 ? GameTables.rangeBounds[0] :
                GameTables.rangeBounds[1];
        x += GameTables.layoutOffsets[GameTables.patternLayouts[k][i]][1];
      }
      x /= 2;
      g.setClip(GameTables.seedOffsets[0] +
              GameTables.ratios[0] - x, pos0 + GameTables.ratios[1],
              GameTables.layoutOffsets[0][1], 10);
      g.drawImage(textBoxFill, GameTables.seedOffsets[0] + GameTables.ratios[0] -
              x, pos0 + GameTables.ratios[1], Graphics.LEFT | Graphics.TOP);
      int adc = GameTables.layoutOffsets[0][1];
      for(i = 0; i < GameTables.patternLayouts[k].length; i++) {
        adc += i > 0 ? GameTables.rangeBounds[0] :
                GameTables.rangeBounds[1];
        g.setClip(GameTables.seedOffsets[0] +
                GameTables.ratios[0] - x + adc, pos0 + GameTables.ratios[1],
                GameTables.layoutOffsets[GameTables.patternLayouts[k][i]][1],
                10);
        g.drawImage(textBoxFill, GameTables.seedOffsets[0] +
                GameTables.ratios[0] - x + adc - GameTables.layoutOffsets[GameTables.patternLayouts[k][i]][0],
                pos0 + GameTables.ratios[1], Graphics.LEFT | Graphics.TOP);
        adc += GameTables.layoutOffsets[GameTables.patternLayouts[k][i]][1];
      }
    }

    // The text box follows pos1, so it moves with the animation.
    drawDialog(g, speaker, textData[animGroup][frameIndex],
            pos1);
  }

  /**
   * Same setup as startSceneTwo, but plays group 3, whose end calls Levels.finishLevel.
   */
  static public void startSceneThree() {
    animStart = System.currentTimeMillis();
    Main.dialogState = 10;
    Main.state = 11;
    scrollOffset = 0;
    hasMoreText = false;
    animGroup = 3;
    frameIndex = 0;
    speaker = charCodes[animGroup][0];
  }

  /**
   * Plays group 2 from its first entry, starting with the move-in animation in state 11.
   */
  static public void startSceneTwo() {
    animStart = System.currentTimeMillis();
    Main.dialogState = 10;
    Main.state = 11;
    scrollOffset = 0;
    hasMoreText = false;
    animGroup = 2;
    frameIndex = 0;
    speaker = charCodes[animGroup][0];
  }

  /**
   * Starts with group 0 in state 10, where no play field is drawn, if it has entries; otherwise
   * starts directly with group 1 in state 11.
   */
  static public void startDialog() {
    animStart = System.currentTimeMillis();
    Main.dialogState = 10;
    scrollOffset = 0;
    hasMoreText = false;
    if(textData[0].length > 0) {
      Main.state = 10;
      animGroup = 0;
    } else {
      Main.state = 11;
      animGroup = 1;
    }
    frameIndex = 0;
    speaker = charCodes[animGroup][0];
  }
}
