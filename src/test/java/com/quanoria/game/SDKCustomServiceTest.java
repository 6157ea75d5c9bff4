/*
 * Robolectric tests of SDKCustomService, the bridge between the game script and the AIHelpSupport
 * customer-support SDK. The SDK's language, user, push token and unread count are read and set
 * through AIHelpSupport's static calls. Unread counts are polled on the main looper and sent to
 * the script as unreadMessageCountCallback. They are sent only after SDKDevice.getDeviceInfo has
 * run, which the setup resets by clearing a static flag.
 */
package com.quanoria.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.quanoria.game.sdk.bridge.SDKCustomService;
import com.quanoria.game.sdk.bridge.SDKDevice;
import com.quanoria.game.sdk.bridge.SDKNotification;

import net.aihelp.config.UserConfig;
import net.aihelp.init.AIHelpSupport;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SDKCustomServiceTest {

    private static final String UNREAD = "xx.sdkCustomService.unreadMessageCountCallback";

    @Before
    public void launch() {
        Cocos2dxJavascriptJavaBridge.evaluated.clear();
        // sIsGetDeviceInfo is static and stays set between tests. It is turned off again so that
        // no count reaches the script until a test calls getDeviceInfo.
        ReflectionHelpers.setStaticField(SDKDevice.class, "sIsGetDeviceInfo", false);
        AIHelpSupport.setUnreadMessageCount(0);
        // Starting the activity starts the support SDK and its unread-count polling.
        Robolectric.buildActivity(AppActivity.class).setup();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startUsesTheKeptLanguageAndPolledCountsReachTheScriptOnceDeviceInfoRan() throws Exception {
        assertEquals("", AIHelpSupport.language());
        // When set before the next activity start, the language is kept and applied as the SDK
        // starts there.
        SDKCustomService.setSDKLanguage("{\"language\":\"fr\"}");
        Robolectric.buildActivity(AppActivity.class).setup();
        assertEquals("fr", AIHelpSupport.language());

        AIHelpSupport.setUnreadMessageCount(2);
        // One poll interval with a count of 2 sends nothing, because device info has not been read
        // yet. After getDeviceInfo the next poll sends 3, so exactly one call is recorded.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(AIHelpSupport.POLL_INTERVAL_MS));
        SDKDevice.getDeviceInfo();
        AIHelpSupport.setUnreadMessageCount(3);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(AIHelpSupport.POLL_INTERVAL_MS));
        AppActivityTest.drainGLThread();
        assertEquals(List.of(UNREAD + "('{\"count\":3}')"), Cocos2dxJavascriptJavaBridge.evaluated);
    }

    @Test
    public void fetchedCountComesWithThePollsKey() throws Exception {
        SDKDevice.getDeviceInfo();
        AIHelpSupport.setUnreadMessageCount(5);
        // A fetch posts its result to the main looper, so idle runs it and drainGLThread then runs
        // the script it queued.
        SDKCustomService.fetchUnreadMessageCount();
        idle();
        AppActivityTest.drainGLThread();
        assertEquals(List.of(UNREAD + "('{\"count\":5}')"), Cocos2dxJavascriptJavaBridge.evaluated);
    }

    @Test
    public void supportOpensInTheSetLanguageWithTheScriptsGreeting() {
        // With the activity already running, the language applies at once.
        SDKCustomService.setSDKLanguage("{\"language\":\"de\"}");
        assertEquals("de", AIHelpSupport.language());
        SDKCustomService.showAIHelper("{\"welcomeMessage\":\"Hi, captain\",\"entranceId\":\"E001\"}");
        idle();
        ShadowAlertDialog page = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("Hi, captain", page.getMessage().toString());
    }

    @Test
    public void userIsSetWithJoinedTagsAndThePushTokenThenReset() {
        SDKNotification.setFcmToken("token-7");
        // userTags is a JSON array in text form and is joined with a comma after each tag, giving
        // "vip,pay,"; customData is passed on as its text.
        SDKCustomService.updateUserInfo("{\"userId\":\"u1\",\"userName\":\"Ann\",\"serverId\":\"s3\","
                + "\"userTags\":\"[\\\"vip\\\",\\\"pay\\\"]\",\"customData\":\"{\\\"level\\\":12}\"}");
        UserConfig user = AIHelpSupport.user();
        assertEquals(List.of("u1", "Ann", "s3", "vip,pay,", "{\"level\":12}"),
                List.of(user.userId, user.userName, user.serverId, user.userTags, user.customData));
        assertEquals("token-7", AIHelpSupport.pushToken());

        // A userTags value that is not a JSON array leaves the tags empty.
        SDKCustomService.updateUserInfo("{\"userId\":\"u2\",\"userTags\":\"vip\"}");
        assertEquals("", AIHelpSupport.user().userTags);
        SDKCustomService.resetUserInfo();
        assertNull(AIHelpSupport.user());
    }
}
