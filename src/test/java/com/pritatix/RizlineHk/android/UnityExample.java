package com.pritatix.RizlineHk.android;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.pritatix.standin.SdkServerStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/**
 * Plays Unity's part: starts the server stand-in and MainActivity, sends each call named in the
 * system property "calls" and prints every UnitySendMessage. Calls are separated by ";", the parts
 * of a call by "|": method|unityName|param1|param2|param3. Not run by the plain test command.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityExample {

    @Test
    public void run() throws Exception {
        SdkServerStandIn server = new SdkServerStandIn(18765, "pritatix-demo-ad-secret", new File("stubs/files"));
        server.start();
        try {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            int printed = 0;
            for (String call : System.getProperty("calls", "").split(";")) {
                if (call.trim().isEmpty()) {
                    continue;
                }
                String[] parts = call.trim().split("\\|", -1);
                String unityName = parts.length > 1 ? parts[1] : "_";
                System.out.println("> " + parts[0] + " " + unityName + " " + Arrays.toString(Arrays.copyOfRange(parts, Math.min(2, parts.length), parts.length)));
                activity.call(parts[0], unityName, Arrays.copyOfRange(parts, Math.min(2, parts.length), parts.length));
                printed = printUntilQuiet(printed);
            }
        } finally {
            server.stop();
        }
    }

    /**
     * Prints new messages until none has come for two seconds (answers may come from background
     * threads), at most 15 seconds.
     */
    private static int printUntilQuiet(int printed) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        long quietSince = System.currentTimeMillis();
        while (System.currentTimeMillis() < end && System.currentTimeMillis() - quietSince < 2000) {
            shadowOf(Looper.getMainLooper()).idle();
            List<String> messages = UnityMessages.all();
            for (; printed < messages.size(); printed++) {
                System.out.println("UnitySendMessage(\"PritatixSDK\", \"Callback\", \"" + messages.get(printed) + "\")");
                quietSince = System.currentTimeMillis();
            }
            Thread.sleep(50);
        }
        return printed;
    }
}
