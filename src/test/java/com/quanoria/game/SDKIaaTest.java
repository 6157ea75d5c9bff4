/*
 * Robolectric tests that drive SDKIaa, with a test IronSource, through a started AppActivity and
 * read the script calls from Cocos2dxJavascriptJavaBridge.evaluated. They cover listener
 * registration and lifecycle forwarding, the reward of a server show, and the order of callbacks
 * across several shows.
 */
package com.quanoria.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.ironsource.mediationsdk.IronSource;
import com.quanoria.game.sdk.bridge.SDKIaa;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SDKIaaTest {

    /**
     * Ad-info callback expected once IronSource makes a rewarded video available; the network name
     * passed to makeRewardedVideoAvailable comes back as adNetwork.
     */
    private static final String AD_INFO =
            "xx.sdkIaa.iaaAdInfoCallback('{\"adUnit\":\"REWARDED_VIDEO\",\"adNetwork\":\"unity\"}')";

    private ActivityController<AppActivity> controller;

    @Before
    public void launch() {
        // The list is static, so it is cleared before each activity is built, or an earlier test's
        // callbacks would still be in it.
        Cocos2dxJavascriptJavaBridge.evaluated.clear();
        controller = Robolectric.buildActivity(AppActivity.class).setup();
    }

    @Test
    public void startInitialisesRewardedVideosWithTheListenerAndHandsOnPauseAndResume() throws Exception {
        // No show is asked for, yet AD_INFO arrives, so starting the activity alone must have
        // registered the listener.
        IronSource.makeRewardedVideoAvailable("unity");
        AppActivityTest.drainGLThread();
        assertEquals(List.of(AD_INFO), Cocos2dxJavascriptJavaBridge.evaluated);

        // IronSource holds the activity while it is resumed and null while it is paused, so
        // AppActivity forwards both calls.
        assertSame(controller.get(), IronSource.resumedActivity());
        controller.pause();
        assertNull(IronSource.resumedActivity());
        controller.resume();
        assertSame(controller.get(), IronSource.resumedActivity());
    }

    @Test
    public void rewardOfAServerShowCarriesTheUserIdAndGuId() {
        IronSource.makeRewardedVideoAvailable("unity");
        SDKIaa.iaaUpdateUserInfo("{\"USER_ID\":\"player-9\"}");
        SDKIaa.showRewardedVideoByServer("{\"custom_guId\":\"gu-42\"}");
        // The USER_ID set beforehand and the show's custom_guId arrive together in the one
        // reported reward.
        assertEquals(List.of(Map.of("guId", "gu-42", "dynamicUserId", "player-9")), IronSource.rewardsReported());
    }

    @Test
    public void showPlaysTheAdsEventsOrTellsThereIsNoAd() throws Exception {
        // Expected trace: the show with nothing loaded gives noAd, availability gives AD_INFO, the
        // next show gives open, reward and end, the third show finds nothing loaded and gives
        // noAd, and the service's own failure gives the last noAd.
        SDKIaa.showRewardedVideo();
        IronSource.makeRewardedVideoAvailable("unity");
        SDKIaa.showRewardedVideo();
        SDKIaa.showRewardedVideo();
        // The service fails to show an ad (here: none is loaded any more).
        IronSource.showRewardedVideo();
        AppActivityTest.drainGLThread();
        String noAd = "xx.sdkIaa.iaaOpenNoAdCallback('{\"state\":0}')";
        assertEquals(List.of(noAd, AD_INFO, "xx.sdkIaa.iaaOpenCallback('{}')", "xx.sdkIaa.iaaRewardCallback('{}')",
                "xx.sdkIaa.iaaEndCallback('{}')", noAd, noAd), Cocos2dxJavascriptJavaBridge.evaluated);
    }
}
