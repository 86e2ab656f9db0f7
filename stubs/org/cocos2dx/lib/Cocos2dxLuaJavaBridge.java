/*
 * Stand-in for the Cocos2d-x bridge from Java to Lua (the engine and its Lua scripts are not
 * rebuilt): a call to a Lua global function is logged with tag "Lua" instead.
 */
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxLuaJavaBridge {

    public static void callLuaGlobalFunctionWithString(String luaFunctionName, String value) {
        Log.i("Lua", luaFunctionName + " " + value);
    }
}
