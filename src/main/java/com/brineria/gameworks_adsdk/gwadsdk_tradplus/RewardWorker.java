package com.brineria.gameworks_adsdk.gwadsdk_tradplus;

import android.os.AsyncTask;

/**
 * Waits off the main thread until the rewarded ad closes, then reports on the main thread whether
 * the reward came first. A cancelled worker reports nothing.
 */
public class RewardWorker extends AsyncTask<Integer, Void, Boolean> {
    private final IRewardWorker listener;
    private final Object lock = new Object();
    private boolean rewarded = false;
    private boolean closed = false;

    public RewardWorker(IRewardWorker listener) {
        this.listener = listener;
    }

    /** A reward that arrives after the close does not count. */
    public void notifyAdReward() {
        synchronized (lock) {
            if (!closed)
                rewarded = true;
        }
    }

    public void notifyAdClose() {
        synchronized (lock) {
            closed = true;
            lock.notifyAll();
        }
    }

    @Override
    protected Boolean doInBackground(Integer... params) {
        synchronized (lock) {
            try {
                while (!closed && !isCancelled())
                    lock.wait();
            } catch (InterruptedException ex) {
                return false;
            }
            return rewarded;
        }
    }

    @Override
    protected void onPostExecute(Boolean rewardGot) {
        if (listener == null)
            return;
        if (rewardGot)
            listener.onSuccess();
        else
            listener.onFail();
    }
}
