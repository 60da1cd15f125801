import java.util.Enumeration;

/**
 * A type-8 sprite that uses the bonus image and, after the base update, adds one to posY every
 * 20 ms while frame is below 3 and every 150 ms after that, then reports itself finished once
 * posY reaches Game.viewHeight.
 */
class TimerSprite extends Sprite
{

    int jitter;

    public TimerSprite(GameWorld gameworld, int i, int j, long l)
    {
        super(gameworld, (byte)8, i, j, l, null, -1, -1, null);
        jitter = 0;
        image = Game.bonusImage;
        // nextInt() may be negative, so jitter lies between -9 and 9.
        jitter = gameworld.random.nextInt() % 10;
    }

    boolean update(long l, int i, Enumeration enumeration)
    {
        if (timerOffset != 0L)
        {
            timerOffset += jitter;
        }
        if (!super.update(l, i, enumeration))
        {
            return false;
        }
        stepDelay = frame >= 3 ? 150L : 20L;
        if (lastStepTime == 0L)
        {
            lastStepTime = l;
        } else if (lastStepTime + stepDelay > l)
        {
            return true;
        }
        lastStepTime += stepDelay;
        posY++;
        if (posY >= Game.viewHeight)
        {
            return false;
        } else
        {
            return true;
        }
    }

}
