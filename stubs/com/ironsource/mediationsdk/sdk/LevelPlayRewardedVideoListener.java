/*
 * Stand-in for ironSource's LevelPlayRewardedVideoListener (the SDK is on no registry): the rewarded-video events
 * that IronSource plays to the app.
 */
package com.ironsource.mediationsdk.sdk;

import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;

public interface LevelPlayRewardedVideoListener {
    void onAdAvailable(AdInfo adInfo);

    void onAdUnavailable();

    void onAdShowFailed(IronSourceError error, AdInfo adInfo);

    void onAdOpened(AdInfo adInfo);

    void onAdRewarded(Placement placement, AdInfo adInfo);

    void onAdClosed(AdInfo adInfo);

    void onAdClicked(Placement placement, AdInfo adInfo);
}
