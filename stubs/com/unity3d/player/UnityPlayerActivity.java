/*
 * Stand-in for Unity's player activity, which is not part of this build: a plain Activity, so
 * that MainActivity can run without the Unity engine.
 */
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayerActivity extends Activity {
}
