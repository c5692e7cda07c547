/*
 * Bridges the Unity activity to RewardLib: init sets the floating button's position and starts the
 * library, and eventReward reports a game event whose bonus callback only logs. The initialized
 * flag stops repeated init calls from configuring or starting the library again.
 */
package cn.cymezo.game.android;

import android.graphics.Point;
import android.util.Log;
import android.view.Display;

import com.sdk.rewardlib.RewardCallBack;
import com.sdk.rewardlib.RewardLib;
import com.unity3d.player.UnityPlayer;

public class RewardLibPlugin {

    public static boolean initialized = false;

    public static void init()
    {
        if(!initialized)
        {
            Display display = UnityPlayer.currentActivity.getWindowManager().getDefaultDisplay();
            Point screenSize = new Point();
            display.getSize(screenSize);
            int screenWidth = screenSize.x;

            // Fifty density-independent pixels in physical pixels. At density 3.0 this is 150, so
            // on a 1080-pixel-wide screen the values passed are 930 and 150.
            float pixels = UnityPlayer.currentActivity.getResources().getDisplayMetrics().density * 50.0F;

            RewardLib.setFloatConfig(false,(int) (screenWidth - pixels),(int) pixels);
            RewardLib.init(UnityPlayer.currentActivity);
            initialized = true;
        }

    }

    public static void eventReward()
    {
        RewardLib.onEvent(UnityPlayer.currentActivity, new RewardCallBack() {

            @Override
            public void onGetBonus(String pkgName) {
                Log.d("RewardLib", "RewardLib onGetBonus!");
            }
        });
    }
}
