/*
 * Builds the reward offer dialog. The coin amount comes from RewardManager.rewardConfig, and the
 * limit text shows when the popup is built with limitReached. Get Bonus credits the coins and
 * updates the daily count and last-show time. It then posts a "reward" event on a background
 * thread, shows a toast and calls the callback, and only then dismisses the popup. Close only
 * dismisses. The static current, set by show and read by canShow, lets a caller avoid opening a
 * second popup while one is showing.
 */
package com.sdk.rewardlib;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Offers the coins of the config's reward value after a game event; at the daily limit it says so
 * and gives nothing.
 */
public class RewardPopup extends Dialog {

    /**
     * This is the most recently shown popup. Nothing clears it on dismiss, so canShow also checks
     * isShowing.
     */
    private static RewardPopup current;

    private final Context context;
    private final boolean limitReached;
    private final RewardCallBack callBack;
    private final int coins;

    public RewardPopup(Context context, boolean limitReached, RewardCallBack callBack) {
        super(context, R.style.AlertDialogStyle);
        this.context = context;
        this.limitReached = limitReached;
        this.callBack = callBack;
        // RewardManager.rewardConfig must be non-null here. optInt gives 0 when "coins" is missing
        // or not a number, so the popup would then offer 0.
        this.coins = RewardManager.rewardConfig.optInt("coins");

        setContentView(R.layout.reward_second_layout);
        ((TextView) findViewById(R.id.tvGold)).setText(String.valueOf(coins));
        findViewById(R.id.tvLimit).setVisibility(limitReached ? View.VISIBLE : View.GONE);

        findViewById(R.id.getBonus).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click always dismisses, but getBonus returns early at the limit, so nothing
                // is given.
                getBonus();
                dismiss();
            }
        });
        findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * False while the activity finishes or another reward popup is showing.
     */
    public boolean canShow() {
        // A context that is not an Activity counts as not finishing.
        boolean finishing = context instanceof Activity && ((Activity) context).isFinishing();
        // Before any popup has been shown, current is null and this returns true unless the
        // activity is finishing.
        return !finishing && (current == null || !current.isShowing());
    }

    @Override
    public void show() {
        current = this;
        super.show();
    }

    private void getBonus() {
        if (limitReached) {
            return;
        }
        // This is a read-then-write on the caller's thread: a stored 42 plus 100 coins becomes
        // 142. A missing value counts as 0.
        PrefsUtil.put(context, "currentTotalCoins", PrefsUtil.get(context, "currentTotalCoins", 0) + coins);
        PrefsUtil.put(context, "currentDayEventCount", PrefsUtil.get(context, "currentDayEventCount", 0) + 1);
        // The time is stored in epoch milliseconds. The tests use it to decide whether a reward
        // was shown today.
        PrefsUtil.put(context, "lastShowTime", System.currentTimeMillis());

        // The JSON is built before the thread starts, so the thread only does the blocking post.
        // Its callbacks run on that thread and only log.
        final String eventJson = RequestBuilder.buildEventJson(context, "reward", 1);
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpUtil.post(Constants.EVENT_URL, eventJson, new HttpCallback() {
                    @Override
                    public void onSuccess(String result) {
                        Log.d("teddy", "post event: " + result);
                    }

                    @Override
                    public void onFailure(String error) {
                        Log.d("teddy", "post event failed");
                    }
                });
            }
        }).start();

        // The toast and the callback run at once and do not wait for the event post's result.
        NotifyToast.makeToast(context, R.drawable.gold, "+" + coins, Toast.LENGTH_SHORT).show();
        callBack.onGetBonus(context.getPackageName());
    }
}
