/*
 * Checks what RewardLibPlugin.init does at start through the test server and the stored
 * preferences. An open config adds one button and posts a new user with 0 coins and the package
 * name. A closed or missing config adds no button. Stored coins stop the new-user report. The
 * daily event count resets only when lastShowTime is not today. A second init while
 * RewardLibPlugin.initialized is true does nothing.
 */
package com.sdk.rewardlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import cn.cymezo.game.android.RewardLibPlugin;

/** RewardLibPlugin.init() fetches the config, adds the button and reports a new user. */
public class StartTest extends RewardTestBase {

    @Test
    public void openConfigAddsTheButtonAndReportsTheNewUser() throws Exception {
        RewardLibPlugin.init();
        awaitStart();

        assertEquals(1, buttons().size());
        assertEquals(1, server.users.size());
        assertEquals(0, server.users.get(0).getInt("gold_coin"));
        assertEquals(activity.getPackageName(), server.users.get(0).getString("package"));

        // A later launch reports the user again while flagged new.
        RewardLibPlugin.initialized = false;
        // initialized is reset and the user still has 0 coins, so this start posts a second
        // new-user report.
        RewardLibPlugin.init();
        await(() -> server.users.size() == 2);
        assertEquals(2, server.users.size());
    }

    @Test
    public void closedOrUnknownConfigAddsNoButton() throws Exception {
        // With is_open false, start finishes but adds no button.
        config().put("is_open", false);
        RewardLibPlugin.init();
        awaitStart();
        assertTrue(buttons().isEmpty());

        // With no config for the package, the server answers {"code":0}.
        server.configs.remove(activity.getPackageName());
        // isFirstEnter is set back to true so awaitStart waits for this new start rather than
        // returning at once.
        PrefsUtil.put(activity, "isFirstEnter", true);
        RewardLibPlugin.initialized = false;
        RewardLibPlugin.init();
        awaitStart();
        assertTrue(buttons().isEmpty());
    }

    @Test
    public void playerWithCoinsIsNotReportedAsNew() throws Exception {
        // A player with coins is not new, so no user is posted and isNewUser is stored false.
        PrefsUtil.put(activity, "currentTotalCoins", 10);
        RewardLibPlugin.init();
        awaitStart();

        assertTrue(server.users.isEmpty());
        assertFalse(PrefsUtil.get(activity, "isNewUser", true));
    }

    @Test
    public void dailyCountResetsOnlyWhenLastShowIsNotTodayAndSecondInitDoesNothing() throws Exception {
        PrefsUtil.put(activity, "currentDayEventCount", 3);
        // lastShowTime is now, so the count of 3 survives start.
        PrefsUtil.put(activity, "lastShowTime", System.currentTimeMillis());
        RewardLibPlugin.init();
        awaitStart();
        assertEquals(3, PrefsUtil.get(activity, "currentDayEventCount", 0));

        // This is one day earlier, but initialized is still true, so the next init does nothing
        // and the count stays 3.
        PrefsUtil.put(activity, "lastShowTime", System.currentTimeMillis() - 24 * 3600 * 1000L);
        RewardLibPlugin.init();
        assertEquals(3, PrefsUtil.get(activity, "currentDayEventCount", 0));

        RewardLibPlugin.initialized = false;
        RewardLibPlugin.init();
        // A default of -1 tells a stored 0 apart from a missing key.
        assertEquals(0, PrefsUtil.get(activity, "currentDayEventCount", -1));
        // Both full starts posted a new user. The test waits for the second post before it ends.
        await(() -> server.users.size() == 2);
    }
}
