package org.belnelor.belnelor1.soap;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Runs work off the UI thread and hands back a Handler for posting results to the UI thread.
 */
public class ThreadManager {

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "ThreadManager");
            thread.setDaemon(true);
            return thread;
        }
    });

    /**
     * Runs the runnable on a background thread.
     */
    public static void execute(Runnable runnable) {
        EXECUTOR.execute(runnable);
    }

    /**
     * A Handler on the main looper: what is posted to it runs on the UI thread.
     */
    public static Handler getHandler() {
        return new Handler(Looper.getMainLooper());
    }
}
