/*
 * Application subclass that runs the QuickSdk application setup first, then starts TalkingData
 * game analytics and Bugly crash reporting for the process.
 */
package com.garvadex;

import com.quicksdk.QuickSdkApplication;
import com.tencent.bugly.crashreport.CrashReport;
import com.tendcloud.tenddata.TalkingDataGA;

public class BaseApplication extends QuickSdkApplication {
    public void onCreate() {
        super.onCreate();
        TalkingDataGA.init(this, "YOUR_TALKINGDATA_APP_ID", getPackageName());
        CrashReport.initCrashReport(this, "YOUR_BUGLY_APP_ID", false);
    }
}
