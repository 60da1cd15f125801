/*
 * Wraps Vehicle with the small icon image; whenever the inherited update changes frameIndex, it
 * moves two pixels up and one pixel sideways, rightward when movesLeft is true.
 */
import java.util.Enumeration;

class Creature extends Vehicle {

  boolean movesLeft = false;

  public Creature(SpriteList owner, int posX, int posY, long tick) {
    super(owner, (byte) 7, posX, posY, tick, null, -1, -1, null);
    image = owner.canvas.smallIconImage;
    movesLeft = owner.random.nextInt() % 2 != 0;
  }

  boolean update(long tick, int accelerationX, Enumeration collisionGroup) {
    byte prevFrame = frameIndex;
    if (!super.update(tick, accelerationX, collisionGroup))
      return false;
    if (prevFrame != frameIndex) {
      x -= (movesLeft ? -1 : 1);
      y -= 2;
    }
    return true;
  }
}
