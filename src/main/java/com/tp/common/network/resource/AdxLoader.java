/*
 * Holds only the callback that AdxResourceManager.load reports through on the main thread.
 */
package com.tp.common.network.resource;

import com.tp.adx.open.AdError;

public class AdxLoader {
    public interface AdxLoaderListener {
        void onSuccess();

        void onFailed(AdError adError);
    }
}
