import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Game {
	// ── Backgrounds & parallax ────────────────────────────────────────────────
	public static Image[] backgroundImages = null;
	public static int backgroundColor = 0;
	public static int viewHeight = 0;
	public static int backgroundCount = 0;
	public static int activeCount = 0;
	public static int[][] spawnPositions = null;
	public static int[] yScales = null;
	public static int activeBackgroundIndex = 0;
	public static int backgroundWidth = 0;
	public static int scrollOffset = 0;
	public static int scrollDelay = 200;
	public static long lastScrollTime = 0L;
	public static long currentTime = 0L;
	public static long lastFrameTime = 0L;
	public static int scrollPosition = 0;
	public static int groundLevel = 0;
	public static long lastMoveTime = 0L;

	// ── Player / enemies ──────────────────────────────────────────────────────
	public static Enemy player = null;
	public static Image playerImage = null;
	public static Image[] enemyImages = null;
	public static Image smokeImage = null;
	public static Image bonusImage = null;
	public static Image explosionImage = null;

	// ── Player frame data ─────────────────────────────────────────────────────
	public static byte[][] frameData = null;          // frameData[0]=player, [1..5]=enemies
	static int[] frameWidths = new int[6];
	static int[] frameHeights = new int[6];

	// ── Effect overlays (bonus/score digit images) ────────────────────────────
	static Image scoreLabelImage = null;       // "ms"
	static Image scoreLabelAltImage = null;    // "msf"
	static Image markerImage = null;

	// ── Drifting markers ──────────────────────────────────────────────────────
	public static int[][] laneBounds = null;   // [lane][4]: 0=x,1=y,2=baseY,3=driftY
	public static byte[] frameIndex = null;    // animation frame per lane
	public static long[] lastStepTimes = null;
	public static long[] travelDurations = null;
	public static long[] startTimes = null;
	public static boolean[] movesRight = null;

	// ── Game objects / phase ──────────────────────────────────────────────────
	public static GameWorld gameObjects = null;
	public static int score = 0;
	public static int lastKey = 0;
	public static long phaseStartTime = 0L;
	public static boolean transitionPending = false;

	// Speaker images — [0]="hb"  [1]="hg"  [2]=per-level "he" image
	public static Image[] hudImages = null;

	//title/cutscene UI images
	public static Image titleBarImage = null;    // "ttb"
	public static Image menuLeftImage = null;    // "tmb_l"
	public static Image menuRightImage = null;   // "tmb_r"
	public static Image titleFrameImage = null;  // "ttf"
	public static Image flagImage = null;        // "f"

	// ── Text data: textData[section][line][byte] ─────────────────────────────
	public static byte[][][] textData = null;
	public static byte[][] lineIds = null;
	public static boolean[][] hasText = null;
	public static byte textScroll = 0;
	public static boolean textOverflow = false;
	public static byte stageIndex = 0;
	public static byte lineIndex = 0;
	public static byte talkerId = 0;           // id of the current line's speaker

	// ── Score label images ────────────────────────────────────────────────────
	static Image pointsImage = null;
	static Image pointsDigitsImage = null;

	// ── Spawn constants [unused] ──────────────────────────────────────────────
	static final long spawnPeriod = 30000L;
	static final int sideGap = 3;
	static final int laneGap = 3;
	static final long stepInterval = 500L;
	static final byte stepSize = 3;

	// ─────────────────────────────────────────────────────────────────────────
	public static void updateMarkers(long now) {
		currentTime = now;
		for (int i = 0; i < 3; ++i) {
			if (startTimes[i] + travelDurations[i] < now) {
				lastStepTimes[i] = startTimes[i] = now;
				// nextInt() % 30 lies in -29..29, so this is 71..129 percent. The next line scales
				// it to 21300..38700 ms; for example, 115 gives 34500 ms.
				travelDurations[i] = Math.abs(100 + gameObjects.random.nextInt() % 30);
				travelDurations[i] = 30000L * travelDurations[i] / 100L;
				frameIndex[i] = 0;
				// The base height is 90 plus 0 .. |viewHeight - 120| - 1, so viewHeight 400 gives
				// 90..369. viewHeight must never equal 120, or the modulus divides by zero.
				laneBounds[i][2] = Math.abs(gameObjects.random.nextInt() % (viewHeight - 120)) + 90;
				laneBounds[i][3] = laneBounds[i][2] + gameObjects.random.nextInt() % 30;
				movesRight[i] = (gameObjects.random.nextInt() % 2 == 0);
			}
			if (lastStepTimes[i] + 500L < now) {
				lastStepTimes[i] = now;
				frameIndex[i]++;
				// The sequence runs 0, 1, 2, -1, 0. Paint takes Math.abs of it, so the sprite
				// plays frames 0, 1, 2, 1 as a ping-pong, one step every 500 ms.
				if (frameIndex[i] >= 3) frameIndex[i] = -1;
			}
			// Progress runs from 0 to screenWidth+6 over the travel time. With the 3 px shifts
			// below, the 3 px marker enters and leaves fully off-screen.
			laneBounds[i][0] = (int) ((6 + GameCanvas.screenWidth) * (now - startTimes[i]) / travelDurations[i]);
			if (movesRight[i]) {
				// When movesRight is true, x falls from screenWidth+3 to -3. Otherwise it rises
				// from -3 to screenWidth+3.
				laneBounds[i][0] = 3 + GameCanvas.screenWidth - laneBounds[i][0];
			} else {
				laneBounds[i][0] -= 3;
			}
			// y runs from baseY to 2*baseY - driftY over the pass, the mirror of the drift value.
			laneBounds[i][1] = (int) (laneBounds[i][2] + (laneBounds[i][2] - laneBounds[i][3]) * (now - startTimes[i]) / travelDurations[i]);
		}
	}

	// ─────────────────────────────────────────────────────────────────────────
	// One-time engine setup
	// ─────────────────────────────────────────────────────────────────────────
	public static void initGame() {
		// This local shadows the static currentTime, which paint and updateMarkers keep updating.
		long currentTime = System.currentTimeMillis();

		hudImages = new Image[3];
		hudImages[0] = Main.loadImage("hb");
		hudImages[1] = Main.loadImage("hg");
		gameObjects = new GameWorld();
		frameData = new byte[6][];

		playerImage = Main.loadImage("pl");
		loadFrames(0, "pl");
		player = new Enemy(gameObjects, (byte) 1,
				20, 70, currentTime,
				playerImage, frameWidths[0], frameHeights[0], frameData[0]);
		gameObjects.addElement(player);

		enemyImages = new Image[5];
		for (int i = 0; i < 5; i++) {
			enemyImages[i] = Main.loadImage("e" + (i + 1));
			loadFrames(i + 1, "e" + (i + 1));
		}

		smokeImage = Main.loadImage("sm");
		bonusImage = Main.loadImage("pp");
		explosionImage = Main.loadImage("ex");
		scoreLabelImage = Main.loadImage("ms");
		scoreLabelAltImage = Main.loadImage("msf");
		markerImage = Main.loadImage("bs");

		laneBounds = new int[3][4];
		frameIndex = new byte[3];
		lastStepTimes = new long[3];
		travelDurations = new long[3];
		startTimes = new long[3];
		movesRight = new boolean[3];
		for (int i = 0; i < 3; ++i) {
			laneBounds[i][2] = Math.abs(gameObjects.random.nextInt() % (viewHeight - 120)) + 90;
			laneBounds[i][3] = laneBounds[i][2] + gameObjects.random.nextInt() % 30;
			frameIndex[i] = 0;
			// Animation steps are staggered by 0, 166 and 333 ms so the three lanes do not change
			// frame together.
			lastStepTimes[i] = currentTime - i * 500L / 3L;
			travelDurations[i] = 30000L * Math.abs(100 + gameObjects.random.nextInt() % 30) / 100L;
			// Back-dating the start puts the lanes at 0, 1/3 and 2/3 of their first pass, so they
			// do not cross the screen together.
			startTimes[i] = currentTime - i * travelDurations[i] / 3L;
			movesRight[i] = (gameObjects.random.nextInt() % 2 == 0);
		}

		titleBarImage = Main.loadImage("ttb");
		menuLeftImage = Main.loadImage("tmb_l");
		menuRightImage = Main.loadImage("tmb_r");
		titleFrameImage = Main.loadImage("ttf");
		flagImage = Main.loadImage("f");
		pointsImage = Main.loadImage("ps");
		pointsDigitsImage = Main.loadImage("pd");
	}

	public static void handleKeys(long now) {
		// A code without pending set is cleared here, so nothing below runs for it.
		if (GameState.keyCode != 0 && !GameState.pending) GameState.keyCode = 0;
		if (GameState.keyCode == 0) return;
		if (GameState.keyCode == -6 || GameState.keyCode == -7) {
			GameState.resetState();
			Main.flow.leavePlay();
			return;
		}
		// The first press takes the current time. After that the stamp advances a fixed 20 ms per
		// handled call, not with the clock.
		if (lastMoveTime == 0L) {
			lastMoveTime = now;
		} else {
			lastMoveTime += 20L;
		}
		lastKey = GameState.keyCode;
		// keyAction is checked first, so the digit combos below run only when it is none of UP, LEFT,
		// RIGHT or DOWN. Only moveUp and moveDown re-clamp the scroll.
		switch (GameState.keyAction) {
		case Canvas.RIGHT:
			player.moveRight(now, false);
			return;
		case Canvas.LEFT:
			player.moveLeft(now, false);
			return;
		case Canvas.UP:
			player.moveUp(now, false);
			clampScroll();
			return;
		case Canvas.DOWN:
			player.moveDown(now, false);
			clampScroll();
			return;
		}
		// Keypad digits 1, 3, 7 and 9 each combine two actions.
		switch (GameState.keyCode) {
		case Canvas.KEY_NUM3:
			player.moveUp(now, false);
			player.moveRight(now, false);
			clampScroll();
			return;
		case Canvas.KEY_NUM9:
			player.moveDown(now, false);
			player.moveRight(now, false);
			clampScroll();
			return;
		case Canvas.KEY_NUM1:
			player.moveUp(now, false);
			player.moveLeft(now, false);
			clampScroll();
			return;
		case Canvas.KEY_NUM7:
			player.moveDown(now, false);
			player.moveLeft(now, false);
			clampScroll();
			return;
		}
	}

	/**
	 * Keeps the player's span at least scrollMargin inside the view. The first adjustment is
	 * clamped to no less than 0, the second to no more than groundLevel - 1.
	 */
	public static void clampScroll() {
		if (player.posY - scrollPosition < Layout.scrollMargin) {
			scrollPosition = player.posY - Layout.scrollMargin;
			if (scrollPosition < 0) scrollPosition = 0;
		}
		if (GameCanvas.screenHeight - player.posY - player.height + scrollPosition < Layout.scrollMargin) {
			scrollPosition = player.posY + player.height - GameCanvas.screenHeight + Layout.scrollMargin;
			if (scrollPosition >= groundLevel) {
				scrollPosition = groundLevel - 1;
			}
		}
	}

	public static void drawDialog(Graphics g, byte talker, byte[] text, int yOffset) {
		int i = 0;
		boolean hasCarry = false;
		int charsDone = 0;
		int clipX = 0;
		// The left piece is clipped at dialogCoords[4], where the right piece starts, so the two
		// never overlap.
		g.setClip(0, 0, Layout.dialogCoords[4], GameCanvas.screenHeight);
		g.drawImage(menuLeftImage, Layout.dialogCoords[0], yOffset, Graphics.TOP | Graphics.LEFT);
		g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
		g.drawImage(menuRightImage, Layout.dialogCoords[4], yOffset, Graphics.TOP | Graphics.LEFT);
		// Talkers 1..3 map to hudImages[0..2], and other ids draw no portrait. Talker 3 sits 20 px
		// down in level 1 and 10 px otherwise.
		if (talker >= 1 && talker <= 3) {
			g.drawImage(hudImages[talker - 1], Layout.dialogCoords[0], yOffset + (talker == 3 && Main.flow.levelIndex == 1 ? 20 : 10), Graphics.VCENTER | Graphics.LEFT);
		}
		// short texts start one line lower
		if (text.length < 30) {
			clipX += 7;
			hasCarry = true;
		}
		// Lines before textScroll are still laid out, with drawing off, so charsDone reaches the
		// right byte. At most 4 lines from textScroll onward are drawn, 7 px apart.
		for (; charsDone < text.length && i - textScroll < 4; ++i) {
			charsDone += HighScores.drawText(g, Layout.dialogCoords[0] + 30, Layout.dialogCoords[3], yOffset + Layout.dialogOffsets[1] + clipX, charsDone, hasCarry, i >= textScroll, text);
			if (i >= textScroll) clipX += 7;
		}
		// Paint reads this flag to decide whether a forward key pages on or ends the line.
		textOverflow = charsDone < text.length;
	}

	// ─────────────────────────────────────────────────────────────────────────
	// Per-level data load
	// ─────────────────────────────────────────────────────────────────────────
	public static void loadLevel() {
		System.gc();
		// Level indices are 1-based, so every Layout table is read at levelIndex - 1.
		backgroundColor = Layout.backgroundColors[Main.flow.levelIndex - 1];
		viewHeight = Layout.levelHeights[Main.flow.levelIndex - 1];
		backgroundCount = Layout.backgroundCounts[Main.flow.levelIndex - 1];
		activeCount = Layout.activeCounts[Main.flow.levelIndex - 1];
		activeBackgroundIndex = Layout.activeBackgroundIndices[Main.flow.levelIndex - 1];
		spawnPositions = Layout.slotPositions[Main.flow.levelIndex - 1];
		yScales = Layout.yScaleSets[Main.flow.levelIndex - 1];
		// Paint divides by groundLevel, so each level's viewHeight must exceed screenHeight. For
		// example, 400 and 208 give 192.
		groundLevel = viewHeight - GameCanvas.screenHeight;
		scrollPosition = groundLevel;  // camera starts at bottom

		// Level 4 loads the "he5" portrait; other levels use their own number.
		hudImages[2] = Main.loadImage("he" + (Main.flow.levelIndex == 4 ? (byte) 5 : Main.flow.levelIndex));
		// Release old backgrounds before loading new ones.
		backgroundImages = null;
		// Collecting before the loop avoids holding the old and new sets at once.
		System.gc();

		backgroundImages = new Image[backgroundCount];
		for (int i = 0; i < backgroundCount; i++) {
			backgroundImages[i] = Main.loadImage("bg" + Main.flow.levelIndex + i);
		}
		// A negative index or missing image leaves the width at 0. That disables the second tile
		// and keeps the scroll offset at 0.
		backgroundWidth = (activeBackgroundIndex >= 0 && backgroundImages[activeBackgroundIndex] != null) ? backgroundImages[activeBackgroundIndex].getWidth() : 0;

		loadText("l" + Main.flow.levelIndex);
	}

	// ─────────────────────────────────────────────────────────────────────────
	// Clear the game objects and recreate the player
	// ─────────────────────────────────────────────────────────────────────────
	public static void resetPlayer() {
		long currentTime = System.currentTimeMillis();
		gameObjects.clearSprites();
		// These are the same spawn arguments as in initGame: type 1 at (20, 70).
		player = new Enemy(
				gameObjects,
				(byte) 1,
				20,
				70,
				currentTime,
				playerImage,
				frameWidths[0],
				frameHeights[0],
				frameData[0]);
		gameObjects.addElement(player);
		gameObjects.reloadStage();
		gameObjects.spawnSprite(System.currentTimeMillis(), true);
	}

	/**
	 * The file holds 4 sections. Each starts with a signed byte line count, then per line a short
	 * length, a flag byte (low 7 bits speaker id, top bit hasText) and that many text bytes.
	 */
	public static void loadText(String resourceName) {
		// The tables are replaced before reading, so a read failure leaves the later entries null
		// and is swallowed silently.
		textData = new byte[4][][];
		lineIds = new byte[4][];
		hasText = new boolean[4][];
		InputStream is = null;
		DataInputStream data = null;
		try {
			if (resourceName == null) throw new IOException();
			String resourcePath = "/txt/" + resourceName + ".t";
			is = new Object().getClass().getResourceAsStream(resourcePath);
			if (is == null) throw new IOException();
			data = new DataInputStream(is);
			for (int i = 0; i < 4; ++i) {
				byte textlines = data.readByte();
				textData[i] = new byte[(int) textlines][];
				lineIds[i] = new byte[(int) textlines];
				hasText[i] = new boolean[(int) textlines];
				for (int j = 0; j < textlines; ++j) {
					short length = data.readShort();
					byte flags = data.readByte();
					textData[i][j] = new byte[(int) length];
					data.readFully(textData[i][j], 0, (int) length);
					lineIds[i][j] = (byte) (flags & 0x7F);
					hasText[i][j] = ((flags & 0x80) != 0);
				}
			}
			data.close();
		} catch (Exception e) {
		}
	}

	/**
	 * The format is 2 skipped bytes, a short width, a short height, then width*height bytes. A
	 * failure is swallowed and can leave the slot partly filled.
	 */
	public static void loadFrames(int index, String resourceName) {
		InputStream is = null;
		DataInputStream data = null;
		try {
			if (resourceName == null) throw new IOException();
			String resourcePath = "/img/" + resourceName + ".m";
			is = new Object().getClass().getResourceAsStream(resourcePath);
			if (is == null) throw new IOException();
			data = new DataInputStream(is);
			data.skip(2L);
			frameWidths[index] = data.readShort();
			frameHeights[index] = data.readShort();
			frameData[index] = new byte[frameWidths[index] * frameHeights[index]];
			data.readFully(frameData[index], 0, frameWidths[index] * frameHeights[index]);
			data.close();
		} catch (Exception ex) {
		}
	}

	// ─────────────────────────────────────────────────────────────────────────
	// Main paint and phase update
	//  ─────────────────────────────────────────────────────────────────────────
	public static void paint(Graphics g) {
		g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
		g.setColor(0);
		g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
		// After the black clear, nothing else is drawn while a reload is pending.
		if (Main.needsReload) return;
		// State 10 draws only the dialog over black; other states draw the world first.
		if (Main.state != 10) {
			g.setColor(backgroundColor);
			g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);

			int i;
			// Layers below activeCount go behind the game objects. i carries over, so the
			// remaining layers are drawn in front after them.
			for (i = 0; i < activeCount && i < backgroundCount; i++) {
				if (i == activeBackgroundIndex) {
					if (lastScrollTime == 0L) lastScrollTime = currentTime;
					// The active layer scrolls 1 px every scrollDelay ms and wraps past
					// backgroundWidth. A second copy at +backgroundWidth fills the gap.
					if (lastScrollTime + scrollDelay < currentTime) {
						lastScrollTime = currentTime;
						scrollOffset++;
						if (scrollOffset > backgroundWidth) scrollOffset = 0;
					}
					if (backgroundImages[i] != null) {
						// Vertical parallax: the extra shift is 0 at scrollPosition == groundLevel
						// and -yScale at 0. For example, yScale 40, groundLevel 192 and scroll 96
						// give -20.
						g.drawImage(backgroundImages[i], spawnPositions[i][0] - scrollOffset, spawnPositions[i][1] - (groundLevel - scrollPosition) * yScales[i] / groundLevel - scrollPosition, Graphics.TOP | Graphics.LEFT);
						if (backgroundWidth > 0) {
							g.drawImage(backgroundImages[i], spawnPositions[i][0] - scrollOffset + backgroundWidth, spawnPositions[i][1] - (groundLevel - scrollPosition) * yScales[i] / groundLevel - scrollPosition, Graphics.TOP | Graphics.LEFT);
						}
					}
				} else {
					if (backgroundImages[i] != null) {
						g.drawImage(backgroundImages[i], spawnPositions[i][0], spawnPositions[i][1] - (groundLevel - scrollPosition) * yScales[i] / groundLevel - scrollPosition, Graphics.TOP | Graphics.LEFT);
					}
				}
			}

			// drifting markers
			for (int lane = 0; lane < 3; ++lane) {
				// The clip is a 3x3 window. The sheet is shifted left by |frame|*3 so that only
				// one 3 px frame shows.
				setClipRect(g, laneBounds[lane][0], laneBounds[lane][1] - scrollPosition, 3, 3);
				g.drawImage(markerImage, laneBounds[lane][0] - Math.abs(frameIndex[lane]) * 3, laneBounds[lane][1] - scrollPosition, Graphics.TOP | Graphics.LEFT);
			}

			// game object layers 0..2
			g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
			gameObjects.drawLayer(g, 0);
			gameObjects.drawLayer(g, 1);
			g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
			gameObjects.drawLayer(g, 2);

			// remaining backgrounds drawn in front
			for (; i < backgroundCount; ++i) {
				try {
					if (backgroundImages[i] != null) {
						g.drawImage(backgroundImages[i], spawnPositions[i][0], spawnPositions[i][1] - (groundLevel - scrollPosition) * yScales[i] / groundLevel - scrollPosition, Graphics.TOP | Graphics.LEFT);
					}
				} catch (Exception e) { }
			}
		}

		// State 12 adds the HUD after the world and returns, skipping the dialog code below.
		if (Main.state == 12) {
			int screenXOffset = 0;
			int digitsWidth = 1;
			for (int i = 0; i < 4; ++i) {
				// Only nonzero bonuses take a slot, and each shown slot advances by hudPos[2], so
				// the icons pack left. Icon i is column i of scoreLabelImage, followed by glyph 10
				// and then the value's last digit.
				if (gameObjects.typeCounts[i] != 0) {
					setClipRect(g, Layout.hudPos[0] + screenXOffset, Layout.hudPos[1], Layout.hudSize[0], Layout.hudSize[1]);
					g.drawImage(scoreLabelImage, Layout.hudPos[0] + screenXOffset - i * Layout.hudSize[0], Layout.hudPos[1], Graphics.TOP | Graphics.LEFT);
					setClipRect(g, Layout.hudPos[0] + screenXOffset + Layout.hudSize[0], Layout.hudPos[1] + 5, Layout.digitWidths[10], 7);
					g.drawImage(scoreLabelAltImage, Layout.hudPos[0] + screenXOffset + Layout.hudSize[0] - Layout.digitOffsets[10], Layout.hudPos[1] + 5, Graphics.TOP | Graphics.LEFT);
					setClipRect(g, Layout.hudPos[0] + screenXOffset + Layout.hudSize[0] + Layout.digitWidths[10], Layout.hudPos[1] + 5, Layout.digitWidths[gameObjects.typeCounts[i] % 10], 7);
					g.drawImage(scoreLabelAltImage, Layout.hudPos[0] + screenXOffset + Layout.hudSize[0] + Layout.digitWidths[10] - Layout.digitOffsets[gameObjects.typeCounts[i] % 10], Layout.hudPos[1] + 5, Graphics.TOP | Graphics.LEFT);
					screenXOffset += Layout.hudPos[2];
				}
			}

			int scoreRemainder = score;
			int scoreDigitPos = pointsImage.getWidth() + 1;
			// digitsWidth becomes 1000, so four digits are drawn most significant first. 507 shows
			// as 0507, and scores above 9999 keep only the low four digits.
			for (int i = 1; i < 4; ++i) digitsWidth *= 10;

			g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
			Layout.scorePos[0] = GameCanvas.screenWidth - 50;
			g.drawImage(pointsImage, Layout.scorePos[0], Layout.scorePos[1], Graphics.TOP | Graphics.LEFT);
			for (int i = 0; i < 4; ++i) {
				int digit = scoreRemainder / digitsWidth % 10;
				setClipRect(g, Layout.scorePos[0] + scoreDigitPos, Layout.scorePos[1], Layout.scoreDigitMetrics[digit][1], 8);
				g.drawImage(pointsDigitsImage, Layout.scorePos[0] + scoreDigitPos - Layout.scoreDigitMetrics[digit][0], Layout.scorePos[1], Graphics.TOP | Graphics.LEFT);
				// Adjacent digits overlap by 1 px.
				scoreDigitPos += Layout.scoreDigitMetrics[digit][1] - 1;
				digitsWidth /= 10;
			}
			g.setColor(0);
			g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
			return;
		}

		currentTime = System.currentTimeMillis();
		two:
		{
			// One pending key is handled per frame. Kind 1 pages back 4 lines. Any other kind is
			// treated as 6: it pages forward while text overflows, else moves to the next line, or
			// after the section's last line starts the slide-out.
			if (Main.nextState == 11 && transitionPending) {
				if (GameState.keyAction != 1 && GameState.keyAction != 6) {
					GameState.keyAction = 6;
				}
				if (GameState.keyAction == 1) {
					// scroll text back
					if (textScroll >= 4) textScroll -= 4;
				} else if (GameState.keyAction == 6 && textOverflow) {
					// scroll text forward while more remains
					textScroll += 4;
				} else if (lineIndex + 1 >= textData[stageIndex].length) {
					Main.nextState = 12;
					phaseStartTime = currentTime;
					textOverflow = false;
				} else {
					textScroll = 0;
					textOverflow = false;
					++lineIndex;
					talkerId = lineIds[stageIndex][lineIndex];
					phaseStartTime = 0L;
				}
			}
			// This is cleared every frame, so a press is acted on only once.
			transitionPending = false;
			// Slide phases last 1000 ms. State 10 slides in, then waits as 11 with phaseStartTime
			// 0. State 12 slides out, then dispatches on stageIndex.
			if (phaseStartTime != 0L && currentTime > phaseStartTime + 1000L) {
				// Reset text scroll
				textScroll = 0;
				if (Main.nextState == 10) {
					Main.nextState = 11;
					transitionPending = false;
					phaseStartTime = 0L;
				} else if (Main.nextState == 12) {
					// Section 0 leads into section 1, section 1 starts play, section 2 advances
					// the level and section 3 finishes it. Every case skips drawing for this
					// frame.
					switch (stageIndex) {
					case 0:
						phaseStartTime = System.currentTimeMillis();
						Main.nextState = 10;
						Main.state = 11;
						stageIndex = 1;
						lineIndex = 0;
						talkerId = lineIds[stageIndex][lineIndex];
						break two;
					case 1:
						Main.nextState = 2;
						Main.state = 12;
						Main.stopSound();
						phaseStartTime = 0L;
						break two;

					case 2:
						if (Main.flow.advanceLevel()) {
							startPhase0();
						}
						break two;

					case 3:
						Main.flow.endGame();
						break two;
					}
					break two;
				}
			}

			int animatedTop = Layout.titleSlide[2];
			int animatedBottom = Layout.dialogCoords[2];
			long dt = 0;
			if (currentTime != 0 && phaseStartTime != 0) {
				// Elapsed ms are scaled to a 10-bit fraction: 1000 ms gives 1024, and 500 ms gives
				// 512, halfway.
				dt = (currentTime - phaseStartTime << 10) / 1000;
			}

			if (Main.nextState == 10) {
				animatedTop = (int) (Layout.titleSlide[1] + ((long) (Layout.titleSlide[2] - Layout.titleSlide[1]) * dt >> 10));
				animatedBottom = (int) (Layout.dialogCoords[1] + ((long) (Layout.dialogCoords[2] - Layout.dialogCoords[1]) * dt >> 10));
			} else if (Main.nextState == 12) {
				animatedTop = (int) (Layout.titleSlide[2] - ((long) (Layout.titleSlide[2] - Layout.titleSlide[1]) * dt >> 10));
				animatedBottom = (int) (Layout.dialogCoords[2] - ((long) (Layout.dialogCoords[2] - Layout.dialogCoords[1]) * dt >> 10));
			}

			// When dt runs past 1024, these hold the title at or above titleSlide[2] and the
			// dialog at or below dialogCoords[2].
			if (animatedTop > Layout.titleSlide[2]) animatedTop = Layout.titleSlide[2];
			if (animatedBottom < Layout.dialogCoords[2]) animatedBottom = Layout.dialogCoords[2];

			g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
			if (stageIndex >= 1) {
				g.drawImage(titleBarImage, Layout.titleSlide[0], animatedTop, Graphics.TOP | Graphics.LEFT);
				int levelIndex = Main.flow.levelIndex - 1;
				// The width starts with glyph 0, adds spacing[1] before the first glyph and
				// spacing[0] between later ones. Halving it centres the label on titleOffset[0].
				// glyphMetrics[k][0] is the source x and [1] the width.
				int totalLable = Layout.glyphMetrics[0][1];
				for (int i = 0; i < Layout.textLayouts[levelIndex].length; i++) {
					totalLable += (i > 0 ? Layout.glyphSpacing[0] : Layout.glyphSpacing[1]) + Layout.glyphMetrics[Layout.textLayouts[levelIndex][i]][1];
				}
				totalLable >>= 1;
				setClipRect(g, Layout.titleSlide[0] + Layout.titleOffset[0] - totalLable, animatedTop + Layout.titleOffset[1], Layout.glyphMetrics[0][1], 14);
				g.drawImage(titleFrameImage, Layout.titleSlide[0] + Layout.titleOffset[0] - totalLable, animatedTop + Layout.titleOffset[1], Graphics.TOP | Graphics.LEFT);
				int xOffset = Layout.glyphMetrics[0][1];
				for (int i = 0; i < Layout.textLayouts[levelIndex].length; i++) {
					xOffset += (i > 0 ? Layout.glyphSpacing[0] : Layout.glyphSpacing[1]);
					setClipRect(g, Layout.titleSlide[0] + Layout.titleOffset[0] - totalLable + xOffset, animatedTop + Layout.titleOffset[1], Layout.glyphMetrics[Layout.textLayouts[levelIndex][i]][1], 14);
					g.drawImage(titleFrameImage, Layout.titleSlide[0] + Layout.titleOffset[0] - totalLable + xOffset - Layout.glyphMetrics[Layout.textLayouts[levelIndex][i]][0], animatedTop + Layout.titleOffset[1], Graphics.TOP | Graphics.LEFT);
					xOffset += Layout.glyphMetrics[Layout.textLayouts[levelIndex][i]][1];
				}
			}

			drawDialog(g, talkerId, textData[stageIndex][lineIndex], animatedBottom);
		}
	}

	/**
	 * Trims width and height at the right and bottom screen edges only; negative x or y pass
	 * through.
	 */
	static void setClipRect(Graphics graphics, int x, int y, int w, int h) {
		graphics.setClip(x, y, x + w > GameCanvas.screenWidth ? GameCanvas.screenWidth - x : w, y + h > GameCanvas.screenHeight ? GameCanvas.screenHeight - y : h);
	}

	/**
	 * Section 3 must hold at least one line, or the talker lookup fails.
	 */
	public static void startPhase3() {
		clampScroll();
		phaseStartTime = System.currentTimeMillis();
		Main.nextState = 10;
		Main.state = 11;
		textScroll = 0;
		textOverflow = false;
		stageIndex = 3;
		lineIndex = 0;
		talkerId = lineIds[stageIndex][0];
	}

	/**
	 * Section 2 must hold at least one line, or the talker lookup fails.
	 */
	public static void startPhase2() {
		clampScroll();
		phaseStartTime = System.currentTimeMillis();
		Main.nextState = 10;
		Main.state = 11;
		textScroll = 0;
		textOverflow = false;
		stageIndex = 2;
		lineIndex = 0;
		talkerId = lineIds[stageIndex][0];
	}

	public static void startPhase0() {
		clampScroll();
		phaseStartTime = System.currentTimeMillis();
		Main.nextState = 10;
		textScroll = 0;
		textOverflow = false;
		// An empty intro section is skipped, and the dialog opens at section 1 instead.
		if (textData[0].length > 0) {
			Main.state = 10;
			stageIndex = 0;
		} else {
			Main.state = 11;
			stageIndex = 1;
		}
		lineIndex = 0;
		talkerId = lineIds[stageIndex][0];
	}
}
