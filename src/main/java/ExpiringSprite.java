import java.util.Enumeration;

class ExpiringSprite extends Sprite {
    long expiryTime = 0;

    public ExpiringSprite(GameWorld scene, int x, int y, long timestamp) {
        super(scene, (byte) 10, x, y, timestamp, null, -1, -1, null);
        image = Game.explosionImage;
        expiryTime = timestamp;
    }

    boolean update(long timestamp, int slot, Enumeration others) {
        // Lives for just over 100 ms after creation, then update returns false.
        if (expiryTime + 100L < timestamp) {
            return false;
        }
        return true;
    }
}
