/*
 * A type-8 sprite that falls, drawn with the prompt image: each update jitters its clock, runs
 * Vehicle's update, then moves it down one pixel per step until it leaves the screen's bottom.
 */
import java.util.Enumeration;

class BonusSprite extends Vehicle
{
    int jitter = 0;

    public BonusSprite( SpriteList list, int x, int y, long currentTime )
    {
        super( list, (byte) 8, x, y, currentTime, null, -1, -1, null);

        this.image =  list.canvas.promptImage;

        // nextInt may be negative, so jitter lies in -9..9 and nudges the clock either way.
        jitter = list.random.nextInt() %10;
    }

    boolean update( long currentTime, int objIndex, Enumeration e )
    {
        if( clock != 0)
        {
            clock += jitter;
        }

        if( !super.update( currentTime, objIndex, e))
        {
            return false;
        }

        // The first three frames step every 20 ms and later ones every 150 ms.
        stepInterval = (frameIndex < 3) ? 20 : 150;

        if( lastStepTime == 0)
        {
            lastStepTime = currentTime;
        }
        else if( lastStepTime + stepInterval > currentTime)	// step rate
        {
            return true;
        }
        lastStepTime += stepInterval;

        if( ++y >= Car.screen.screenH )
        {
            return false;		// fell off the bottom of the screen
        }
        return true;
    }
}
