/*
 * Builds the JSON bodies sent to the reward server. The base and event bodies carry a sign field,
 * computed by signParams over a map that holds the same key-value pairs as the JSON. The two must
 * therefore stay identical whenever a field is added. The coin body is unsigned. The token, event
 * id, coin total and device id are read through PrefsUtil.
 */
package com.sdk.rewardlib;

import android.content.Context;
import android.text.TextUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestBuilder {

    public static String buildBaseJson(Context context){
        // Seconds since the epoch. The same value goes into both the JSON and the signed map, so
        // the two agree.
        long time = System.currentTimeMillis() / 1000;

        try {
            Map<String,Object> paramsMap = new HashMap<String,Object>();

            JSONObject baseJson = new JSONObject();
            baseJson.put("is_ad",false);
            baseJson.put("device_id",getDeviceId(context));
            baseJson.put("time",time);
            baseJson.put("package",context.getPackageName());

            // Every field put into baseJson must also appear here, or the sign covers a different
            // set of fields than the body carries.
            paramsMap.put("is_ad", false);
            paramsMap.put("device_id",getDeviceId(context));
            paramsMap.put("time",time);
            paramsMap.put("package",context.getPackageName());

            baseJson.put("sign",signParams(paramsMap));
            return baseJson.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reached only when a put throws JSONException, in which case callers get null.
        return null;
    }

    public static String buildEventJson(Context context, String eventName, int rewardType) {
        String token = PrefsUtil.get(context,"member_token","");
        String event_id = PrefsUtil.get(context,"event_id","");
        long time = System.currentTimeMillis() / 1000;

        try {
            Map<String,Object> paramsMap = new HashMap<String,Object>();

            JSONObject baseJson = new JSONObject();
            baseJson.put("event_name",eventName);
            baseJson.put("reward_type",rewardType);
            baseJson.put("event_id",event_id);
            baseJson.put("token",token);
            baseJson.put("time",time);
            baseJson.put("package",context.getPackageName());

            paramsMap.put("event_name", eventName);
            paramsMap.put("reward_type", rewardType);
            paramsMap.put("event_id",event_id);
            paramsMap.put("token",token);
            paramsMap.put("time",time);
            paramsMap.put("package",context.getPackageName());

            baseJson.put("sign",signParams(paramsMap));
            return baseJson.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String buildCoinJson(Context context){
        try {
            JSONObject baseJson = new JSONObject();
            baseJson.put("device_id",getDeviceId(context));
            baseJson.put("package",context.getPackageName());
            baseJson.put("gold_coin",PrefsUtil.get(context,"currentTotalCoins",0));

            return baseJson.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the stored id, or creates a random UUID and stores it so that later calls reuse it.
     */
    private static String getDeviceId(Context context) {
        String device_id = PrefsUtil.get(context,"device_id","");
        if(!TextUtils.isEmpty(device_id))
        {
            return device_id;
        }
        else
        {
            UUID uuid = UUID.randomUUID();
            PrefsUtil.put(context,"device_id",uuid.toString());
            return uuid.toString();
        }
    }

    public static String signParams(Map<String, Object> params) {
        if (params == null) {
            return null;
        }

        List<String> paramKeys = new ArrayList<String>(params.keySet());
        // Sorting makes the string independent of HashMap order. For example, {time=5,
        // is_ad=false} gives is_ad=false&time=5.
        Collections.sort(paramKeys);

        StringBuffer signBuffer = new StringBuffer();

        for (int i = 0; i < paramKeys.size(); i++) {
            String key = paramKeys.get(i);
            signBuffer.append(key + "=" + params.get(key) + "&");
        }

        // Drops the final ampersand that the loop appends.
        String originSign = signBuffer.substring(0, signBuffer.length() - 1);
        return md5(originSign);
    }

    private static String md5(String originSign) {
        if (TextUtils.isEmpty(originSign)) {
            return "";
        }

        String sign = "";

        try {
            // The app key is appended after the sorted pairs rather than sorted with them, so it
            // always comes last.
            originSign += "&app_key=" + Constants.APP_KEY;
            //加密
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] result = md.digest(originSign.getBytes());
            //转16进制
            for (byte b : result) {
                // Masking to 0-255 turns negative bytes into unsigned values, and single digits
                // are padded, so byte 0x0A gives "0a". A 16-byte digest therefore yields 32 hex
                // characters.
                int number = b & 0xff;
                String str = Integer.toHexString(number);
                if (str.length() == 1) {
                    str = "0" + str;
                }
                sign += str;
            }

        } catch (NoSuchAlgorithmException e) {
            // getInstance throws before the loop runs, so in this case sign is still empty.
            e.printStackTrace();
        }

        return sign;
    }

}
