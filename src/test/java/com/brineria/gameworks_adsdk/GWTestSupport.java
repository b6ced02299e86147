/*
 * Shared Robolectric test helpers. They reset the SDK's static state by reflection, prepare a
 * temporary config folder, fake the network type, and drive the main looper while polling for a
 * condition or searching a view tree.
 */
package com.brineria.gameworks_adsdk;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brineria.gameworks_adsdk.data.GWADAppConfig;
import com.brineria.gameworks_adsdk.data.GWADLocalData;
import com.brineria.gameworks_adsdk.gwadsdkcore.GWADBannerManager;
import com.brineria.gameworks_adsdk.gwadsdkcore.GWADManager;
import com.brineria.gameworks_adsdk.gwadsdkcore.GWADSDKFactory;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** Shared test helpers: a fresh game start, waiting on the main looper, finding views by text. */
public class GWTestSupport {

    /** Drops every singleton, as a restart of the game would. */
    public static void restart() throws Exception {
        // Each class listed must declare a static field named Instance; a missing one throws
        // NoSuchFieldException and restart fails.
        for (Class<?> c : new Class<?>[]{GWADManager.class, GWADLocalData.class, GWADAppConfig.class,
                GWADSDKFactory.class, GWADBannerManager.class}) {
            Field f = c.getDeclaredField("Instance");
            f.setAccessible(true);
            // The first argument is null because the field is static.
            f.set(null, null);
        }
        // The registry is cleared in place rather than replaced, so any code already holding the
        // map sees it empty.
        Field plugins = GWADSDKFactory.class.getDeclaredField("plugins");
        plugins.setAccessible(true);
        ((Map<?, ?>) plugins.get(null)).clear();
    }

    public static File configDir(String json) throws Exception {
        // Each call makes a new folder, which is not deleted afterwards.
        File dir = Files.createTempDirectory("adconfig").toFile();
        Files.write(new File(dir, "adconfig.json").toPath(), json.getBytes("UTF-8"));
        return dir;
    }

    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // The condition is checked before each pass, so one that already holds returns without
        // idling. Otherwise there are up to 1000 passes with a 10 ms sleep each, at least about 10
        // s, before the timeout.
        for (int tries = 0; !condition.getAsBoolean(); tries++) {
            if (tries == 1000) throw new AssertionError("timed out");
            // Idling runs the tasks posted to the main looper, such as those from runOnMainThread,
            // and the sleep gives background threads time to post more.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    public static void setWifi(Context context, boolean wifi) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The network is always reported as connected and available; only its type switches
        // between wifi and mobile.
        shadowOf(cm).setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED,
                wifi ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE, 0, true,
                NetworkInfo.State.CONNECTED));
    }

    public static View findByText(View root, String text) {
        // contentEquals compares text content whatever the CharSequence type. The search is
        // depth-first in child order and returns the first match, or null when there is none.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = findByText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
