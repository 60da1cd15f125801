/*
 * Holds every live Vehicle in a Vector and drives them wave by wave. resetLevel tallies each enemy
 * type in the current level's layouts and rewinds the wave and spawn positions. spawnNext adds one
 * Car per layout entry, and hasLiveEnemy moves on to the next wave once no enemy remains.
 * updateSprites, paint and updateAll walk the list each frame.
 */
import java.util.Enumeration;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class SpriteList extends Vector
{
    GameScreen canvas = null;
    long       lastTime = 0;
    Random     random;
    int spawnIndex;
    /**
     * Per-level tallies of layout entries, indexed by vehicle type minus 2.
     */
    int[] counts;
    int      waveIndex = 0;

    public SpriteList(GameScreen canvas)
    {
        super();
        this.spawnIndex = 0;
        this.counts = new int[]{ 0,0,0,0 };
        this.canvas = canvas;
        random = new Random();
        random.setSeed( System.currentTimeMillis());
    }

    void clearSprites()
    {
        removeAllElements();
    }

    void resetLevel()
    {
        updateAll( true);

        spawnIndex = 0;
        waveIndex = 0;

        int levIdx = GameFlow.level-1;

        for( int type = 0; type < 4; type++)
        {
            counts[type] = 0;
        }

        for( int wa = 0; wa < GameTables.patternLayouts[levIdx].length; wa++)
        {
            for( int i = 0; i < GameTables.patternLayouts[levIdx][wa].length; i++)
            {
                // Layout entries must be types 2 to 5 to fit the four slots; waves {2,2,3} and {5}
                // give counts {2,1,0,1}.
                counts[GameTables.patternLayouts[levIdx][wa][i]-2]++;
            }
        }
    }

    void updateSprites(long currentTime)
    {
        Vehicle obj;
        int i = 0;

        for( int k = 0; k < size(); k++)
        {
            obj = ((Vehicle)elementAt( k));

            if( obj != null)
            {
                if( !obj.update( currentTime, i++, elements()))
                {
                    // The post-decrement makes the loop revisit index k, where the next sprite has
                    // shifted.
                    removeElementAt( k--);
                }
            }
        }
    }

    boolean hasLiveEnemy( long currentTime)
    {
        Vehicle obj;

        for( Enumeration e = elements(); e.hasMoreElements();)
        {
            obj = (Vehicle)e.nextElement();

            if( obj != null)
            {
                // Types 2 to 6 count as enemies, unless they are in state 1.
                if( obj.type >= 2 && obj.type <= 6 &&
                        obj.state != 1)
                {
                    return true;
                }
            }
        }

        // With two waves the second is index 1, so once waveIndex reaches 1 no further wave
        // follows.
        if( waveIndex >= GameTables.patternLayouts[GameFlow.level-1].length-1)
        {
            return false;
        }

        waveIndex++;
        spawnIndex = 0;
        // Only the new wave's first entry is spawned here, and it reports the event; an empty wave
        // returns false.
        return spawnNext( currentTime,false);
    }

    void tick()
    {
        updateAll(false);
    }

    void recordTime()
    {
        lastTime = System.currentTimeMillis();
    }

    boolean spawnNext( long currentTime,boolean initialSpawn)
    {
        int levIdx = GameFlow.level-1;

        if( spawnIndex >= GameTables.patternLayouts[levIdx][waveIndex].length)
        {
            return false;
        }

        byte vehicleType = GameTables.patternLayouts[levIdx][waveIndex][spawnIndex];

        // Images are indexed by type minus 2 but frame tables by type minus 1, so type 3 uses
        // effectImages[1] and frame entry 2.
        addElement( new Car( this,vehicleType, -1, -1, currentTime,
                canvas.effectImages[GameTables.patternLayouts[levIdx][waveIndex][spawnIndex]-2],
                canvas.frameWidths[GameTables.patternLayouts[levIdx][waveIndex][spawnIndex]-2 + 1],
                canvas.frameHeights[GameTables.patternLayouts[levIdx][waveIndex][spawnIndex]-2 + 1],
                canvas.frameData[GameTables.patternLayouts[levIdx][waveIndex][spawnIndex]-2 + 1], canvas.screenH));

        spawnIndex++;

        if( !initialSpawn)
        {
            Main.notifyEvent( 1, 1);
        }

        return true;
    }

    void paint(Graphics g,int mode)
    {
        Vehicle obj;

        for( Enumeration e = elements(); e.hasMoreElements();)
        {
            obj = ((Vehicle)e.nextElement());

            if( obj != null)
            {
                if( mode == 0 && ((obj.type >= 7 &&
                        obj.type <= 8) ||
                        obj.state == 1))
                {
                    obj.paint(g);
                }
                else if( mode == 1 && !((obj.type >= 7 &&
                        obj.type <= 8) || obj.state == 1))
                {
                    obj.paint(g);
                }
                else if( obj.type >= 1 && obj.type <= 6 &&
                        obj.state != 1)
                {
                    // This is reached only in the mode-0 pass: in mode 1 every sprite skipped
                    // above is type 7 or 8 or in state 1, which this test rejects.
                    obj.paintTimer(g);
                }
            }
        }
    }

    void updateAll( boolean reset)
    {
        Vehicle obj;

        long currentTime = System.currentTimeMillis();

        for( Enumeration e = elements(); e.hasMoreElements();)
        {
            obj = ((Vehicle)e.nextElement());

            if( obj != null)
            {
                if( reset)
                {
                    obj.resetTime( currentTime);
                }
                else
                {
                    // Shifts each sprite by the time since the last recordTime call, so tick
                    // relies on recordTime having been called first.
                    obj.advanceTime( currentTime - lastTime);
                }
            }
        }
    }
}
