/*
 * Stand-in for the Unity engine's player, which is not rebuilt: the game's activity, and the
 * messages that Unity's GameObjects would receive, written to the log under the tag "Unity".
 * See README.
 */
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
    public static Activity currentActivity;

    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i("Unity", gameObject + "." + method + "(" + message + ")");
    }
}
