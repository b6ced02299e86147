/*
 * Decodes ad images on InnerTaskManager's worker thread and delivers the result on the main
 * thread. The bytes come from AdxResourceManager.getBytes, which reads the media cache first and
 * otherwise downloads. The ImageView overload wraps the listener form, putting the bitmap into the
 * view and only logging a failure.
 */
package com.tp.adx.sdk.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.tp.adx.sdk.util.ImageLoader;
import com.tp.adx.sdk.util.InnerLog;
import com.tp.common.network.AdxResourceManager;

/**
 * Loads ad images off the main thread, from the media cache when the image is there, and hands
 * them over on the main thread.
 */
public class InnerImageLoader {
    /**
     * Created eagerly and holds no state, so every caller shares one instance.
     */
    private static final InnerImageLoader instance = new InnerImageLoader();

    public static InnerImageLoader getInstance() {
        return instance;
    }

    /**
     * On failure the view keeps whatever image it already showed.
     */
    public void loadImage(final ImageView imageView, String url) {
        loadImage(url, new ImageLoader.ImageLoaderListener() {
            @Override
            public void onSuccess(String url, Bitmap bitmap) {
                imageView.setImageBitmap(bitmap);
            }

            @Override
            public void onFail(String url, String msg) {
                InnerLog.v("InnerSDK", "image " + url + " failed: " + msg);
            }
        });
    }

    /**
     * Both outcomes pass through one main-thread runnable, so each call reaches exactly one of
     * onSuccess or onFail.
     */
    public void loadImage(final String url, final ImageLoader.ImageLoaderListener listener) {
        InnerTaskManager.getInstance().getThreadHandler().post(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                String error = null;
                try {
                    byte[] data = AdxResourceManager.getInstance().getBytes(url);
                    // decodeByteArray returns null for bytes it cannot decode instead of throwing,
                    // which is why the result is checked.
                    bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                    if (bitmap == null)
                        error = "not an image";
                } catch (Exception e) {
                    // Any exception becomes the failure text; for example, a 404 gives
                    // "java.io.IOException: HTTP 404 for " followed by the URL.
                    error = e.toString();
                }
                // bitmap and error are reassigned above, so they are copied into final locals that
                // the anonymous runnable can capture.
                final Bitmap result = bitmap;
                final String failure = error;
                InnerTaskManager.getInstance().runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (failure == null)
                            listener.onSuccess(url, result);
                        else
                            listener.onFail(url, failure);
                    }
                });
            }
        });
    }
}
