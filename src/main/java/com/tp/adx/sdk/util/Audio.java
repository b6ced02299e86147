package com.tp.adx.sdk.util;

import android.content.Context;
import android.media.AudioManager;

public class Audio {
    /** True when the device is set to silent or vibrate. */
    public static boolean isAudioSilent(Context context) {
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return am != null && am.getRingerMode() != AudioManager.RINGER_MODE_NORMAL;
    }
}
