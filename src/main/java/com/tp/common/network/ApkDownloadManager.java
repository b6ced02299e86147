/*
 * Saves an app package from a URL into the app's external downloads folder, using a new thread for
 * each call. onStart runs on the caller's thread before that thread starts; onSuccess or onFailed
 * follows on the main thread.
 */
package com.tp.common.network;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import com.tp.adx.sdk.common.InnerTaskManager;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Downloads an app's package into the app's download folder and reports the start, then the
 * success or the failure, on the main thread.
 */
public class ApkDownloadManager {

    public static void download(final Context context, final String url, final OnDownloadStatusListener listener) {
        // Called synchronously on the caller's thread, before any network work.
        listener.onStart();
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean ok;
                try {
                    byte[] data = AdxResourceManager.download(url);
                    // The file name is the URL's last path segment, excluding any query, so
                    // ".../get/game.apk?x=1" gives "game.apk". A URL with no path gives null,
                    // which falls back to "app.apk". A repeated name overwrites the earlier file.
                    String name = Uri.parse(url).getLastPathSegment();
                    File dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
                    dir.mkdirs();
                    try (FileOutputStream out = new FileOutputStream(new File(dir, name == null ? "app.apk" : name))) {
                        out.write(data);
                    }
                    ok = true;
                } catch (Exception e) {
                    // Every failure collapses to onFailed, which carries no detail.
                    ok = false;
                }
                final boolean success = ok;
                InnerTaskManager.getInstance().runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (success)
                            listener.onSuccess();
                        else
                            listener.onFailed();
                    }
                });
            }
        }, "ApkDownload").start();
    }

    public interface OnDownloadStatusListener {
        void onStart();

        void onSuccess();

        void onFailed();
    }
}
