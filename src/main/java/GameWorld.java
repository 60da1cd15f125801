import java.util.Enumeration;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Keeps the live sprites in itself as a Vector and drives their timing, drawing and spawning.
 * reloadStage() restarts a level's spawn schedule from Layout.stageSprites, and spawnSprite() adds
 * the next enemy of the current stage. hasMoreSprites() moves to the next stage once no visible
 * sprite of type 2 to 6 is left. Timing goes through Sprite.begin and Sprite.step, fed from
 * System.currentTimeMillis.
 */
public class GameWorld extends Vector
{
    public GameWorld()
    {
        spawnIndex = 0;
        typeCounts = new int[] {
            0, 0, 0, 0
        };
        random = new Random();
        random.setSeed(System.currentTimeMillis());
    }

    void clearSprites()
    {
        removeAllElements();
    }

    void reloadStage()
    {
        updateLayer(true);
        spawnIndex = 0;
        stage = 0;
        int i = Main.flow.levelIndex - 1;
        for(int j = 0; j < 4; j++)
        {
            typeCounts[j] = 0;
        }

        for(int k = 0; k < Layout.stageSprites[i].length; k++)
        {
            for(int l = 0; l < Layout.stageSprites[i][k].length; l++)
            {
                // Counts each enemy type of the level into typeCounts[type - 2], so level 1's {{2,
                // 2}, {3, 3}, {3, 4}} gives {2, 3, 1, 0}.
                typeCounts[Layout.stageSprites[i][k][l] - 2]++;
            }
        }

    }

    void updateSprites(long l)
    {
        int i = 0;
        for(int k = 0; k < size(); k++)
        {
            Sprite sprite = (Sprite)elementAt(k);
            // Each sprite gets its position in this pass and a fresh enumeration of the whole
            // list, and it is removed when its update returns false.
            if(sprite != null && !sprite.update(l, i++, elements()))
            {
                removeElementAt(k--);
            }
        }

    }

    boolean hasMoreSprites(long l)
    {
        Enumeration enumeration = elements();
        do
        {
            if(!enumeration.hasMoreElements())
            {
                // At the last stage the level's spawning is over; level 1 has three stages, so
                // this holds once stage reaches 2.
                if(stage >= Layout.stageSprites[Main.flow.levelIndex - 1].length - 1)
                {
                    return false;
                }
                stage++;
                spawnIndex = 0;
                return spawnSprite(l, false);
            }
            Sprite sprite = (Sprite)enumeration.nextElement();
            if(sprite == null || sprite.type < 2 || sprite.type > 6 || sprite.phase == 1)
            {
                continue;
            }
            return true;
        } while(true);
    }

    void tickSprites()
    {
        updateLayer(false);
    }

    void markTime()
    {
        lastTickTime = System.currentTimeMillis();
    }

    boolean spawnSprite(long l, boolean flag)
    {
        int i = Main.flow.levelIndex - 1;
        if(spawnIndex >= Layout.stageSprites[i][stage].length)
        {
            return false;
        }
        // Images are indexed by type - 2 but frame tables by type - 1, so a type-3 enemy uses
        // enemyImages[1] and frameWidths[2].
        addElement(new Enemy(this, Layout.stageSprites[i][stage][spawnIndex], -1, -1, l, Game.enemyImages[Layout.stageSprites[i][stage][spawnIndex] - 2], Game.frameWidths[(Layout.stageSprites[i][stage][spawnIndex] - 2) + 1], Game.frameHeights[(Layout.stageSprites[i][stage][spawnIndex] - 2) + 1], Game.frameData[(Layout.stageSprites[i][stage][spawnIndex] - 2) + 1]));
        spawnIndex++;
        // When flag is false the spawn also plays the spawn sound, and hasMoreSprites always passes
        // false.
        if(!flag)
        {
            Main.playSound(GameControl.SOUND_SPAWN, 1);
        }
        return true;
    }

    void drawLayer(Graphics g, int i)
    {
        Enumeration enumeration = elements();
        while(enumeration.hasMoreElements())
        {
            Sprite sprite = (Sprite)enumeration.nextElement();
            if(sprite == null)
            {
                continue;
            }
            // Pass 0 draws types 7 to 9 and hidden sprites, and pass 1 draws the other visible
            // sprites. Visible types 1 to 6 get their overlay in any pass other than 1.
            if(i == 0 && (sprite.type >= 7 && sprite.type <= 9 || sprite.phase == 1))
            {
                sprite.draw(g);
                continue;
            }
            if(i == 1 && (sprite.type < 7 || sprite.type > 9) && sprite.phase != 1)
            {
                sprite.draw(g);
                continue;
            }
            if(sprite.type >= 1 && sprite.type <= 6 && sprite.phase != 1)
            {
                sprite.drawOverlay(g);
            }
        }

    }

    void updateLayer(boolean flag)
    {
        long l = System.currentTimeMillis();
        Enumeration enumeration = elements();
        while(enumeration.hasMoreElements())
        {
            Sprite sprite = (Sprite)enumeration.nextElement();
            if(sprite != null)
            {
                if(flag)
                {
                    sprite.begin(l);
                } else
                {
                    // The elapsed time is measured from the last markTime(); until markTime()
                    // runs, lastTickTime is 0 and the delta is the whole clock value.
                    sprite.step(l - lastTickTime);
                }
            }
        }

    }

    Random random;
    int spawnIndex;
    int typeCounts[];
    int stage;
    long lastTickTime;
}
