/*
 * Checks the floating button that start adds to the activity's window. A tap opens RewardDialog
 * showing the stored coins, and the close button dismisses it. In movable mode the button starts
 * clamped inside the screen, moves on a drag without opening the dialog, and still opens it on a
 * tap. setVisible toggles INVISIBLE and VISIBLE, and removeFromWindow removes the window so the
 * next getInstance builds a new object.
 */
package com.sdk.rewardlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import cn.cymezo.game.android.RewardLibPlugin;

/** The floating button opens RewardDialog, moves in movable mode, hides and goes. */
public class FloatingButtonTest extends RewardTestBase {

    private static void touch(View view, int action, float x, float y) {
        // The down time and event time are both 0, and x and y are the touch point relative to the
        // view.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    @Test
    public void tapOpensTheDialogWithThePlayersCoins() throws Exception {
        // The coins are saved before init because the dialog reads them only when it is built.
        PrefsUtil.put(activity, "currentTotalCoins", 42);
        RewardLibPlugin.init();
        awaitStart();

        buttons().get(0).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof RewardDialog && dialog.isShowing());
        assertEquals("42", ((TextView) dialog.findViewById(R.id.tvGold)).getText().toString());

        dialog.findViewById(R.id.btn_close).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void movableButtonStartsClampedDragsAndOpensTheDialogOnATap() throws Exception {
        // An x far past the screen edge and a negative y test clamping: the test expects x to
        // become screen width minus button width, and y to become 0.
        RewardLib.setFloatConfig(true, 100000, -50);
        RewardLib.init(activity);
        awaitStart();
        View button = buttons().get(0);
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) button.getLayoutParams();
        int screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
        assertEquals(screenWidth - params.width, params.x);
        assertEquals(0, params.y);

        // The finger moves 90 px left and 60 px down. The test expects the button to move 30 left
        // and 20 down, a third of each delta.
        touch(button, MotionEvent.ACTION_DOWN, 90, 0);
        touch(button, MotionEvent.ACTION_MOVE, 0, 60);
        touch(button, MotionEvent.ACTION_UP, 0, 60);
        assertEquals(screenWidth - params.width - 30, params.x);
        assertEquals(20, params.y);
        // A drag must not count as a tap.
        assertNull(ShadowDialog.getLatestDialog());

        // Down and up at the same point, with no move in between, is a tap.
        touch(button, MotionEvent.ACTION_DOWN, 5, 5);
        touch(button, MotionEvent.ACTION_UP, 5, 5);
        assertTrue(ShadowDialog.getLatestDialog() instanceof RewardDialog);
    }

    @Test
    public void buttonHidesShowsAndLeavesTheWindow() throws Exception {
        RewardLibPlugin.init();
        awaitStart();
        FloatingButton floatingButton = FloatingButton.getInstance(activity);
        View button = buttons().get(0);

        floatingButton.setVisible(false);
        // Hiding uses INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, button.getVisibility());
        floatingButton.setVisible(true);
        assertEquals(View.VISIBLE, button.getVisibility());

        floatingButton.removeFromWindow();
        assertTrue(buttons().isEmpty());
        // After removal the instance is dropped, so getInstance returns a new FloatingButton.
        assertNotSame(floatingButton, FloatingButton.getInstance(activity));
    }
}
