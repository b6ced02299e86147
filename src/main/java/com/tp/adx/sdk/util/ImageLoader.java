/*
 * Holds only the listener interface that image loads report through.
 */
package com.tp.adx.sdk.util;

import android.graphics.Bitmap;

public class ImageLoader {
    public interface ImageLoaderListener {
        void onSuccess(String url, Bitmap bitmap);

        void onFail(String url, String msg);
    }
}
