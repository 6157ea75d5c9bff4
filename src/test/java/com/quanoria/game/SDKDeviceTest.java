/*
 * Robolectric tests of SDKDevice, the bridge that gives the game script device facts, network
 * state, clipboard access, the settings page and vibration. launch acts as a fresh process start:
 * it resets the static memory of SDKDevice and UniqueIDUtils, starts AppActivity with an optional
 * deep link, and runs the main looper. Tests can then check what survives a restart through the
 * app's files. getDeviceInfo returns its facts as JSON text, while getWIFIInfo answers through a
 * script call instead.
 */
package com.quanoria.game;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.Settings;

import com.quanoria.game.sdk.bridge.SDKDevice;
import com.quanoria.game.sdk.bridge.SDKNotification;
import com.quanoria.game.sdk.device.UniqueIDUtils;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowVibrator;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SDKDeviceTest {

    @Before
    public void clearScripts() {
        Cocos2dxJavascriptJavaBridge.evaluated.clear();
    }

    /** A new process: what the bridge keeps in memory is gone, the app's files stay. */
    private static AppActivity launch(String link) {
        // The cached unique id and the ad-install flag are static, so they are reset by
        // reflection; the uuid check then has to read the kept id back from storage.
        ReflectionHelpers.setStaticField(UniqueIDUtils.class, "uniqueID", "");
        ReflectionHelpers.setStaticField(SDKDevice.class, "sIsADInstall", false);
        Intent intent = new Intent(Intent.ACTION_MAIN);
        // A link makes the start a VIEW intent carrying that URI, and adInstall depends on it;
        // without a link the start is a plain MAIN intent.
        if (link != null) intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        AppActivity activity = Robolectric.buildActivity(AppActivity.class, intent).setup().get();
        // Idling runs the tasks that the start posted to the main thread before the test reads
        // anything.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void deviceInfoGivesTheDeviceFactsAndKeepsItsUuidAcrossRestarts() throws Exception {
        AppActivity activity = launch(null);
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 3L << 30 is 3 GiB in bytes; the expected memorySize of 3072 shows it is reported in MiB
        // (3 × 2^30 / 2^20).
        memory.totalMem = 3L << 30;
        shadowOf(activity.getSystemService(ActivityManager.class)).setMemoryInfo(memory);

        JSONObject info = new JSONObject(SDKDevice.getDeviceInfo());
        String uuid = info.getString("uuid");
        assertEquals(uuid, new JSONObject(SDKDevice.getDeviceInfo()).getString("uuid"));
        // With a MAIN start, imei and gaid are empty and adInstall is 0, and fcmToken matches what
        // SDKNotification holds.
        assertEquals(List.of("", "", SDKNotification.getFcmToken(), 3072, 0),
                List.of(info.get("imei"), info.get("gaid"), info.get("fcmToken"), info.get("memorySize"), info.get("adInstall")));
        List<Object> facts = List.of("Quanoria", "com.quanoria.game", "1.0", 1, Build.BRAND, Build.MODEL);
        assertEquals(facts, List.of(info.get("appName"), info.get("packageName"), info.get("versionName"),
                info.get("versionCode"), info.get("brand"), info.get("model")));
        // The single-fact getters must agree with the JSON fields.
        assertEquals(facts, List.of(SDKDevice.getAppName(), SDKDevice.getPackageName(), SDKDevice.getVersionName(),
                SDKDevice.getVersionCode(), SDKDevice.getDeviceBrand(), SDKDevice.getSystemModel()));

        // Setting ANDROID_ID before relaunching changes androidId but not uuid, so once kept, the
        // uuid is not recomputed from it.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
        launch(null);
        info = new JSONObject(SDKDevice.getDeviceInfo());
        assertEquals(uuid, info.getString("uuid"));
        assertEquals("a1b2c3d4", info.getString("androidId"));
    }

    @Test
    public void adInstallIsOneOnlyWhenLaunchedByAnAdCampaignLink() throws Exception {
        // Only the ad_campaign source gives 1; a link with source=friend still gives 0.
        launch("https://quanoria.example/play?source=friend");
        assertEquals(0, new JSONObject(SDKDevice.getDeviceInfo()).getInt("adInstall"));
        launch("https://quanoria.example/play?source=ad_campaign");
        assertEquals(1, new JSONObject(SDKDevice.getDeviceInfo()).getInt("adInstall"));
    }

    @Test
    public void networkChecksFollowTheActiveNetwork() throws Exception {
        AppActivity activity = launch(null);
        ShadowConnectivityManager connectivity = shadowOf(activity.getSystemService(ConnectivityManager.class));
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(wifi).setExtraInfo("home");
        List<Boolean> answers = new ArrayList<>();
        // Trace: connected Wi-Fi gives true and true, no active network gives false and false, and
        // connected mobile gives true and false.
        for (NetworkInfo network : new NetworkInfo[] {wifi, null, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED)}) {
            connectivity.setActiveNetworkInfo(network);
            answers.add(SDKDevice.checkNetworkPermission());
            answers.add(SDKDevice.isWIFIConnection());
            // getWIFIInfo answers by script, and only the Wi-Fi pass produces a call, carrying the
            // network's extra info "home".
            SDKDevice.getWIFIInfo();
        }
        AppActivityTest.drainGLThread();

        assertEquals(List.of(true, true, false, false, true, false), answers);
        assertEquals(List.of("xx.sdkNotification.onGetWIFIInfo('{\"extraInfo\":\"home\"}')"),
                Cocos2dxJavascriptJavaBridge.evaluated);
    }

    @Test
    public void clipboardGivesBackTheCopiedTextAndIgnoresEmptyTextAndPictures() {
        AppActivity activity = launch(null);
        assertEquals("", SDKDevice.getClipboard());
        SDKDevice.copyToClipboard("room 42");
        // Copying empty text leaves the earlier clip in place, so "room 42" is still read.
        SDKDevice.copyToClipboard("");
        assertEquals("room 42", SDKDevice.getClipboard());
        // A clip holding only a URI has no text, and getClipboard then gives the same answer as
        // for the empty clipboard at the start.
        activity.getSystemService(ClipboardManager.class).setPrimaryClip(
                ClipData.newRawUri("picture", Uri.parse("content://media/external/images/media/7")));
        assertEquals("", SDKDevice.getClipboard());
    }

    @Test
    public void openSettingsOpensThisAppsSettingsPage() {
        AppActivity activity = launch(null);
        SDKDevice.openSettings();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, opened.getAction());
        // The page is this app's own settings page, named by a package: URI built from its package
        // name.
        assertEquals("package:com.quanoria.game", opened.getDataString());
    }

    @Test
    public void vibrateLastsByStyle() {
        ShadowVibrator vibrator = shadowOf(launch(null).getSystemService(Vibrator.class));
        List<Long> durations = new ArrayList<>();
        for (String style : new String[] {"light", "medium", "heavy", "soft"}) {
            // Each style maps to a fixed duration, read back as the length of the last vibration:
            // light 20 ms, medium 40, heavy 60 and soft 10.
            SDKDevice.vibrate("{\"style\":\"" + style + "\"}");
            durations.add(vibrator.getMilliseconds());
        }
        assertEquals(List.of(20L, 40L, 60L, 10L), durations);
    }
}
