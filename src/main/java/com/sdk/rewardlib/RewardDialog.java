/*
 * Shows the player's stored "currentTotalCoins" in a dialog with a close button. A missing value
 * shows "0". The total is read once, when the dialog is built, so coins earned while it is open
 * are not shown.
 */
package com.sdk.rewardlib;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

/**
 * Opened from the floating button: shows the coins the player has.
 */
public class RewardDialog extends Dialog {

    public RewardDialog(Context context, int themeResId) {
        super(context, themeResId);
        setContentView(R.layout.reward_layout_third);

        TextView goldView = findViewById(R.id.tvGold);
        goldView.setText(String.valueOf(PrefsUtil.get(context, "currentTotalCoins", 0)));

        findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
