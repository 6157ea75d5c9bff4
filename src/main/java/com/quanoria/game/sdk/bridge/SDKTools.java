/*
 * Sends results from Java to the Cocos2dx script engine. It serializes a JSON value, escapes it,
 * wraps it as functionName('...'), and queues that string for evaluation on the GL thread. The two
 * parse helpers log their input and return null when the text is not valid JSON of the expected
 * kind.
 */
package com.quanoria.game.sdk.bridge;

import android.util.Log;

import com.quanoria.game.sdk.service.SDKClass;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SDKTools extends SDKClass {

    private static final String TAG = "SDKTools";

    public static void evalFuncWithArray(String functionName, JSONArray array) {
        // Same wrapping as evalFuncWithObject, but for an array.
        String scriptStr = functionName + "('" + escapeForScript(array.toString()) + "')";
        evalString(scriptStr);
    }


    public static void evalFuncWithObject(String functionName, JSONObject object) {
        // For example, {"count":3} with a function name f becomes f('{"count":3}').
        String scriptStr = functionName + "('" + escapeForScript(object.toString()) + "')";
        evalString(scriptStr);
    }

    // Escapes text so it stays intact inside a single-quoted script string literal
    private static String escapeForScript(String text) {
        // Backslashes must be escaped before quotes; the other order would double the backslashes
        // just added. For example, it's becomes it\'s, and a\b becomes a\\b.
        return text.replace("\\", "\\\\").replace("'", "\\'");
    }

    public static void evalString(final String scriptStr) {
        // Only queues the script for the GL thread and returns at once, so callers on any thread
        // do not wait for it to run.
        sActivity.runOnGLThread(()->{
            Log.d(TAG, "scriptStr:" + scriptStr);
            Cocos2dxJavascriptJavaBridge.evalString(scriptStr);
        });
    }

    public static JSONArray jsonStringToArray(String params) {
        Log.d(TAG, "jsonStringToArray:" + params);

        // Null is returned when params is not a valid JSON array.
        JSONArray ret = null;
        try {
            ret = new JSONArray(params);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return ret;
    }

    public static JSONObject jsonStringToObject(String params) {
        Log.d(TAG,"jsonStringToObject:" + params);

        // Null is returned when params is not a valid JSON object.
        JSONObject ret = null;
        try {
            ret = new JSONObject(params);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ret;
    }
}
