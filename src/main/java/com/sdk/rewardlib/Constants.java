package com.sdk.rewardlib;

public class Constants {

    public static final String APP_KEY = "rewardlib_app_key";

    // The reward server; the stand-in in stubs/ listens here, on this machine.
    public static final String BASE_URL = "http://localhost:8765";
    /**
     * All endpoints derive from BASE_URL, so changing it moves all three.
     */
    public static final String CONFIG_URL = BASE_URL + "/config";
    public static final String USER_URL = BASE_URL + "/user";
    public static final String EVENT_URL = BASE_URL + "/event";
}
