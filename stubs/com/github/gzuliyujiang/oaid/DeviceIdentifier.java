/*
 * Stand-in for the OAID library: registration completes at once without an id, and getOAID has
 * none to give, since no OAID service exists on this host. See README, "Stand-ins".
 */
package com.github.gzuliyujiang.oaid;

import android.app.Application;
import android.content.Context;

public class DeviceIdentifier {
    public static void register(Application application, boolean agreed, IRegisterCallback callback) {
        if (callback != null)
            callback.onComplete("", new UnsupportedOperationException("no OAID service on this device"));
    }

    public static String getOAID(Context context) {
        return "";
    }
}
