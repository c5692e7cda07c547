/*
 * Plays the game's part on Robolectric. It sets UnityPlayer.currentActivity, calls
 * RewardLibPlugin.init and then fires three game events, clicking Get Bonus whenever a RewardPopup
 * is showing. It prints what happens. It starts no reward server itself, so one must already be
 * listening at Constants.BASE_URL.
 */
package cn.cymezo.game.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.FrameLayout;

import com.sdk.rewardlib.R;
import com.sdk.rewardlib.RewardPopup;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * Example, not in the default test run: plays Unity's part on Robolectric against the stand-in
 * reward server started alone (see README), and the player's when a reward popup opens.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityGameExample {

    @Test
    public void play() throws Exception {
        // SDK log lines go to standard output alongside the example's own messages.
        ShadowLog.stream = System.out;
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        RewardLibPlugin.init();
        // The sleep lets the start's background network work finish. idle() then runs the tasks
        // posted to the main looper, which does not run them on its own under Robolectric.
        runGame(2000);
        for (View view : WindowManagerGlobal.getInstance().getWindowViews()) {
            // The floating button is recognised as a window whose root class is exactly
            // FrameLayout, the same test RewardTestBase.buttons uses.
            if (view.getClass() == FrameLayout.class) {
                System.out.println("example: floating button added to the game's window");
            }
        }

        for (int event = 1; event <= 3; event++) {
            RewardLibPlugin.eventReward();
            runGame(500);
            Dialog dialog = ShadowDialog.getLatestDialog();
            // Whether a popup opens depends on the server config, so some events may open none.
            if (dialog instanceof RewardPopup && dialog.isShowing()) {
                System.out.println("example: reward popup opened on game event " + event + ", the player takes the bonus");
                dialog.findViewById(R.id.getBonus).performClick();
                runGame(1000);
            }
        }
    }

    private static void runGame(long millis) throws InterruptedException {
        Thread.sleep(millis);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
