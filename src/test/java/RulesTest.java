import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;

/** The rules the jobs rest on, tested on the program's own classes while it waits on the menu. */
public class RulesTest {

	long t = System.currentTimeMillis();
	GameWorld world;

	@Before
	public void menu() throws Exception {
		Host.boot();
		world = new GameWorld();
	}

	/** A sprite of a type with a mask of its six-frame strip, all set or all clear. */
	Sprite sprite(int type, int x, int y, boolean solid) {
		int rowBytes = (Layout.spriteSizes[type][0] * 6 + 7) / 8;
		int rows = Layout.spriteSizes[type][1];
		byte[] mask = new byte[rowBytes * rows];
		java.util.Arrays.fill(mask, solid ? (byte) -1 : 0);
		Sprite s = new Sprite(world, (byte) type, x, y, t, null, rowBytes, rows, mask);
		world.addElement(s);
		return s;
	}

	int explosions() {
		int n = 0;
		for (Object o : world.toArray()) {
			n += o instanceof ExpiringSprite ? 1 : 0;
		}
		return n;
	}

	@Test
	public void masksDecideCollisionsAndTheSpriteOnTopWins() {
		// boxes that overlap while one mask is clear: no hit
		Sprite player = sprite(1, 50, 50, true);
		Sprite ghost = sprite(2, 50, 75, false);
		assertEquals(-1, player.collide(0, world.elements(), t));
		assertEquals(8, ghost.hitPoints);
		assertEquals(0, explosions());
		world.removeAllElements();

		// the player above: the enemy below takes the hit, with an explosion centred on the contact
		player = sprite(1, 50, 50, true);
		Sprite enemy = sprite(2, 50, 75, true);
		assertEquals(1, player.collide(0, world.elements(), t));
		assertEquals(7, enemy.hitPoints);
		assertEquals(12, player.hitPoints);
		Sprite blast = (Sprite) world.lastElement();
		assertEquals(10, blast.type);
		assertEquals(50 - Layout.spriteSizes[10][0] / 2, blast.posX);
		assertEquals(75 - Layout.spriteSizes[10][1] / 2, blast.posY);
		world.removeAllElements();

		// the enemy above: the player takes the hit
		player = sprite(1, 50, 75, true);
		enemy = sprite(2, 50, 50, true);
		assertEquals(1, player.collide(0, world.elements(), t));
		assertEquals(11, player.hitPoints);
		assertEquals(8, enemy.hitPoints);
		world.removeAllElements();

		// side by side with no top or bottom: both are pushed apart, neither is hurt
		player = sprite(1, 50, 50, true);
		enemy = sprite(2, 60, 50, true);
		assertEquals(-1, player.collide(0, world.elements(), t));
		assertEquals(12, player.hitPoints);
		assertEquals(8, enemy.hitPoints);
		assertTrue(player.speedX < 0 && enemy.speedX > 0);
		assertEquals(0, explosions());
	}

	@Test
	public void hasPixelReadsTheCurrentFramesBitsHighBitFirst() {
		Sprite s = sprite(2, 0, 0, false);
		int width = Layout.spriteSizes[2][0];
		int column = width * Layout.animationFrames[2][0][0][0] + 10;
		s.mask[column / 8] = (byte) (0x80 >> column % 8);
		assertTrue(s.hasPixel(10, 0));
		assertFalse(s.hasPixel(9, 0));
		assertFalse(s.hasPixel(11, 0));
		assertFalse(s.hasPixel(10, 1));
		assertFalse(s.hasPixel(10, Layout.spriteSizes[2][1]));
	}

	@Test
	public void hitPointsFallOncePerUpdateAndTheLastHitKills() {
		Sprite enemy = sprite(2, 50, 50, true);
		sprite(3, 100, 50, true);   // another enemy still in the stage
		world.typeCounts[0] = 1;
		int score = Game.score;
		enemy.die(t);
		enemy.die(t);
		assertEquals(7, enemy.hitPoints);
		enemy.update(t, 0, world.elements());
		enemy.die(t);
		assertEquals(6, enemy.hitPoints);
		enemy.hitPoints = 1;
		enemy.update(t, 0, world.elements());
		enemy.die(t);
		assertEquals(1, enemy.phase);
		assertEquals(0, enemy.hitPoints);
		assertEquals(0, world.typeCounts[0]);
		assertEquals(score + Layout.pointValues[2], Game.score);
		int bonuses = 0;
		for (Object o : world.toArray()) {
			bonuses += o instanceof TimerSprite ? 1 : 0;
		}
		assertEquals(Layout.bonusCounts[2], bonuses);
		// a dying enemy takes no more hits, and the HUD count stays at zero
		enemy.update(t, 0, world.elements());
		enemy.die(t);
		assertEquals(0, world.typeCounts[0]);
	}

	@Test
	public void theWorldCountsTheLevelsEnemiesAndAdvancesStageByStage() {
		byte[][] stages = Layout.stageSprites[Main.flow.levelIndex - 1];
		Game.loadLevel();
		world.reloadStage();
		int[] counts = new int[4];
		for (byte[] stage : stages) {
			for (byte type : stage) {
				counts[type - 2]++;
			}
		}
		assertArrayEquals(counts, world.typeCounts);
		for (int i = 0; i < stages[0].length; i++) {
			assertTrue(world.spawnSprite(t, true));
			assertEquals(stages[0][i], ((Sprite) world.lastElement()).type);
		}
		assertFalse(world.spawnSprite(t, true));
		// a visible enemy keeps the stage
		assertTrue(world.hasMoreSprites(t));
		assertEquals(0, world.stage);
		// none left: the next stage's first enemy comes
		for (Object o : world.toArray()) {
			((Sprite) o).phase = 1;
		}
		assertTrue(world.hasMoreSprites(t));
		assertEquals(1, world.stage);
		assertEquals(stages[1][0], ((Sprite) world.lastElement()).type);
		// none left in the last stage: the level is over
		world.stage = stages.length - 1;
		((Sprite) world.lastElement()).phase = 1;
		assertFalse(world.hasMoreSprites(t));
	}

	@Test
	public void anEqualScoreRanksBelowTheOlderOneAndScoresAreStoredIn16Bits() throws Exception {
		for (int i = 0; i < 10; i++) {
			HighScores.scoreNames[i] = ("OLD " + i).getBytes();
			HighScores.scoreValues[i] = 50 - i * 5;
		}
		HighScores.currentScore = 40;
		HighScores.letterIndices = new int[] {14, 5, 23, 0, 0, 0};
		HighScores.insertScore();
		assertEquals("OLD 2", new String(HighScores.scoreNames[2]));
		assertEquals("NEW  ", new String(HighScores.scoreNames[3]));
		assertEquals(40, HighScores.scoreValues[3]);
		assertEquals("OLD 8", new String(HighScores.scoreNames[9]));

		HighScores.scoreValues[0] = 70000;
		HighScores.saveRecords((byte) -1);
		HighScores.loadRecords();
		assertEquals(70000 & 0xffff, HighScores.scoreValues[0]);
		assertEquals("NEW  ", new String(HighScores.scoreNames[3]));
	}

	@Test
	public void aSavedLevelOutsideOneToFiveIsNoSave() throws Exception {
		RecordStore store = RecordStore.openRecordStore("hs", true);
		byte[] save = {9, 2, 1, 0};
		if (store.getNumRecords() == 0) {
			store.addRecord(save, 0, 4);
		} else {
			store.setRecord(1, save, 0, 4);
		}
		store.closeRecordStore();
		HighScores.loadRecords();
		assertEquals(-1, HighScores.savedLevel);
		assertEquals(0, HighScores.savedScore);
		assertEquals(Layout.defaultValues[1], HighScores.savedLives);
	}

	@Test
	public void drawTextWrapsAtWordsThatFit() {
		javax.microedition.lcdui.Graphics g = Image.createImage(10, 10).getGraphics();
		byte[] text = "AAA BBB CC".getBytes();
		// each letter is 3 px and a gap, a space 2 px and a gap: "AAA " takes 15 px, "AAA BBB" 27
		assertEquals(4, HighScores.drawText(g, 0, 20, 0, 0, false, false, text));
		assertEquals(8, HighScores.drawText(g, 0, 35, 0, 0, false, false, text));
		assertEquals(2, HighScores.drawText(g, 0, 35, 0, 8, false, false, text));
		// a word wider than the line takes nothing
		assertEquals(0, HighScores.drawText(g, 0, 10, 0, 0, false, false, text));
	}

	@Test
	public void loadersPassOverMissingFiles() {
		assertNull(HighScores.loadTextResource("none"));
		assertNull(Main.loadImage("none"));
		byte[] frames = Game.frameData[5];
		Game.loadFrames(5, "none");
		assertSame(frames, Game.frameData[5]);
		Game.loadText("none");
		assertEquals(4, Game.textData.length);
		assertNull(Game.textData[0]);
	}
}
