/*
 * Stand-in for the TalkingData game analytics service, which no registry here serves: init only
 * logs the app id and channel it was given.
 */
package com.tendcloud.tenddata;

import android.content.Context;
import android.util.Log;

public class TalkingDataGA {
    public static void init(Context context, String appId, String channelId) {
        Log.d("TalkingDataGA", "init appId=" + appId + " channel=" + channelId);
    }
}
