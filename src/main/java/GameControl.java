import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

/**
 * Plays sounds through the MIDP media API from a background thread. The constructor prefetches one
 * Player per slot and starts the thread. play() only stops the current sound and queues the slot's
 * player, and run() starts that player on its next 10 ms poll. play() and that poll lock this
 * object, so a sound queued while the previous one starts is not cleared with it.
 * The thread runs until Main.stopRequested is set.
 */
public class GameControl implements Runnable
{

    public GameControl()
    {
        pendingPlay = false;
        loopCount = 1;
        count = 7;
        players = new Player[count];
        players[0] = loadPlayer("/snd/menu.mid");
        players[5] = loadPlayer("/snd/bullet.mid");
        // Slots 5 and 6 load the same file into separate Player instances.
        players[6] = loadPlayer("/snd/bullet.mid");
        players[4] = loadPlayer("/snd/level_end.mid");
        players[3] = loadPlayer("/snd/player_die.mid");
        // Slots 1 and 2 stay null, and play() silently skips them.
        players[1] = null;
        players[2] = null;
        thread = new Thread(this);
        thread.start();
    }

    private Player loadPlayer(String s)
    {
        Player player = null;
        String s1 = "audio/midi";
        if (s.endsWith("wav"))
        {
            s1 = "audio/x-wav";
        } else
        if (s.endsWith("amr"))
        {
            s1 = "audio/amr";
        }
        try
        {
            player = Manager.createPlayer(getClass().getResourceAsStream(s), s1);
            player.prefetch();
        }
        catch (Exception exception) { }
        return player;
    }
    public final void shutdown()
    {
        stopCurrent();
        players = null;
        try
        {
            // Blocks until run() exits, which happens only after Main.stopRequested is true.
            thread.join();
        }
        catch (Exception exception) { }
        thread = null;
    }
    private final boolean startPlayer(Player player)
    {
        if (currentPlayer != null)
        {
            // While the previous sound is still running the queued one is not started and stays
            // pending for the next poll.
            if (currentPlayer.getState() == Player.STARTED)
            {
                return false;
            }
        }
        try
        {
            player.setLoopCount(loopCount);
            player.start();
            currentPlayer = player;
            return true;
        }
        catch (MediaException mediaexception)
        {
            // Recorded only so that stopCurrent() below clears it; returning false keeps the
            // request pending, so it is retried on the next loop.
            currentPlayer = player;
        }
        stopCurrent();
        return false;
    }

    public final synchronized void play(int no, int loop)
    {
        if (enabled && players[no] != null)
        {
            stopCurrent();
            loopCount = loop;
            pendingPlayer = players[no];
            pendingPlay = true;
        }
    }

    public final void stopCurrent()
    {
        if (currentPlayer != null)
        {
            if (currentPlayer.getState() == Player.STARTED)
            {
                try
                {
                    currentPlayer.stop();
                }
                catch (MediaException mediaexception) { }
            }
            currentPlayer = null;
        }
    }

    public boolean isPlaying()
    {
        if (currentPlayer != null)
        {
            // A loop count of -1 means endless looping, so it counts as playing whatever the
            // player's state.
            if (loopCount == -1)
            {
                return true;
            }
            if (currentPlayer.getState() == Player.STARTED)
            {
                return true;
            }
        }
        return false;
    }

    public void run()
    {
        while (!Main.stopRequested) 
        {
            synchronized (this)
            {
                if (pendingPlay && startPlayer(pendingPlayer))
                {
                    pendingPlay = false;
                    pendingPlayer = null;
                }
            }
            Thread.yield();
            try
            {
                Thread.sleep(10L);
            }
            catch (InterruptedException interruptedexception) { }
        }
    }

    private Player currentPlayer;
    public Player players[];
    public static final int SOUND_BULLET = 5;
    public static final int SOUND_BULLET_2 = 6;
    public static final int SOUND_SPARE = 2;
    public static final int SOUND_LEVEL_END = 4;
    public static final int SOUND_MENU = 0;
    public static final int SOUND_SPAWN = 1;
    public static final int SOUND_PLAYER_DIE = 3;
    public static boolean enabled;
    private boolean pendingPlay;
    private Player pendingPlayer;
    private int loopCount;
    public static int count;
    private Thread thread;
}
