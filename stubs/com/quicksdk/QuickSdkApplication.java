/*
 * Stand-in for the QuickSDK channel SDK, a sign-in and billing service that is not served here.
 * The Application base of the game's process; its setup only logs.
 */
package com.quicksdk;

import android.app.Application;
import android.util.Log;

public class QuickSdkApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("QuickSDK", "application setup " + getPackageName());
    }
}
