/**
 * Runs Main.instance.initGame() on its own thread once started.
 */
public class LoaderThread extends Thread
{

    public LoaderThread()
    {
    }

    public void run()
    {
        Main.instance.initGame();
    }
}
