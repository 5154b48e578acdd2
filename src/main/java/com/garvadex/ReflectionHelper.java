/*
 * Hands SDK outcomes to the Lua game: on the engine's GL thread it calls the Lua global function
 * named by the event through the engine's Lua bridge, with the arguments as one JSON array string.
 * The engine is reached by reflection, so this class holds no compile-time tie to it.
 */
package com.garvadex;

import android.util.Log;

import org.json.JSONArray;

import java.lang.reflect.Method;
import java.util.Arrays;

public class ReflectionHelper {
    public static void callLua(final String event, String... args) {
        final String value = new JSONArray(Arrays.asList(args)).toString();
        try {
            final Method bridge = Class.forName("org.cocos2dx.lib.Cocos2dxLuaJavaBridge")
                    .getMethod("callLuaGlobalFunctionWithString", String.class, String.class);
            Class<?> activityClass = Class.forName("org.cocos2dx.lib.Cocos2dxActivity");
            Object activity = activityClass.getMethod("getContext").invoke(null);
            activityClass.getMethod("runOnGLThread", Runnable.class).invoke(activity, new Runnable() {
                @Override
                public void run() {
                    try {
                        bridge.invoke(null, event, value);
                    } catch (Exception e) {
                        Log.e("ReflectionHelper", "callLua " + event, e);
                    }
                }
            });
        } catch (Exception e) {
            Log.e("ReflectionHelper", "callLua " + event, e);
        }
    }
}
