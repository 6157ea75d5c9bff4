/*
 * Answers script queries about the device and the app (network state, clipboard, package data,
 * memory, vibration) and gathers identifiers into one JSON string in getDeviceInfo. Calling
 * getDeviceInfo sets sIsGetDeviceInfo. SDKCustomService and SDKNotification read that flag and
 * hold back their callbacks to script until it is set. init resolves any Firebase Dynamic Link on
 * the launching intent in the background. A link with source=ad_campaign sets sIsADInstall, which
 * later getDeviceInfo calls report as adInstall. A getDeviceInfo call made before that listener
 * fires reports 0.
 */
package com.quanoria.game.sdk.bridge;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;

import com.quanoria.game.AppActivity;
import com.quanoria.game.sdk.device.PermissionPageManagement;
import com.quanoria.game.sdk.device.UniqueIDUtils;
import com.quanoria.game.sdk.service.SDKClass;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;

import org.json.JSONException;
import org.json.JSONObject;

public class SDKDevice extends SDKClass {
    private static final String TAG = "SDKDevice";
    /**
     * Starts false and turns true on the first getDeviceInfo call. No code shown ever sets it back
     * to false.
     */
    private static boolean sIsGetDeviceInfo = false;
    /**
     * Set only by the dynamic-link listener in init.
     */
    private static boolean sIsADInstall = false;

    /**
     * Despite its name, this reports connectivity, not a permission. It returns true only when an
     * active network exists and reports itself available.
     */
    public static boolean checkNetworkPermission() {
        ConnectivityManager connectivityManager = (ConnectivityManager) sActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo != null) {
            return networkInfo.isAvailable();
        }
        return false;
    }


    /**
     * Null or empty text is ignored and the clipboard keeps its old content. The clip label is
     * null.
     */
    public static void copyToClipboard(String params) {
        if (!TextUtils.isEmpty(params)) {
            ClipboardManager clipboard = (ClipboardManager) sActivity.getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setPrimaryClip(ClipData.newPlainText(null, params));
        }
    }


    /**
     * Looks up the label through its resource id. If the label is not a resource (labelRes 0), or
     * if any lookup fails, it returns "". The synchronized package getters here all lock on the
     * class.
     */
    public static synchronized String getAppName() {
        String appName = "";
        try {
            int labelRes = sActivity.getPackageManager().getPackageInfo(sActivity.getPackageName(),0).applicationInfo.labelRes;
            appName = sActivity.getResources().getString(labelRes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return appName;
    }


    /**
     * Returns the first clip item's text, or "" when there is no clipboard service, no clip, no
     * items, or empty or non-text content.
     */
    public static String getClipboard() {
        ClipboardManager clipboard = (ClipboardManager) sActivity.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null && clipboard.hasPrimaryClip()) {
            ClipData clip = clipboard.getPrimaryClip();
            if (clip != null && clip.getItemCount() > 0) {
                CharSequence text = clip.getItemAt(0).getText();
                if (!TextUtils.isEmpty(text)) {
                    return text.toString();
                }
            }
        }
        return "";
    }

    public static String getDeviceBrand() {
        return Build.BRAND;
    }


    /**
     * Builds a JSON object from identifiers, build data, package data, the FCM token, total RAM
     * and the install source. If serializing fails, it returns "{}".
     */
    public static String getDeviceInfo() {
        sIsGetDeviceInfo = true;

        String deviceInfo = "{}";

        try {
            JSONObject deviceInfoObj = new JSONObject();
            // A JSONException here stops filling the object, but the keys added so far are still
            // serialized below.
            try {
                deviceInfoObj.put("uuid", UniqueIDUtils.getUniqueID(sActivity));
                deviceInfoObj.put("androidId", UniqueIDUtils.getAndroidId(sActivity));
                deviceInfoObj.put("imei", UniqueIDUtils.getDeviceId(sActivity));
                deviceInfoObj.put("gaid", UniqueIDUtils.getAdvertisingId(sActivity));
                deviceInfoObj.put("brand", getDeviceBrand());
                deviceInfoObj.put("model", getSystemModel());
                deviceInfoObj.put("appName", getAppName());
                deviceInfoObj.put("packageName", getPackageName());
                deviceInfoObj.put("versionName", getVersionName());
                deviceInfoObj.put("versionCode", getVersionCode());
                deviceInfoObj.put("fcmToken", SDKNotification.getFcmToken());

                ActivityManager.MemoryInfo memoryInfo = getMemorySize();
                // Divides by 1,048,576 to get whole mebibytes, rounding down. For example,
                // 4,294,967,296 bytes gives 4096.
                long totalSizeMb = memoryInfo.totalMem/0x100000L;
                deviceInfoObj.put("memorySize", totalSizeMb);

                // Sent as 1 or 0 rather than a boolean. It only reads 1 if the dynamic-link
                // listener fired before this call.
                int adInstall = sIsADInstall ? 1 : 0;
                deviceInfoObj.put("adInstall", adInstall);


            } catch (JSONException e) {
                e.printStackTrace();
            }
            deviceInfo = deviceInfoObj.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d(TAG, "getDeviceInfo:" + deviceInfo);
        return deviceInfo;
    }


    /**
     * Fills a new MemoryInfo from the system. getDeviceInfo uses only its totalMem field.
     */
    public static ActivityManager.MemoryInfo getMemorySize() {

        ActivityManager activityManager = (ActivityManager) sActivity.getSystemService(Context.ACTIVITY_SERVICE);

        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();

        activityManager.getMemoryInfo(memoryInfo);

        return memoryInfo;
    }


    public static synchronized String getPackageName() {
        String packageName = "";
        try {
            packageName = sActivity.getPackageManager().getPackageInfo(sActivity.getPackageName(),0).packageName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return packageName;
    }
    public static String getSystemModel() {
        return Build.MODEL;
    }
    /**
     * Reads the integer versionCode field and returns 0 if the lookup fails.
     */
    public static synchronized int getVersionCode() {
        int versionCode = 0;
        try {
            versionCode = sActivity.getPackageManager().getPackageInfo(sActivity.getPackageName(),0).versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionCode;
    }
    public static synchronized String getVersionName() {
        String versionName = "";
        try {
            versionName = sActivity.getPackageManager().getPackageInfo(sActivity.getPackageName(),0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * Sends nothing when not on Wi-Fi. Otherwise it passes the active network's extra info to the
     * script's onGetWIFIInfo under the sdkNotification name.
     */
    public static void getWIFIInfo() {

        if (isWIFIConnection()) {
            ConnectivityManager manager = (ConnectivityManager) sActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = manager.getActiveNetworkInfo();
            JSONObject arg = new JSONObject();
            try {
                arg.put("extraInfo", activeNetwork.getExtraInfo());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            SDKTools.evalFuncWithObject("xx.sdkNotification.onGetWIFIInfo", arg);
        }
    }

    public static boolean isGetDeviceInfo() {
        return sIsGetDeviceInfo;
    }


    /**
     * True only when the active network is available and is of type Wi-Fi. Mobile data, other
     * types, or no network all give false.
     */
    public static boolean isWIFIConnection() {
        ConnectivityManager manager = (ConnectivityManager) sActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = manager.getActiveNetworkInfo();
        if (activeNetwork != null && activeNetwork.isAvailable()) {
            if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
                return true;
            }
        }
        return false;
    }

    public static void openSettings() {
        PermissionPageManagement.goToSetting(sActivity);
    }

    /**
     * Pulse length in milliseconds by style: light 20, medium 40, heavy 60. Any other style,
     * including a missing one (optString gives ""), keeps the 10 ms default.
     */
    public static void vibrate(String params) {

        JSONObject paramsObject = SDKTools.jsonStringToObject(params);
        String style = paramsObject.optString("style");

        Vibrator vibrator = (Vibrator) sActivity.getSystemService(Context.VIBRATOR_SERVICE);

        long duration = 10;

        switch(style) {
            case "light":
                duration = 20;
                break;
            case "medium":
                duration = 40;
                break;
            case "heavy":
                duration = 60;
                break;
            default:

                break;
        }

        vibrator.vibrate(duration);
    }

    /**
     * Casts the context to AppActivity, so init must be given that activity. Unlike the other
     * bridges, it does not call super.init.
     */
    @Override
    public void init(Context context) {
        FirebaseDynamicLinks.getInstance().getDynamicLink(((AppActivity)context).getIntent())
                .addOnSuccessListener((AppActivity)context, new OnSuccessListener<PendingDynamicLinkData>() {
                    @Override
                    public void onSuccess(PendingDynamicLinkData pendingDynamicLinkData) {
                        // The data is null when the app was not opened through a dynamic link. In
                        // that case nothing is logged and the flag stays false.
                        if (pendingDynamicLinkData != null) {
                            Uri deepLink = pendingDynamicLinkData.getLink();
                            // A link whose query includes source=ad_campaign marks an ad install.
                            // Any other source, or no source, only logs.
                            if ("ad_campaign".equals(deepLink.getQueryParameter("source"))) {
                                Log.d(TAG, "Ad Campaign Install");
                                sIsADInstall = true;
                            } else {
                                Log.d(TAG, "Direct Install from Play Store");
                            }
                        }
                    }
                });
    }
}
