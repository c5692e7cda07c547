package com.sdk.rewardlib;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Entry points of the SDK. The float config must be set before init, which builds the button.
 */
public class RewardLib {

    public static boolean Moveable = false;
    public static int X = 0;
    public static int Y = 0;

    /**
     * Read when init builds the button. FloatingButtonTest shows out-of-range values clamped: x
     * 100000 ends at the right edge, y -50 at 0.
     */
    public static void setFloatConfig(boolean moveable, int x, int y) {
        Moveable = moveable;
        X = x;
        Y = y;
    }

    public static void init(Activity activity) {
        RewardManager.init(activity);
    }

    // Game events may arrive off the UI thread; the reward popup is built on it.
    public static void onEvent(final Activity activity, final RewardCallBack callBack) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                RewardManager.tryReward(activity, callBack);
            }
        }, 0);
    }

    /**
     * Always posts, even from the main thread, so a zero delay runs after the current message,
     * never inline.
     */
    public static void runOnUiThread(Runnable runnable, long delayMillis) {
        new Handler(Looper.getMainLooper()).postDelayed(runnable, delayMillis);
    }
}
