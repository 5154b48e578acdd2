/*
 * Stand-in for the QuickSDK channel SDK, a sign-in and billing service that is not served here.
 * The channel config is read from system properties (quicksdk.<key>, quicksdk.channelType); of the
 * functions it carries out switching account only, and logs the other calls with what they got.
 */
package com.quicksdk;

import android.app.Activity;
import android.util.Log;

import java.util.Arrays;

public class Extend {
    /** The function type of switching account, the one function this stand-in carries out. */
    public static final int FUNC_SWITCH_ACCOUNT = 1;
    private static final Extend instance = new Extend();

    public static Extend getInstance() {
        return instance;
    }

    public int getChannelType() {
        return Integer.getInteger("quicksdk.channelType", 0);
    }

    public String getExtrasConfig(String key) {
        return System.getProperty("quicksdk." + key);
    }

    public boolean isFunctionSupported(int functionType) {
        return functionType == FUNC_SWITCH_ACCOUNT;
    }

    public String callFunction(Activity activity, int functionType) {
        Log.d("QuickSDK", "callFunction " + activity + " " + functionType);
        if (functionType == FUNC_SWITCH_ACCOUNT)
            QuickSDK.getInstance().switchAccountNotifier.onSuccess(User.getInstance().signIn(true));
        return null;
    }

    public void uploadNode(Activity activity, String eventCode, String eventParams) {
        Log.d("QuickSDK", "uploadNode " + activity + " " + eventCode + " " + eventParams);
    }

    public void callPlugin(Activity activity, int command, String param1, String param2, String param3, String param4) {
        Log.d("QuickSDK", "callPlugin " + activity + " " + command + " " + Arrays.asList(param1, param2, param3, param4));
    }

    public void callFunctionWithParams(Activity activity, int functionType, Object... params) {
        Log.d("QuickSDK", "callFunctionWithParams " + activity + " " + functionType + " " + Arrays.asList(params));
    }
}
