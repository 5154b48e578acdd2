/*
 * Stand-in for the Cocos2d-x engine's Lua bridge; the engine is not rebuilt here. It logs the Lua
 * global function it was asked to call and the value handed to it.
 */
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxLuaJavaBridge {
    public static int callLuaGlobalFunctionWithString(String luaFunctionName, String value) {
        Log.d("Cocos2dxLuaJavaBridge", luaFunctionName + " " + value);
        return 0;
    }
}
