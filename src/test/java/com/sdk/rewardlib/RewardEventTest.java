/*
 * Drives RewardPopup through game events against the test reward server. Each test edits that
 * server's config before RewardLibPlugin.init, because the server reads the config at request
 * time. One test checks that Get Bonus credits coins and counts the event. It also checks that a
 * second event opens no second popup, and that the event reaches the server with a valid sign, the
 * package name, a "+100" toast and one log line under "RewardLib". Other tests cover the daily
 * limit, the close button, probability 0 and a closed config. The last test pins the sign format.
 */
package com.sdk.rewardlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import cn.cymezo.game.android.RewardLibPlugin;

/** A game event may open RewardPopup, whose Get Bonus gives the coins and reports them signed. */
public class RewardEventTest extends RewardTestBase {

    /**
     * Keys "1" to "11" of the probability values all get the same number before init fetches the
     * config.
     */
    private void startWithProbability(int probability) throws Exception {
        JSONObject probabilities = config().getJSONObject("probability").getJSONObject("value");
        for (int i = 1; i <= 11; i++) {
            probabilities.put(String.valueOf(i), probability);
        }
        RewardLibPlugin.init();
        awaitStart();
    }

    /**
     * The await with a condition that is always true does not sleep. It only idles the main
     * looper, so the task that RewardLib.onEvent posted runs. The result is null when no
     * RewardPopup is showing.
     */
    private RewardPopup gameEvent() throws Exception {
        RewardLibPlugin.eventReward();
        await(() -> true);
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog instanceof RewardPopup && dialog.isShowing() ? (RewardPopup) dialog : null;
    }

    @Test
    public void getBonusGivesTheCoinsAndPostsTheSignedEvent() throws Exception {
        // A probability of 100 makes the popup open on the first event.
        startWithProbability(100);
        RewardPopup popup = gameEvent();
        assertEquals(View.GONE, popup.findViewById(R.id.tvLimit).getVisibility());
        // The test expects the config's coin amount to be 100.
        assertEquals("100", ((TextView) popup.findViewById(R.id.tvGold)).getText().toString());
        // A second event while the popup shows opens no other.
        RewardLibPlugin.eventReward();
        await(() -> true);
        // The latest dialog is still the first popup, so the second event built or showed no other
        // one.
        assertEquals(popup, ShadowDialog.getLatestDialog());

        popup.findViewById(R.id.getBonus).performClick();
        // This waits up to 400 × 25 ms = 10 s for the server to record an event whose sign checked
        // out.
        await(() -> !server.events.isEmpty());

        assertFalse(popup.isShowing());
        assertEquals(100, PrefsUtil.get(activity, "currentTotalCoins", 0));
        assertEquals(1, PrefsUtil.get(activity, "currentDayEventCount", 0));
        // isShownToday follows from the lastShowTime that getBonus just stored.
        assertTrue(RewardManager.isShownToday(activity));
        assertEquals(1, server.events.size());
        assertEquals(activity.getPackageName(), server.events.get(0).getString("package"));
        View toast = ShadowToast.getLatestToast().getView();
        assertEquals("+100", ((TextView) toast.findViewById(R.id.tv_message)).getText().toString());
        assertEquals(1, ShadowLog.getLogsForTag("RewardLib").size());
    }

    @Test
    public void atTheDailyLimitThePopupSaysSoAndGivesNothing() throws Exception {
        // Five events today, with lastShowTime set to now, stop the daily count from being reset
        // at start. The test expects 5 to be the limit.
        PrefsUtil.put(activity, "currentDayEventCount", 5);
        PrefsUtil.put(activity, "lastShowTime", System.currentTimeMillis());
        startWithProbability(100);
        RewardPopup popup = gameEvent();
        assertEquals(View.VISIBLE, popup.findViewById(R.id.tvLimit).getVisibility());

        popup.findViewById(R.id.getBonus).performClick();
        assertFalse(popup.isShowing());
        // The click still dismisses, but the coins, the count and the toast are unchanged.
        assertEquals(0, PrefsUtil.get(activity, "currentTotalCoins", 0));
        assertEquals(5, PrefsUtil.get(activity, "currentDayEventCount", 0));
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void noThanksClosesWithNothingGiven() throws Exception {
        startWithProbability(100);
        RewardPopup popup = gameEvent();
        // btn_close only dismisses the popup.
        popup.findViewById(R.id.btn_close).performClick();

        assertFalse(popup.isShowing());
        assertEquals(0, PrefsUtil.get(activity, "currentTotalCoins", 0));
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void noPopupAtProbabilityZeroOrBeforeTheConfigIsOpen() throws Exception {
        startWithProbability(0);
        assertNull(gameEvent());

        // The config is closed, and isFirstEnter and initialized are reset, so init runs the full
        // start again and awaitStart has something to wait for.
        config().put("is_open", false);
        PrefsUtil.put(activity, "isFirstEnter", true);
        RewardLibPlugin.initialized = false;
        startWithProbability(100);
        assertNull(gameEvent());
    }

    @Test
    public void signIsTheMd5OfTheSortedPairsAndTheAppKey() {
        // The insertion order b then a checks that the sign sorts the keys rather than following
        // the map's order.
        Map<String, Object> params = new LinkedHashMap<String, Object>();
        params.put("b", 2);
        params.put("a", 1);
        // md5("a=1&b=2&app_key=rewardlib_app_key")
        assertEquals("6185c17f3e417203a02440781bb77151", RequestBuilder.signParams(params));
    }
}
