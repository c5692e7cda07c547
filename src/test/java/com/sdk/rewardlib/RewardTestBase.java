package com.sdk.rewardlib;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.FrameLayout;

import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.cymezo.game.android.RewardLibPlugin;
import rewardserver.RewardServer;

/** The game's activity as Unity sets it, and the stand-in reward server on its address. */
@RunWith(RobolectricTestRunner.class)
public abstract class RewardTestBase {

    RewardServer server;
    Activity activity;

    @Before
    public void startGame() throws Exception {
        // A fresh server per test rereads the file, so tests may edit config() freely. It binds
        // BASE_URL's port, which stopGame must free.
        server = new RewardServer("stubs/config.json");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = activity;
        // Static and kept across tests; without the reset init would return at once.
        RewardLibPlugin.initialized = false;
    }

    @After
    public void stopGame() {
        // Drops the button window and singleton so the next test's init adds a fresh one.
        FloatingButton.getInstance(activity).removeFromWindow();
        server.stop();
    }

    JSONObject config() {
        // Null when the data file has no entry for this package.
        return server.configs.optJSONObject(activity.getPackageName());
    }

    /** Waits for the start's background thread (it clears isFirstEnter last), then runs the UI thread. */
    void awaitStart() throws InterruptedException {
        // The default true treats a missing key as a start that has not finished.
        await(() -> !PrefsUtil.get(activity, "isFirstEnter", true));
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        // At most 400 × 25 ms = 10 s. A timeout does not fail here, so the asserts after it fail
        // instead.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
        }
        // Idles even after a timeout, so UI work posted so far always runs.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The floating button's windows: the only windows whose root is a plain FrameLayout. */
    static List<View> buttons() {
        List<View> buttons = new ArrayList<View>();
        for (View view : WindowManagerGlobal.getInstance().getWindowViews()) {
            if (view.getClass() == FrameLayout.class) {
                buttons.add(view);
            }
        }
        return buttons;
    }
}
