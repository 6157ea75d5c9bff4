/*
 * Stand-in for ironSource's mediation SDK (LevelPlay), whose class IronSource is the app's door to it (the SDK is
 * on no registry). It plays the ad service with the members SDKIaa calls: no ad is available unless a test's own
 * call (the "test-facing" members) makes one available, and showing an available ad plays its events (opened,
 * rewarded, closed) at once, on the calling thread, through the rewarded-video listener that the app set. Each
 * reward is reported as the service would report it to the game's server: the dynamic user id and the server
 * parameters set before the show.
 */
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.LevelPlayRewardedVideoListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class IronSource {

    public enum AD_UNIT { REWARDED_VIDEO }

    private static String appKey;
    private static List<AD_UNIT> adUnits = new ArrayList<>();
    private static LevelPlayRewardedVideoListener rewardedVideoListener;
    private static AdInfo rewardedVideo;
    private static String dynamicUserId = "";
    private static Map<String, String> serverParameters = new HashMap<>();
    private static final List<Map<String, String>> rewards = new ArrayList<>();
    private static Activity resumedActivity;

    /** Starts the SDK afresh for the given ad units: no ad, user id or server parameter is kept. */
    public static void init(Activity activity, String appKey, AD_UNIT... adUnits) {
        IronSource.appKey = appKey;
        IronSource.adUnits = Arrays.asList(adUnits);
        rewardedVideo = null;
        dynamicUserId = "";
        serverParameters = new HashMap<>();
        rewards.clear();
    }

    public static void setLevelPlayRewardedVideoListener(LevelPlayRewardedVideoListener listener) {
        rewardedVideoListener = listener;
    }

    /** Opens the test suite: a page on the given context telling the app key, the ad units and their ads. */
    public static void launchTestSuite(Context context) {
        String text = "App key: " + appKey + "\nAd units: " + adUnits + "\nRewarded video available: "
                + isRewardedVideoAvailable();
        // A dialog stands in here for ironSource's test suite, which opens as its own screen.
        new Handler(Looper.getMainLooper()).post(() ->
                new AlertDialog.Builder(context).setTitle("Test suite").setMessage(text).show());
    }

    public static void setDynamicUserId(String userId) {
        dynamicUserId = userId;
    }

    public static void setRewardedVideoServerParameters(Map<String, String> parameters) {
        serverParameters = new HashMap<>(parameters);
    }

    public static boolean isRewardedVideoAvailable() {
        return rewardedVideo != null;
    }

    /** Shows the available ad to its end; after it no ad is available. */
    public static void showRewardedVideo() {
        AdInfo ad = rewardedVideo;
        if (ad == null) {
            rewardedVideoListener.onAdShowFailed(new IronSourceError(), null);
            return;
        }
        rewardedVideo = null;
        rewardedVideoListener.onAdOpened(ad);
        Map<String, String> reward = new LinkedHashMap<>(serverParameters);
        reward.put("dynamicUserId", dynamicUserId);
        rewards.add(reward);
        // Rewarded always comes before closed here; ironSource does not fix the order of these two
        // events.
        rewardedVideoListener.onAdRewarded(new Placement(), ad);
        rewardedVideoListener.onAdClosed(ad);
        rewardedVideoListener.onAdUnavailable();
    }

    public static void onResume(Activity activity) {
        resumedActivity = activity;
    }

    public static void onPause(Activity activity) {
        resumedActivity = null;
    }

    /** Test-facing: an ad network fills a rewarded video, if the SDK was started for rewarded videos. */
    public static void makeRewardedVideoAvailable(String adNetwork) {
        if (!adUnits.contains(AD_UNIT.REWARDED_VIDEO)) return;
        rewardedVideo = new AdInfo(AD_UNIT.REWARDED_VIDEO.name(), adNetwork);
        rewardedVideoListener.onAdAvailable(rewardedVideo);
    }

    /** Test-facing: what the service reported to the game's server for each reward given since init. */
    public static List<Map<String, String>> rewardsReported() {
        return new ArrayList<>(rewards);
    }

    /** Test-facing: the activity that the SDK was last told is resumed, or null once it is paused. */
    public static Activity resumedActivity() {
        return resumedActivity;
    }
}
