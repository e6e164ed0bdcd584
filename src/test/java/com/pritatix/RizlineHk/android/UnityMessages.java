package com.pritatix.RizlineHk.android;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads what MainActivity sent to Unity (the UnityPlayer stand-in logs each message) and waits for
 * answers that come from background threads.
 */
public final class UnityMessages {
    private static final String PREFIX = "PritatixSDK.Callback ";

    private UnityMessages() {
    }

    /**
     * Every message so far, as MainActivity built it: method + "$" + unityName + ":" + data.
     */
    public static List<String> all() {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(UnityPlayer.TAG)) {
            messages.add(item.msg.substring(PREFIX.length()));
        }
        return messages;
    }

    /**
     * Runs the main looper until a message starting with prefix arrives after the first skip
     * messages, for up to 10 seconds; answers it, or null.
     */
    public static String await(String prefix, int skip) throws InterruptedException {
        return await(prefix, "", skip, true);
    }

    /**
     * Like await, for a message that also holds part; idleMainLooper false leaves work posted to
     * the main looper waiting.
     */
    public static String await(String prefix, String part, int skip, boolean idleMainLooper) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            if (idleMainLooper) {
                shadowOf(Looper.getMainLooper()).idle();
            }
            List<String> messages = all();
            for (int i = skip; i < messages.size(); i++) {
                if (messages.get(i).startsWith(prefix) && messages.get(i).contains(part)) {
                    return messages.get(i);
                }
            }
            Thread.sleep(20);
        }
        return null;
    }

    public static String await(String prefix) throws InterruptedException {
        return await(prefix, 0);
    }
}
