/*
 * Receives the app's package name after the player takes a reward bonus.
 */
package com.sdk.rewardlib;

public interface RewardCallBack {

    void onGetBonus(String pkgName);
}
