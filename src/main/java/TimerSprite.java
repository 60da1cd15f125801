import java.util.Enumeration;

/**
 * A type-8 sprite that uses the pause image and, after the base update, adds one to ySpeed every
 * 20 ms while frame is below 3 and every 150 ms after that, then reports itself finished once
 * ySpeed reaches Game2.viewHeight.
 */
class TimerSprite extends Sprite
{

    int jitter;

    public TimerSprite(GameWorld gameworld, int i, int j, long l)
    {
        super(gameworld, (byte)8, i, j, l, null, -1, -1, null);
        jitter = 0;
        image = Game2.pauseImage;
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
        interval = frame >= 3 ? 150L : 20L;
        if (nextTime == 0L)
        {
            nextTime = l;
        } else if (nextTime + interval > l)
        {
            return true;
        }
        nextTime += interval;
        ySpeed++;
        if (ySpeed >= Game2.viewHeight)
        {
            return false;
        } else
        {
            return true;
        }
    }

}
