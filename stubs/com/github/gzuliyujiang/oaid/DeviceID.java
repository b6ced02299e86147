/*
 * Stand-in for the OAID library: no OAID service exists on this host, so no OAID is supported.
 * See README, "Stand-ins".
 */
package com.github.gzuliyujiang.oaid;

import android.content.Context;

public class DeviceID {
    public static boolean supportedOAID(Context context) {
        return false;
    }
}
