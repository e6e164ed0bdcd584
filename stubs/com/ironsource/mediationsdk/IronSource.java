/*
 * Stand-in for the IronSource mediation SDK's IronSource class, which is not part of this build.
 * It fakes the rewarded-video flow that OfficialSeaAd drives, with no network and no real ads.
 */
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.InitializationListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

/**
 * Static facade, like the real SDK. State is static and reset by every init, so a later init
 * (e.g. in the next test) starts with no video available.
 */
public class IronSource {

    private static final String TAG = "IronSource";

    /**
     * Error code given when a show is asked for while no video is available.
     */
    private static final int ERROR_NO_VIDEO = 509;

    private static volatile RewardedVideoListener sRewardedVideoListener;

    private static volatile boolean sRewardedVideoAvailable;

    /**
     * Counts init calls, so a completion posted by an older init is dropped once a newer init ran.
     */
    private static int sInitGeneration;

    private IronSource() {}

    public static void setRewardedVideoListener(RewardedVideoListener listener) {
        sRewardedVideoListener = listener;
    }

    /**
     * A blank, null or "null" app key is only logged. Otherwise the completion callback and then
     * onRewardedVideoAvailabilityChanged(true) are posted to the main looper, so both arrive after
     * init returns (under Robolectric, when the main looper idles).
     */
    public static synchronized void init(Activity activity, String appKey, final InitializationListener listener) {
        sRewardedVideoAvailable = false;
        final int generation = ++sInitGeneration;

        if (appKey == null || appKey.trim().isEmpty() || "null".equals(appKey.trim())) {
            Log.w(TAG, "init skipped: blank appKey");
            return;
        }
        Log.i(TAG, "init appKey=" + appKey);

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                synchronized (IronSource.class) {
                    if (generation != sInitGeneration) {
                        return;
                    }
                }
                if (listener != null) {
                    listener.onInitializationComplete();
                }
                sRewardedVideoAvailable = true;
                RewardedVideoListener videoListener = sRewardedVideoListener;
                if (videoListener != null) {
                    videoListener.onRewardedVideoAvailabilityChanged(true);
                }
            }
        });
    }

    public static boolean isRewardedVideoAvailable() {
        return sRewardedVideoAvailable;
    }

    /**
     * Plays the whole fake video on the calling thread: opened, started, ended, rewarded, closed.
     * With no video available only onRewardedVideoAdShowFailed is called.
     */
    public static void showRewardedVideo(String placementName) {
        RewardedVideoListener listener = sRewardedVideoListener;
        Log.i(TAG, "showRewardedVideo " + placementName);
        if (listener == null) {
            return;
        }
        if (!sRewardedVideoAvailable) {
            listener.onRewardedVideoAdShowFailed(new IronSourceError(ERROR_NO_VIDEO, "no rewarded video available"));
            return;
        }
        listener.onRewardedVideoAdOpened();
        listener.onRewardedVideoAdStarted();
        listener.onRewardedVideoAdEnded();
        listener.onRewardedVideoAdRewarded(new Placement(placementName, "reward", 1));
        listener.onRewardedVideoAdClosed();
    }

    public static void onResume(Activity activity) {
        Log.i(TAG, "onResume " + activityName(activity));
    }

    public static void onPause(Activity activity) {
        Log.i(TAG, "onPause " + activityName(activity));
    }

    private static String activityName(Activity activity) {
        return activity == null ? "null" : activity.getClass().getSimpleName();
    }
}
