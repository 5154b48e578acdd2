/*
 * Stand-in for the QuickSDK channel SDK, a sign-in and billing service that is not served here.
 * init succeeds when both product parameters are given; exit is confirmed at once; the lifecycle
 * methods log which one was called.
 */
package com.quicksdk;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

public class Sdk {
    private static final Sdk instance = new Sdk();
    boolean initialized = false;

    public static Sdk getInstance() {
        return instance;
    }

    public void init(Activity activity, String productCode, String productKey) {
        Log.d("QuickSDK", "init " + productCode + " " + productKey);
        initialized = !TextUtils.isEmpty(productCode) && !TextUtils.isEmpty(productKey);
        if (initialized)
            QuickSDK.getInstance().initNotifier.onSuccess();
        else
            QuickSDK.getInstance().initNotifier.onFailed("productCode and productKey are required", "");
    }

    public void exit(Activity activity) {
        log("exit", activity);
        QuickSDK.getInstance().exitNotifier.onSuccess();
    }

    public void onCreate(Activity activity) {
        log("onCreate", activity);
    }

    public void onStart(Activity activity) {
        log("onStart", activity);
    }

    public void onRestart(Activity activity) {
        log("onRestart", activity);
    }

    public void onPause(Activity activity) {
        log("onPause", activity);
    }

    public void onResume(Activity activity) {
        log("onResume", activity);
    }

    public void onStop(Activity activity) {
        log("onStop", activity);
    }

    public void onDestroy(Activity activity) {
        log("onDestroy", activity);
    }

    public void onNewIntent(Intent intent) {
        Log.d("QuickSDK", "onNewIntent " + intent);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        log("onActivityResult " + requestCode + " " + resultCode, activity);
    }

    private void log(String what, Activity activity) {
        Log.d("QuickSDK", what + " " + activity);
    }
}
