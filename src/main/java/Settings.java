/*
 * Plays short tone sounds through the Sound class on a separate player thread. The constructor
 * builds up to seven Sound objects from embedded tone data into fixed slots, then starts that
 * thread. play() only records a pending sound and loop count. The thread, polling every 10 ms
 * until Main.stopped, stops any current sound and starts the pending one. isPlaying and
 * stopCurrent act on whichever sound that thread last started.
 */
import com.nokia.mid.sound.Sound;

public class Settings implements Runnable {

  /**
   * Set by play() and cleared by the player thread once the pending sound has started.
   */
  private boolean hasPending = false;

  // indices into sounds
  public static final int SLOT_NONE = 0;
  /**
   * These numbers match constructor load order only while every earlier Sound constructs; a failed
   * one takes no slot and shifts later ones down.
   */
  public static final int SLOT_LOW = 1;
  public static final int SLOT_SPECIAL = 2;
  public static final int SLOT_ALT = 3;
  public static final int SLOT_HIGH = 4;
  public static final int LOOP_SLOT = 5;
  public static final int SLOT_EXTRA = 6;

  public Settings() {
    soundCount = 7;
    sounds = new Sound[soundCount];

    byte[] ammoPickup = {

        (byte) 0x02, (byte) 0x4a, (byte) 0x3a, (byte) 0x40, (byte) 0x04, (byte) 0x00, (byte) 0xed, (byte) 0x20,
        (byte) 0x59, (byte) 0x04, (byte) 0x50, (byte) 0x83, (byte) 0x4c, (byte) 0x36, (byte) 0xc4, (byte) 0x91,
        (byte) 0x42, (byte) 0x0d, (byte) 0x30, (byte) 0xdb, (byte) 0x12, (byte) 0x45, (byte) 0x05, (byte) 0x90,
        (byte) 0x45, (byte) 0x05, (byte) 0x90, (byte) 0x45, (byte) 0x08, (byte) 0x34, (byte) 0xc3, (byte) 0x6c,
        (byte) 0x49, (byte) 0x14, (byte) 0x20, (byte) 0xd3, (byte) 0x0d, (byte) 0xb1, (byte) 0x24, (byte) 0x50,
        (byte) 0x59, (byte) 0x04, (byte) 0x50, (byte) 0x59, (byte) 0x06, (byte) 0x18, (byte) 0x59, (byte) 0x86,
        (byte) 0x18, (byte) 0x69, (byte) 0x86, (byte) 0xd8, (byte) 0x69, (byte) 0x86, (byte) 0xd8, (byte) 0x69,
        (byte) 0x86, (byte) 0x18, (byte) 0x59, (byte) 0x85, (byte) 0x58, (byte) 0x4d, (byte) 0x84, (byte) 0x58,
        (byte) 0x59, (byte) 0x85, (byte) 0x58, (byte) 0x59, (byte) 0x86, (byte) 0x18, (byte) 0x59, (byte) 0x86,
        (byte) 0x18, (byte) 0x69, (byte) 0x86, (byte) 0xd8, (byte) 0x69, (byte) 0x86, (byte) 0xd8, (byte) 0x69,
        (byte) 0x86, (byte) 0x18, (byte) 0x59, (byte) 0x85, (byte) 0x58, (byte) 0x4d, (byte) 0x84, (byte) 0x58,
        (byte) 0x83, (byte) 0x6c, (byte) 0x34, (byte) 0xc3, (byte) 0x0c, (byte) 0x2c, (byte) 0x83, (byte) 0x4c,
        (byte) 0x30, (byte) 0xc2, (byte) 0xc8, (byte) 0x49, (byte) 0x16, (byte) 0x20, (byte) 0xdb, (byte) 0x0d,
        (byte) 0x21, (byte) 0x25, (byte) 0x90, (byte) 0x45, (byte) 0x88, (byte) 0x36, (byte) 0xc3, (byte) 0x4c,
        (byte) 0x30, (byte) 0xc2, (byte) 0xc8, (byte) 0x34, (byte) 0xc3, (byte) 0x0c, (byte) 0x2c, (byte) 0x84,
        (byte) 0x91, (byte) 0x62, (byte) 0x0d, (byte) 0xb0, (byte) 0xd2, (byte) 0x12, (byte) 0x59, (byte) 0x04,
        (byte) 0x58, (byte) 0x4d, (byte) 0x85, (byte) 0x58, (byte) 0x59, (byte) 0x86, (byte) 0x18, (byte) 0x69,
        (byte) 0x86, (byte) 0xd8, (byte) 0x61, (byte) 0x86, (byte) 0x98, (byte) 0x59, (byte) 0x84, (byte) 0x58,
        (byte) 0x59, (byte) 0x86, (byte) 0x18, (byte) 0x69, (byte) 0x86, (byte) 0xd8, (byte) 0x61, (byte) 0x86,
        (byte) 0x98, (byte) 0x59, (byte) 0x8a, (byte) 0x22, (byte) 0x84, (byte) 0x9b, (byte) 0x61, (byte) 0xa6,
        (byte) 0x18, (byte) 0x61, (byte) 0x66, (byte) 0x11, (byte) 0x41, (byte) 0x54, (byte) 0x16, (byte) 0x20
    };
    byte[] cheatActivated = {
        (byte) 0x02, (byte) 0x4a, (byte) 0x3a, (byte) 0x40, (byte) 0x04, (byte) 0x00, (byte) 0x09, (byte) 0x28,
        (byte) 0x59, (byte) 0x8a, (byte) 0x2c, (byte) 0xc0
    };
    byte[] lowRedAlert = {
        (byte) 0x02, (byte) 0x4a, (byte) 0x3a, (byte) 0x40, (byte) 0x04, (byte) 0x00, (byte) 0x2f, (byte) 0x20,
        (byte) 0x82, (byte) 0x28, (byte) 0x26, (byte) 0x82, (byte) 0x08, (byte) 0x26, (byte) 0x82, (byte) 0xc8,
        (byte) 0x20, (byte) 0x82, (byte) 0xc8, (byte) 0x2a, (byte) 0x82, (byte) 0x08, (byte) 0x2c, (byte) 0x84,
        (byte) 0x91, (byte) 0x41, (byte) 0x54, (byte) 0x13, (byte) 0x41, (byte) 0x84, (byte) 0x10, (byte) 0x41,
        (byte) 0x54, (byte) 0x16, (byte) 0x41, (byte) 0x54, (byte) 0x13, (byte) 0x41, (byte) 0x12, (byte) 0x00
    };
    byte[] gradiusUnitDeadConstantSound = {
        (byte) 0x02, (byte) 0x4a, (byte) 0x3a, (byte) 0x40, (byte) 0x04, (byte) 0x00, (byte) 0x43, (byte) 0x20,
        (byte) 0x59, (byte) 0x08, (byte) 0x34, (byte) 0xc3, (byte) 0x6c, (byte) 0x49, (byte) 0x16, (byte) 0x20,
        (byte) 0xdb, (byte) 0x12, (byte) 0x45, (byte) 0x84, (byte) 0xd8, (byte) 0x45, (byte) 0x84, (byte) 0xd8,
        (byte) 0x55, (byte) 0x85, (byte) 0x98, (byte) 0x45, (byte) 0x85, (byte) 0x98, (byte) 0x55, (byte) 0x85,
        (byte) 0x98, (byte) 0x45, (byte) 0x85, (byte) 0x98, (byte) 0x55, (byte) 0x85, (byte) 0x98, (byte) 0x61,
        (byte) 0x85, (byte) 0x98, (byte) 0x55, (byte) 0x84, (byte) 0xd8, (byte) 0x55, (byte) 0x84, (byte) 0xd8,
        (byte) 0x45, (byte) 0x85, (byte) 0x58, (byte) 0x59, (byte) 0x00
    };

    byte[] highRedAlert = {
        (byte) 0x02, (byte) 0x4a, (byte) 0x3a, (byte) 0x40, (byte) 0x04, (byte) 0x00, (byte) 0x05, (byte) 0x28,
        (byte) 0x45, (byte) 0x80,
    };

    byte[] sp1 = {
        (byte) 0x00, (byte) 0x00
    };

    // Slots fill in call order from 0 upward; the last clip is loaded twice, so it fills both slot
    // 5 and slot 6.
    loadSound(ammoPickup);
    loadSound(cheatActivated);
    loadSound(sp1);
    loadSound(lowRedAlert);
    loadSound(gradiusUnitDeadConstantSound);
    loadSound(highRedAlert);
    loadSound(highRedAlert);

    playerThread = new Thread(this);
    playerThread.start();

  }

  /**
   * Returns -1 without storing anything when sound is null, as after a failed constructor, or when
   * all soundCount slots are taken.
   */
  private int findFreeSlot(Sound sound) {
    if (sound != null) {
      for (int i = 0; i < soundCount; i++) {
        if (sounds[i] == null) {
          sounds[i] = sound;
          return i;
        }
      }
    }
    else return -1;
    return -1;
  }

  public int loadSound(byte[] soundData) {
    Sound s = null;
    try {
      // A constructor exception leaves s null, so no slot is used.
      s = new Sound(soundData, Sound.FORMAT_TONE);
    }
    catch (Exception ex) {}
    return findFreeSlot(s);
  }

  public final void release() {
    stopCurrent();
    sounds = null;
    try {
      // join returns only after run() exits, which needs Main.stopped to be true first.
      playerThread.join();
    }
    catch (Exception ex) {}
    playerThread = null;
    System.gc();
  }

  private final boolean playClip(Sound clip) {
    try {
      // Stopping first keeps at most one sound playing at a time.
      if (currentSound != null) stopCurrent();
      clip.play(loopCount);
      currentSound = clip;
      return true;
    }
    catch (Exception ex) {
      // A false return leaves hasPending set, so run() retries the same clip on its next 10 ms
      // poll.
      return false;
    }
  }

  public final synchronized void play(int order, int repeats) {
    // Nothing plays until soundEnabled is set; it starts false.
    if (!soundEnabled || sounds[order] == null) return;
    // SLOT_SPECIAL requests are dropped even when a sound is loaded there.
    if (order == SLOT_SPECIAL) return;
    // The last play() before the thread polls wins: it overwrites both pendingSound and loopCount.
    loopCount = repeats;
    pendingSound = sounds[order];
    hasPending = true;
  }

  public final void stopCurrent() {
    if (currentSound != null) {
      try {
        currentSound.stop();
      }
      catch (Exception ex) {}
      currentSound = null;
      System.gc();
    }
  }

  public boolean isPlaying() {
    if (currentSound != null) {
      // A loop count of -1 counts as playing without asking the Sound for its state.
      if (loopCount == -1) return true;
      if (currentSound.getState() == Sound.SOUND_PLAYING)
        return true;
    }
    return false;
  }

  public void run() {
    for (; ! Main.stopped; ) {
      synchronized (this) {
        if (hasPending && playClip(pendingSound)) {
          hasPending = false;
          pendingSound = null;
        }
      }
      playerThread.yield();
      try {
        // sleep is static, so this pauses the player thread itself for about 10 ms per poll.
        playerThread.sleep(10);
      }
      catch (InterruptedException ex) {}
    }
  }

  private int loopCount = 1;

  private Thread playerThread;

  /**
   * Static, so the slot count set by the constructor is shared by every Settings instance.
   */
  public static int soundCount;
  public Sound[] sounds;
  private Sound pendingSound;
  public static boolean soundEnabled = false;
  private Sound currentSound;
}
