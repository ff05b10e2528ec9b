// Stand-in for the cocos2d-x Lua bridge: the game's Lua is not here, so each call is written
// to the log with its handle or global name and its string.
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxLuaJavaBridge {
	public static final String TAG = "Cocos2dxLuaJavaBridge";

	public static void callLuaFunctionWithString(int luaFunctionId, String value) {
		// Only logs, unlike cocos2d-x, where this natively calls the Lua function.
		Log.i(TAG, "call " + luaFunctionId + " " + value);
	}

	public static void callLuaGlobalFunctionWithString(String luaFunctionName, String value) {
		Log.i(TAG, "global " + luaFunctionName + " " + value);
	}

	public static void retainLuaFunction(int luaFunctionId) {
		Log.i(TAG, "retain " + luaFunctionId);
	}

	public static void releaseLuaFunction(int luaFunctionId) {
		Log.i(TAG, "release " + luaFunctionId);
	}
}
