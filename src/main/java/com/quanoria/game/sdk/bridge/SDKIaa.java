/*
 * Runs IronSource rewarded video for script. init stores the activity, starts IronSource for
 * rewarded video only, and registers one listener that turns ad events into calls to named script
 * callbacks. showRewardedVideo shows an ad when one is ready; otherwise it reports state 0 on the
 * no-ad callback, the same signal a failed show sends. showRewardedVideoByServer sets server
 * parameters before showing. onPause and onResume pass the activity lifecycle on to IronSource.
 */
package com.quanoria.game.sdk.bridge;

import android.content.Context;
import android.util.Log;

import com.quanoria.game.AppActivity;
import com.quanoria.game.sdk.service.SDKClass;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.integration.IntegrationHelper;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.LevelPlayRewardedVideoListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SDKIaa extends SDKClass{
    private static final String TAG = "SDKIaa";

    /**
     * Only logs the id it receives. The user id is actually set through iaaUpdateUserInfo.
     */
    public static void iaaInit(String userId){
        Log.i(TAG,"iaa设置:USER_ID"+userId);
    }

    /**
     * Opens the IronSource test suite and has IntegrationHelper check the SDK integration.
     */
    public static void iaaInitTest(String params) throws JSONException {
        IronSource.launchTestSuite(sActivity);
        IntegrationHelper.validateIntegration(sActivity);
    }

    public static void iaaIronSource(){
        Log.d(TAG,"iaa初始化框架:");
        IronSource.init(sActivity,"YOUR_IRONSOURCE_APP_KEY", IronSource.AD_UNIT.REWARDED_VIDEO);
        // Open, reward and close each send script an empty object, '{}'. Unavailable and clicked
        // events only log.
        IronSource.setLevelPlayRewardedVideoListener(new LevelPlayRewardedVideoListener() {
            @Override
            public void onAdAvailable(AdInfo adInfo) {
                Log.i(TAG, "iaa奖励视频信息" + adInfo.toString());
                // AdInfo's string form is parsed as JSON and passed to script as it stands.
                JSONObject clb = SDKTools.jsonStringToObject(adInfo.toString());
                SDKTools.evalFuncWithObject("xx.sdkIaa.iaaAdInfoCallback", clb);
            }

            @Override
            public void onAdUnavailable() {
                Log.i(TAG, "iaa奖励视频没有信息");
            }

            @Override
            public void onAdShowFailed(IronSourceError ironSourceError, AdInfo adInfo) {
                Log.d(TAG, "iaa奖励视频广告展示失败");
                // The script hears it as it hears a show with no ad: state 0 on the no-ad callback.
                SDKTools.evalFuncWithObject("xx.sdkIaa.iaaOpenNoAdCallback", SDKTools.jsonStringToObject("{\"state\":0}"));
            }

            @Override
            public void onAdOpened(AdInfo adInfo) {
                Log.d(TAG, "iaa奖励视频广告已打开");
                JSONObject clb = new JSONObject();
                SDKTools.evalFuncWithObject("xx.sdkIaa.iaaOpenCallback", clb);
            }

            @Override
            public void onAdRewarded(Placement placement, AdInfo adInfo) {
                Log.d(TAG, "iaa奖励视频广告可领奖");
                JSONObject clb = new JSONObject();
                SDKTools.evalFuncWithObject("xx.sdkIaa.iaaRewardCallback", clb);
            }

            @Override
            public void onAdClosed(AdInfo adInfo) {
                Log.d(TAG, "iaa奖励视频广告已关闭");
                JSONObject clb = new JSONObject();
                SDKTools.evalFuncWithObject("xx.sdkIaa.iaaEndCallback", clb);
            }

            @Override
            public void onAdClicked(Placement placement, AdInfo adInfo) {
                Log.d(TAG, "iaa奖励视频广告被点击");
            }
        });
    }

    public static void iaaUpdateUserInfo(String params){
        Log.i(TAG,"iaa设置:USER_ID"+params);

        JSONObject paramsObject = SDKTools.jsonStringToObject(params);
        // Reads the key "USER_ID" in upper case, unlike the other bridges' camel-case keys.
        String userId = paramsObject.optString("USER_ID");
        IronSource.setDynamicUserId(userId);
    }



    public static void showRewardedVideo() {
        // When no ad is loaded, script gets {"state":0} on iaaOpenNoAdCallback, the same payload
        // onAdShowFailed sends.
        if (IronSource.isRewardedVideoAvailable()) {
            IronSource.showRewardedVideo();
        } else {
            JSONObject arg = new JSONObject();
            try {
                arg.put("state", 0);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            SDKTools.evalFuncWithObject("xx.sdkIaa.iaaOpenNoAdCallback", arg);
            Log.d(TAG,"iaa打开RewardedVideo失败");
        }
    }

    public static void showRewardedVideoByServer(String params) {
        Log.i(TAG, "iaa：setRewardedVideoServer" + params);

        JSONObject paramsObject = SDKTools.jsonStringToObject(params);

        // The script's custom_guId is sent to IronSource under the name guId. A missing key sends
        // "".
        Map<String ,String> serverParams = new HashMap<String ,String>();
        serverParams.put("guId", paramsObject.optString("custom_guId"));
        // The parameters are set before the show call below, so they are in place for this view.
        IronSource.setRewardedVideoServerParameters(serverParams);

        // show
        showRewardedVideo();
    }

    @Override
    public void init(Context context) {
        Log.d(TAG,"SDKIaa:");
        // Stores the activity directly instead of calling super.init, then starts IronSource.
        sActivity = (AppActivity) context;
        iaaIronSource();
    }


    /**
     * IronSource receives the same activity stored in init.
     */
    @Override
    public void onPause() {
        super.onPause();
        IronSource.onPause(sActivity);
    }

    @Override
    public void onResume() {
        super.onResume();
        IronSource.onResume(sActivity);
    }
}
