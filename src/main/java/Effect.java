import java.util.Enumeration;

/**
 * A type-7 smoke sprite: each time its frame changes, it shifts posX by one in a direction fixed
 * at random when it is built, and lowers posY by two.
 */
class Effect extends Sprite
{

    boolean drifts;
    
    public Effect(GameWorld gameworld, int i, int j, long l)
    {
        super(gameworld, (byte)7, i, j, l, null, -1, -1, null);
        drifts  = false;
        image = Game.smokeImage;
        // nextInt() can be negative, so % 2 yields -1, 0 or 1, and any odd value sets drifts.
        drifts = gameworld.random.nextInt() % 2 != 0;
    }

    boolean update(long l, int i, Enumeration enumeration)
    {
        byte j = frame;
        if (!super.update(l, i, enumeration))
        {
            return false;
        }
        if (j != frame)
        {
            posX -= !drifts ? 1 : -1;
            posY -= 2;
        }
        return true;
    }


}
