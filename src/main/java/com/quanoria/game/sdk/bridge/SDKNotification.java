/*
 * Handles local notifications through LocalNotificationHelper, checks Google Play Services, and
 * keeps the FCM token. init asks Firebase for the token in the background and stores it through
 * setFcmToken. SDKCustomService and SDKDevice read the stored token. If the token arrives before
 * script calls getDeviceInfo, script finds it in that call's fcmToken field. If it arrives after,
 * setFcmToken pushes it through onGetFcmToken, so either order gets the token to script.
 */
package com.quanoria.game.sdk.bridge;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import com.quanoria.game.sdk.notification.LocalNotificationHelper;
import com.quanoria.game.sdk.service.SDKClass;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

import org.json.JSONException;
import org.json.JSONObject;

public class SDKNotification extends SDKClass{
    private static final String TAG = "SDKFirebase";

    /**
     * params is passed to the helper as a raw string and is not parsed here.
     */
    public static void addLocalNotification(String params) {
        LocalNotificationHelper.addNotification(sActivity, params);
    }

    public static void cancelAllLocalNotifications() {
        LocalNotificationHelper.cancelAllNotifications(sActivity);
    }

    public static void cancelLocalNotification(String params) {
        LocalNotificationHelper.cancelNotification(sActivity, params);
    }

    public static void checkGooglePlayServices() {
        // Any code other than ConnectionResult.SUCCESS starts the repair flow below.
        int resultCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(sActivity);
        Log.d(TAG, "isGooglePlayServicesAvailable: " + resultCode);

        // check Google Play Service is available
        if(ConnectionResult.SUCCESS == resultCode) {
            Log.d(TAG, "支持GooglePlay服务");
        } else {
            sActivity.runOnUiThread(() -> {
                // Script calls come on the GL thread; the repair flow and its dialog need the UI thread.
                GoogleApiAvailability.getInstance().makeGooglePlayServicesAvailable(sActivity);

                // can resolve error
                if (GoogleApiAvailability.getInstance().isUserResolvableError(resultCode)) {
                    Dialog errorDialog =
                            GoogleApiAvailability.getInstance().getErrorDialog(sActivity, resultCode, 200);
                    if (errorDialog != null) {
                        errorDialog.show();
                    }
                }
            });
        }
    }

    public static String getFcmToken() {
        return fcmToken;
    }

    public static boolean isLocalNotificationEnabled() {
        return LocalNotificationHelper.isNotificationEnabled(sActivity);
    }

    /**
     * Holds "" until Firebase returns a token. It also stays "" if the fetch fails.
     */
    private static String fcmToken = "";

    static public void setFcmToken(String token) {
        fcmToken = token;

        // The token is stored before this check, so getFcmToken returns it even when the push to
        // script is skipped.
        if (!SDKDevice.isGetDeviceInfo()) {
            return;
        }

        JSONObject arg = new JSONObject();
        try {
            arg.put("fcmToken", token);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        SDKTools.evalFuncWithObject("xx.sdkNotification.onGetFcmToken", arg);
    }



    @Override
    public void init(Context context) {
        super.init(context);

        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(@NonNull Task<String> task) {
                        // On failure it logs and returns, so the token stays "".
                        if (!task.isSuccessful()) {
                            Log.w(TAG, "Fetching FCM registration token failed", task.getException());
                            return;
                        }

                        // Get new FCM registration token
                        String token = task.getResult();

                        // Store the FCM token in the SDKNotification class
                        SDKNotification.setFcmToken(token);
                        Log.d(TAG, "sync fcmToken:" + token);
                    }
                });
    }
}
