package com.tp.adx.sdk.common;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

/**
 * The exchange's worker thread and the main thread.
 */
public class InnerTaskManager {
    private static InnerTaskManager instance;
    private final Handler threadHandler;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private InnerTaskManager() {
        HandlerThread thread = new HandlerThread("InnerTaskManager");
        thread.start();
        threadHandler = new Handler(thread.getLooper());
    }

    public static synchronized InnerTaskManager getInstance() {
        if (instance == null)
            instance = new InnerTaskManager();
        return instance;
    }

    public Handler getThreadHandler() {
        return threadHandler;
    }

    /** Runs at once on the main thread, or is posted there from another thread. */
    public void runOnMainThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper())
            runnable.run();
        else
            mainHandler.post(runnable);
    }
}
