/*
 * A type-9 sprite with the explosion image that never moves and lasts about 100 ms; update returns
 * false afterwards, so the list drops it.
 */
import java.util.Enumeration;

class TimedSprite extends Vehicle
{
    long spawnTime2 = 0;

    public TimedSprite( SpriteList list, int x, int y, long currentTime )
    {
        super( list, (byte) 9, x, y, currentTime, null, -1, -1, null);

        this.image =  list.canvas.explosionImage;
        spawnTime2 = currentTime;
    }

    boolean update( long currentTime, int objIndex, Enumeration e )
    {
        // At exactly 100 ms the sprite is still kept.
        if( spawnTime2+100 < currentTime)
        {
            /**
             *  Expired, remove from the list
             */

            return false;
        }
        return true;
    }

}
