/*
 * Decides, from server configuration, whether the reward feature runs and whether a given event
 * shows a reward popup. init resets the daily event count on a new day, then on a background
 * thread fetches the configuration and checks for a new user. parseConfig stores the daily limit,
 * the open flag and the reward and probability tables in static fields, and shows the floating
 * button. tryReward reads those fields, so it returns at once until a configuration with code 1
 * and is_open true has been parsed.
 */
package com.sdk.rewardlib;

import android.content.Context;
import android.util.Log;

import java.util.Calendar;
import java.util.Date;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class RewardManager {

    public static boolean rewardEnabled = false;
    public static JSONObject rewardConfig;
    public static JSONObject probabilityConfig;

    private static boolean isOpen;
    private static int dailyLimit;

    public static void init(final Context context){
        // The count is reset unless lastShowTime falls on today's calendar day. With no stored
        // time, 0 maps to the epoch, so the count resets.
        if (!isShownToday(context))
            PrefsUtil.put(context, "currentDayEventCount", 0);

        new Thread(new Runnable() {
            @Override
            public void run() {
                fetchConfig(context);
                checkNewUser(context);
            }
        }).start();
    }

    private static void checkNewUser(Context context){
        // On first entry, new-user status is decided once, from whether any coins are stored, and
        // saved. Later launches reuse the saved flag, so a new user is reported on every init.
        boolean isFirstEnter = PrefsUtil.get(context,"isFirstEnter",true);
        if (isFirstEnter)
        {
            int coinNum = PrefsUtil.get(context,"currentTotalCoins",0);
            if (coinNum == 0)
            {
                PrefsUtil.put(context,"isNewUser",true);
                reportNewUser(context);
            }
            else
            {
                PrefsUtil.put(context,"isNewUser",false);
                Log.d("teddy33","not new user");
            }
            PrefsUtil.put(context,"isFirstEnter",false);
        }
        else
        {
            boolean isNewUser = PrefsUtil.get(context,"isNewUser",false);
            if (isNewUser)
            {
                reportNewUser(context);
            }
            else
            {
                Log.d("teddy33","not new user");
            }
        }
    }

    private static void reportNewUser(Context context){
        String coinJson = RequestBuilder.buildCoinJson(context);
        HttpUtil.post(Constants.USER_URL, coinJson, new HttpCallback() {
            @Override
            public void onSuccess(String result) {
                Log.d("teddy33","post user success");
            }

            @Override
            public void onFailure(String error) {
                Log.d("teddy33", "post user failed");
            }
        });
    }

    private static void fetchConfig(final Context context){
        String initUrl = Constants.CONFIG_URL + "/" + context.getPackageName();
        HttpUtil.get(initUrl, new HttpCallback() {
            @Override
            public void onSuccess(String result) {
                Log.d("teddy", result);
                parseConfig(context,result);
            }

            @Override
            public void onFailure(String error) {
                Log.d("teddy","init failed");
            }
        });
    }

    private static void parseConfig(Context context,String result){
        try {
            JSONObject jsonObject = new JSONObject(result);
            int code = jsonObject.getInt("code");
            // Only code 1 is handled. Any other code, or a missing key that raises JSONException,
            // leaves the earlier settings unchanged.
            if (code == 1)
            {
                dailyLimit = jsonObject.getInt("limit");
                isOpen = jsonObject.getBoolean("is_open");
                if (isOpen)
                {
                    rewardEnabled = true;

                    showFloatButton(context);

                    JSONObject rewardObj = jsonObject.getJSONObject("reward");
                    rewardConfig = rewardObj.getJSONObject("value");
                    JSONObject probabilityObj = jsonObject.getJSONObject("probability");
                    // The table maps attempt numbers, as strings "1" to "11", to a percentage that
                    // tryReward compares against its roll.
                    probabilityConfig = probabilityObj.getJSONObject("value");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private static void showFloatButton(final Context context) {
        RewardLib.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FloatingButton.getInstance(context).createView().addToWindow();
            }
        },0);
    }

    public static void tryReward(Context context,RewardCallBack callBack)
    {
        if(!isOpen)
        {
            return;
        }
        boolean limitReached = false;

        int currentDayCount = PrefsUtil.get(context,"currentDayEventCount",0);
        Log.d("teddy","currentDayCount == " + currentDayCount);
        // A limit of 0 or less means there is no daily cap. Reaching the cap does not skip the
        // roll; it is passed on to RewardPopup instead.
        if(dailyLimit > 0 && currentDayCount >= dailyLimit)
        {
            limitReached = true;
        }

        try {
            // Attempts are counted across calls, and from the 12th on the "11" entry is used. The
            // count is saved before the roll, so it rises whether or not the reward hits.
            int count = PrefsUtil.get(context, "currentProbabilityCount", 0) + 1;
            int probability;
            if (count > 11) {
                probability = probabilityConfig.getInt("11");
            } else {
                probability = probabilityConfig.getInt(String.valueOf(count));
            }
            PrefsUtil.put(context, "currentProbabilityCount", count);

            Random random = new Random();
            // hit is uniform from 1 to 100, so a probability of 30 hits on 30 of the 100 values. A
            // probability of 0 never hits, and 100 always does.
            int hit = random.nextInt(100) + 1;

            boolean hitReward = false;
            if (hit <= probability)
            {
                hitReward = true;
            }

            if (hitReward) {
                RewardPopup rewardPopup = new RewardPopup(context, limitReached, callBack);
                if (rewardPopup.canShow()) {
                    rewardPopup.show();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public static boolean isShownToday(Context context){
        try {
            long cur = System.currentTimeMillis();
            long last = PrefsUtil.get(context, "lastShowTime",0L);
            Calendar calCur = Calendar.getInstance();
            Calendar calLast = Calendar.getInstance();

            Date curDate = new Date(cur);
            Date lastDate = new Date(last);
            calCur.setTime(curDate);
            calLast.setTime(lastDate);
            boolean result = false;
            // Same day means the same year and day of year in the default time zone. Any exception
            // counts as not shown today.
            if (calCur.get(Calendar.YEAR) == calLast.get(Calendar.YEAR) && calCur.get(Calendar.DAY_OF_YEAR) == calLast.get(Calendar.DAY_OF_YEAR)) {//判断年月日是否相等
                result = true;
            }
            return result;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

}
