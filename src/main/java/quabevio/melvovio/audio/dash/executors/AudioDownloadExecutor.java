/*
 * Holds one process-wide cached thread pool for download work, handed out statically by get().
 * Instance() lazily builds a singleton under the class lock, but that object carries no state of
 * its own.
 */
package quabevio.melvovio.audio.dash.executors;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class AudioDownloadExecutor
{
    static Executor threadPoolExecutor = Executors.newCachedThreadPool();
    private static AudioDownloadExecutor singletonObject;

    public static synchronized AudioDownloadExecutor Instance()
    {
        if (AudioDownloadExecutor.singletonObject == null)
        {
            AudioDownloadExecutor.singletonObject = new AudioDownloadExecutor();
        }
        return AudioDownloadExecutor.singletonObject;
    }

    public static Executor get()
    {
        return AudioDownloadExecutor.threadPoolExecutor;
    }

    private AudioDownloadExecutor()
    {

    }
}
