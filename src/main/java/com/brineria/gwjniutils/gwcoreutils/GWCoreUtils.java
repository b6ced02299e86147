/*
 * Static helpers that wrap Android facilities: asset reading, Base64 coding, CRC32 checksums and
 * facts about the app. getDeviceCRC combines the device identifiers into one string and checksums
 * its UTF-8 bytes.
 */
package com.brineria.gwjniutils.gwcoreutils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;

/**
 * Core utilities shared by the payment and ad modules: assets, Base64, CRC32 and app facts.
 */
public class GWCoreUtils {
    private static final String TAG = "GWCoreUtils";

    /**
     * Reads a text file from the app's assets as UTF-8, or returns null when it can't be read.
     */
    public static String readTextFileFromAssets(Context context, String filename) {
        // try-with-resources closes the asset stream on every path. Any error, a missing file
        // included, is logged and gives null.
        try (InputStream is = context.getAssets().open(filename)) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int count;
            // Copies in 1 KB chunks until read returns -1.
            while ((count = is.read(buffer)) != -1)
                baos.write(buffer, 0, count);
            return new String(baos.toByteArray(), StandardCharsets.UTF_8);
        } catch (Exception ex) {
            Log.e(TAG, "readTextFileFromAssets " + filename + ": " + ex);
            return null;
        }
    }

    public static String encodeBase64(String content) {
        // NO_WRAP gives one line with no line breaks.
        return Base64.encodeToString(content.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    public static String decodeBase64(String encodedContent) {
        // DEFAULT decoding also accepts input that contains line breaks.
        return new String(Base64.decode(encodedContent, Base64.DEFAULT), StandardCharsets.UTF_8);
    }

    /**
     * A CRC32 of this device's identifiers, as a decimal string; the same on every call.
     */
    public static String getDeviceCRC(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // "|" separates the parts. A null ANDROID_ID becomes the text "null".
        String identity = androidId + "|" + Build.MANUFACTURER + "|" + Build.MODEL + "|" + Build.FINGERPRINT;
        // CRC32's value is an unsigned 32-bit number held in a long, so the string is a
        // non-negative decimal from 0 to 4294967295.
        return Long.toString(getCRC32(identity));
    }

    /**
     * Returns the same value as getDeviceCRC.
     */
    public static String getFakeDeviceCRC(Context context) {
        return getDeviceCRC(context);
    }

    public static long getCRC32(String str) {
        return getCRC32(str.getBytes(StandardCharsets.UTF_8));
    }

    public static long getCRC32(byte[] data) {
        CRC32 crc = new CRC32();
        crc.update(data);
        return crc.getValue();
    }

    public static String getAppName(Context context) {
        ApplicationInfo info = context.getApplicationInfo();
        return info.loadLabel(context.getPackageManager()).toString();
    }

    public static boolean isDebugVersion(Context context) {
        // Checks the debuggable flag bit in the app's flags.
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
