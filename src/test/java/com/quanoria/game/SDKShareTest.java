/*
 * Robolectric tests for SDKShare: the title and text of the share chooser, the Play store page
 * opened for rating together with its web fallback, and the status the in-app review flow sends to
 * the script. Each test starts from a fresh AppActivity and an empty evaluated list.
 */
package com.quanoria.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.quanoria.game.sdk.bridge.SDKShare;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SDKShareTest {

    private AppActivity activity;

    @Before
    public void launch() {
        Cocos2dxJavascriptJavaBridge.evaluated.clear();
        activity = Robolectric.setupActivity(AppActivity.class);
    }

    @Test
    public void intentShareOpensTheChooserWithTheTextAndTitle() {
        // Registers an activity that answers ACTION_CHOOSER in the default category, so that the
        // chooser intents have an activity to resolve to in Robolectric's package manager.
        ShadowPackageManager packages = shadowOf(activity.getPackageManager());
        ComponentName chooser = new ComponentName("android", "com.android.internal.app.ChooserActivity");
        packages.addActivityIfNotPresent(chooser);
        IntentFilter filter = new IntentFilter(Intent.ACTION_CHOOSER);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        packages.addIntentFilterForActivity(chooser, filter);

        SDKShare.intentShare("{\"title\":\"Invite\",\"text\":\"Play with me\"}");
        // Without a title in the JSON, the chooser gets "Share To".
        SDKShare.intentShare("{\"text\":\"Play with me\"}");

        for (String title : new String[] {"Share To", "Invite"}) { // the latest first
            Intent opened = shadowOf(activity).getNextStartedActivity();
            assertEquals(title, opened.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
            // The text sits in the wrapped intent under EXTRA_INTENT, not in the chooser intent
            // itself.
            Intent shared = opened.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
            assertEquals("Play with me", shared.getStringExtra(Intent.EXTRA_TEXT));
        }
    }

    @Test
    public void gotoRateThisAppOpensTheStorePage() {
        SDKShare.gotoRateThisApp("{\"title\":\"Rate us\"}");
        // Opens the market scheme with this app's package id; only the URI is checked, not the
        // JSON's title.
        assertEquals("market://details?id=com.quanoria.game", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void withoutAStoreAppGotoRateThisAppOpensTheStoresWebPageOrNothing() {
        // With checkActivities on, starting an intent that no activity resolves throws
        // ActivityNotFoundException; no store app and no browser are registered, so nothing
        // starts, and gotoRateThisApp lets no exception out.
        shadowOf(activity.getApplication()).checkActivities(true);
        SDKShare.gotoRateThisApp("{}");
        assertNull(shadowOf(activity).getNextStartedActivity());

        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browser");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(browser);
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("https");
        // Once a browser handles https VIEW intents, the fallback opens the store's web page for
        // the same package.
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(browser, web);
        SDKShare.gotoRateThisApp("{}");
        assertEquals("https://play.google.com/store/apps/details?id=com.quanoria.game",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void rateThisAppSendsTheStatusOfTheReviewFlow() throws Exception {
        SDKShare.rateThisApp("{}");
        // Both the main looper and the GL thread are run before the callback list is read.
        shadowOf(Looper.getMainLooper()).idle();
        AppActivityTest.drainGLThread();
        // No Play Store here: the review request fails.
        assertEquals(List.of("xx.sdkShare.rateThisAppCallback('{\"status\":-1}')"), Cocos2dxJavascriptJavaBridge.evaluated);
    }
}
