/*
 * Connects script calls to the AIHelp support SDK: init reads the saved language, starts AIHelp
 * with it, and begins polling for unread messages once AIHelp reports it is initialized. Unread
 * counts, whether polled or fetched once, reach script through SDKTools.evalFuncWithObject only
 * after the script has called SDKDevice.getDeviceInfo, which sets the flag both paths check.
 * setSDKLanguage applies a language and saves it to the same preferences entry that init reads on
 * the next launch. updateUserInfo sends the player profile, then registers the FCM token held by
 * SDKNotification.
 */
package com.quanoria.game.sdk.bridge;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.quanoria.game.sdk.service.SDKClass;

import net.aihelp.config.ApiConfig;
import net.aihelp.config.UserConfig;
import net.aihelp.config.enums.PushPlatform;
import net.aihelp.init.AIHelpSupport;
import net.aihelp.ui.listener.OnMessageCountArrivedCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SDKCustomService extends SDKClass {
    private static final String TAG = "SDKCustomService";


    /**
     * One-off query. AIHelp calls back later with the count, and the result is forwarded under the
     * same rule as the polling callback in init.
     */
    public static void fetchUnreadMessageCount() {

        AIHelpSupport.fetchUnreadMessageCount(new OnMessageCountArrivedCallback() {
            @Override
            public void onMessageCountArrived(int count) {
                // Counts are dropped until script has called getDeviceInfo. After that, a count of
                // 3 reaches script as unreadMessageCountCallback('{"count":3}').
                if (SDKDevice.isGetDeviceInfo()) {
                    JSONObject arg = new JSONObject();
                    try {
                        arg.put("count", count);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    SDKTools.evalFuncWithObject("xx.sdkCustomService.unreadMessageCountCallback", arg);
                }
            }
        });
    }


    public static void resetUserInfo() {
        AIHelpSupport.resetUserInfo();
    }


    /**
     * Expects params such as {"language":"..."}. A missing key gives "", which is applied and
     * saved just like a real value.
     */
    public static void setSDKLanguage(String params) {

        JSONObject paramsObject = SDKTools.jsonStringToObject(params);

        String language = paramsObject.optString("language");

        AIHelpSupport.updateSDKLanguage(language);

        // Same file name and key that init reads. apply below writes in the background, so the
        // value holds across launches without blocking this call.
        SharedPreferences shared = SDKClass.sActivity.getSharedPreferences("SDKCustomService", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = shared.edit();
        editor.putString("SDKCustomServiceLanguage", language);
        editor.apply();
    }


    public static void showAIHelper(String params) {
        JSONObject paramsObject = SDKTools.jsonStringToObject(params);

        String welcomeMessage = paramsObject.optString("welcomeMessage");
        String entranceId = paramsObject.optString("entranceId");

        ApiConfig config = new ApiConfig.Builder()
                .setEntranceId(entranceId)
                .setWelcomeMessage(welcomeMessage)
                .build();

        AIHelpSupport.show(config);
    }


    public static void updateUserInfo(String params) {

        JSONObject paramsObject = SDKTools.jsonStringToObject(params);

        String userId = paramsObject.optString("userId");
        String userName = paramsObject.optString("userName");
        String serverId = paramsObject.optString("serverId");
        // userTags is expected to hold a JSON array written as a string, not a real array inside
        // params.
        String userTags = paramsObject.optString("userTags");
        String customData = paramsObject.optString("customData");

        // Tags are joined with a trailing comma, so ["vip","eu"] becomes "vip,eu,". A missing or
        // non-array value fails to parse, and tags stays empty.
        StringBuilder tags = new StringBuilder();

        try {
            JSONArray array = new JSONArray(userTags);
            for(int i = 0; i < array.length(); i++) {
                tags.append(array.getString(i));
                tags.append(',');
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


        UserConfig userConfig = new UserConfig.Builder()
                .setUserId(userId)
                .setUserName(userName)
                .setServerId(serverId)
                .setUserTags(tags.toString())
                .setCustomData(customData)
                .build();

        AIHelpSupport.updateUserInfo(userConfig);


        // The token is "" until Firebase has returned one in SDKNotification.init, and in that
        // case "" is what gets registered here.
        Log.d(TAG, "fcmToken:" + SDKNotification.getFcmToken());

        // set fcm token for notification
        AIHelpSupport.setPushTokenAndPlatform(SDKNotification.getFcmToken(), PushPlatform.FIREBASE);
    }

    /**
     * Reads the language saved by setSDKLanguage, or "" if none was ever saved, and starts AIHelp
     * with it.
     */
    @Override
    public void init(Context context) {
        super.init(context);

        SharedPreferences shared = context.getSharedPreferences("SDKCustomService", Context.MODE_PRIVATE);
        String language = shared.getString("SDKCustomServiceLanguage", "");

        AIHelpSupport.init(sActivity, "YOUR_AIHELP_APP_KEY",
                "aihelp-domain.example", "YOUR_AIHELP_APP_ID",
                language);
        AIHelpSupport.enableLogging(false);
        // Polling starts inside this callback whatever isSuccess is, so a failed init still starts
        // polling.
        AIHelpSupport.setOnAIHelpInitializedCallback((isSuccess, message) -> {
            Log.d(TAG, "onAIHelpInitialized: " + isSuccess + " message:" + message);

            // poll unread message count
            AIHelpSupport.startUnreadMessageCountPolling(new OnMessageCountArrivedCallback() {
                @Override
                public void onMessageCountArrived(int count) {
                    Log.d(TAG, "onMessageCountArrived count:" + count);
                    // Same gate as fetchUnreadMessageCount: nothing reaches script before
                    // getDeviceInfo has been called.
                    if (SDKDevice.isGetDeviceInfo()) {
                        JSONObject arg = new JSONObject();
                        try {
                            arg.put("count", count);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        SDKTools.evalFuncWithObject("xx.sdkCustomService.unreadMessageCountCallback", arg);
                    }
                }
            });
        });
    }
}
