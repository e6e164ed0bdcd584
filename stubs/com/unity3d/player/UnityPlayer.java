/*
 * Stand-in for Unity's player, which is not part of this build: UnitySendMessage writes each
 * message to the log (tag "UnitySendMessage") where a run can read it.
 */
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {
    public static final String TAG = "UnitySendMessage";

    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i(TAG, gameObject + "." + method + " " + message);
    }
}
