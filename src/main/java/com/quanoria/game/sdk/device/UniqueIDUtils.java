/*
 * Produces a device identifier string by trying sources in order: an in-memory value, a value
 * saved in SharedPreferences, the telephony device id, the Android ID, the Google advertising id
 * and finally a random UUID. getUniqueID walks that chain and stops at the first non-empty value.
 * It writes the result back to preferences under uniqueKey, so later calls and later runs return
 * the same string. The advertising id is fetched on a background thread and kept in a static
 * field, so it only contributes once an earlier lookup has finished.
 */
package com.quanoria.game.sdk.device;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.util.UUID;

/**
 * 角色ID获取工具
 */
public class UniqueIDUtils {
    private static final String TAG = "UniqueIDUtils"; //log标签前缀

    /**
     * Preference key under which getUniqueID stores the chosen id; changing it makes existing
     * installs pick a new id.
     */
    private static final String uniqueKey = "unique_id";

    /**
     * Cached result of getUniqueID for the life of the process; empty means no id has been chosen
     * yet in this process.
     */
    private static String uniqueID = "";

    public static String getRandomUUID() {
        UUID uuid = UUID.randomUUID();
        return uuid.toString();
    }

    /**
     * Written by the background thread in getAdvertisingId and read by later calls; stays empty
     * until a lookup succeeds.
     */
    private static String advertisingId = "";

    /**
     * @return  Google广告id
     */
    public static String getAdvertisingId(final Context context) {
        if (!TextUtils.isEmpty(advertisingId)) {   //优先返回已经获取的广告id
            return advertisingId;
        }
        // The lookup runs on a new thread because AdvertisingIdClient.getAdvertisingIdInfo must
        // not be called on the main thread. This method does not wait for it, so it returns the
        // field as it stands now, and only a call made after the thread succeeds sees the id.
        new Thread(){
            @Override
            public void run() {
                try {
                    int googleAvailable = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
                    // The id is only queried when Play services report SUCCESS; any other
                    // availability code leaves the field empty without an exception.
                    if (googleAvailable == ConnectionResult.SUCCESS) {
                        AdvertisingIdClient.Info advertisingInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
                        advertisingId = advertisingInfo.getId();
                        Log.d(TAG, "getAdvertisingId: AdvertisingId获取成功"+ advertisingId);
                    }
                } catch (IOException | GooglePlayServicesNotAvailableException | GooglePlayServicesRepairableException e) {
                    // unrecoverable error connecting to Google Play services (e.g., the old version of the service doesn't support getting AdvertisingId).
                    e.printStackTrace();

                }
            }
        }.start();

        return advertisingId;
    }

    public static String getAndroidId(Context context) {
        String android_id = "";
        try {
            android_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return android_id;
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getDeviceId(Context context){
        String device_id = "";
        int sdkint = Build.VERSION.SDK_INT;
        // Above API 27 (O_MR1) the method returns an empty string without touching
        // TelephonyManager, so getUniqueID falls through to the Android ID.
        if( sdkint > Build.VERSION_CODES.O_MR1){
            return "";
        }
        // Any exception, such as a SecurityException when the phone-state permission is not
        // granted, is swallowed and the empty string is returned.
        try {
            TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
            device_id = tm.getDeviceId();   //这个API已经过期
        } catch (Exception e) {
            e.printStackTrace();
        }
        return device_id;
    }

    public static String getUniqueID(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("com.prisonangels.google.en", Context.MODE_PRIVATE);

        // Each branch assigns uniqueID inside its own condition, so a rejected candidate is simply
        // overwritten by the next one in the chain.
        if (!TextUtils.isEmpty(uniqueID)) {   //优先返回内存中的角色id
            Log.d(TAG, "getUniqueID: 内存中获取" + uniqueID);
        } else if(!TextUtils.isEmpty(uniqueID = preferences.getString(uniqueKey,""))) {    //UserPreference中获取已经保存的id
            Log.d(TAG, "getUniqueID: UserPreference中获取" + uniqueID);
        } else if( !TextUtils.isEmpty(uniqueID = getDeviceId(context))){
            Log.d(TAG, "getUniqueID: DeviceId获取成功" + uniqueID );
        } else if( !TextUtils.isEmpty(uniqueID = getAndroidId(context)) && !uniqueID.equals("9774d56d682e549c")  ){
            Log.d(TAG, "getUniqueID: AndroidID获取成功" + uniqueID);
        } else if(!(TextUtils.isEmpty(uniqueID = getAdvertisingId(context)))) {
            Log.d(TAG, "getUniqueID: AdvertisingId获取成功" + uniqueID);
        } else {
            uniqueID = getRandomUUID();
            Log.d(TAG, "getUniqueID: randomUUID获取成功"  + uniqueID);
        }

        //保存ID
        SharedPreferences.Editor preEditor = preferences.edit();
        // The id is written on every call, even when it came from preferences, so the stored value
        // matches what is returned; apply updates the in-memory preferences at once and writes to
        // disk asynchronously.
        preEditor.putString(uniqueKey,uniqueID);
        preEditor.apply();

        return uniqueID;
    }
}
