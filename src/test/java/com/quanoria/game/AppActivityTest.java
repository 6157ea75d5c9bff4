/*
 * Robolectric tests of AppActivity and the SDKTools script bridge. The activity records itself in
 * SDKClass.sActivity and forwards each lifecycle callback to the objects in its sdkClasses list.
 * SDKTools queues script text to the Cocos GL thread, and Cocos2dxJavascriptJavaBridge.evaluated
 * collects it there. Because that list is static, each test clears it first and calls
 * drainGLThread before reading it; the other test classes reuse drainGLThread the same way.
 */
package com.quanoria.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Intent;
import android.content.res.Configuration;
import android.opengl.GLSurfaceView;
import android.os.Bundle;

import com.quanoria.game.sdk.bridge.SDKTools;
import com.quanoria.game.sdk.service.SDKClass;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {

    /** Waits until the GL thread has run what was queued before. */
    static void drainGLThread() throws InterruptedException {
        // The GL view runs queued events in order, so once this latch counts down every earlier
        // event has run. The await result is ignored, so a timeout shows up only as missing
        // scripts in the caller's assertions.
        CountDownLatch done = new CountDownLatch(1);
        Cocos2dxGLSurfaceView.getInstance().queueEvent(done::countDown);
        done.await(5, TimeUnit.SECONDS);
    }

    private final List<String> calls = new ArrayList<>();

    @Before
    public void clearScripts() {
        Cocos2dxJavascriptJavaBridge.evaluated.clear();
    }

    @Test
    public void gameStartsAndHandsItsLifecycleToTheBridgeClasses() {
        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class);
        AppActivity activity = controller.get();
        // The listener is added before setup, so it also sees the calls made while the activity is
        // created, starting with the GL surface.
        activity.sdkClasses.add(new SDKClass() {
            @Override public void setGLSurfaceView(GLSurfaceView view) { calls.add("surface"); }
            @Override public void onStart() { calls.add("start"); }
            @Override public void onResume() { calls.add("resume"); }
            @Override public void onPause() { calls.add("pause"); }
            @Override public void onSaveInstanceState(Bundle outState) { calls.add("save"); }
            @Override public void onStop() { calls.add("stop"); }
            @Override public void onRestart() { calls.add("restart"); }
            @Override public void onNewIntent(Intent intent) { calls.add("intent"); }
            @Override public void onActivityResult(int request, int result, Intent data) { calls.add("result " + request); }
            @Override public void onConfigurationChanged(Configuration config) { calls.add("config"); }
            @Override public void onBackPressed() { calls.add("back"); }
            @Override public void onDestroy() { calls.add("destroy"); }
        });

        controller.setup();
        assertSame(activity, SDKClass.sActivity);
        // restart brings onRestart followed by a second onStart, which is why "start" appears
        // twice in the expected list.
        controller.pause().saveInstanceState(new Bundle()).stop().restart().resume();
        controller.newIntent(new Intent());
        // A copy of the current configuration differs in nothing; the expected list shows it
        // reaching onConfigurationChanged with no destroy or second create around it.
        controller.configurationChange(new Configuration(activity.getResources().getConfiguration()));
        // Called directly, so the request code 7 is what shows up as "result 7".
        activity.onActivityResult(7, 0, null);
        activity.onBackPressed();
        controller.destroy();

        assertEquals(List.of("surface", "start", "resume", "pause", "save", "stop", "restart", "start",
                "resume", "intent", "config", "result 7", "back", "destroy"), calls);
    }

    @Test
    public void scriptReachesTheEngine() throws Exception {
        Robolectric.setupActivity(AppActivity.class);
        SDKTools.evalString("cc.log('hello')");
        drainGLThread();

        assertEquals(List.of("cc.log('hello')"), Cocos2dxJavascriptJavaBridge.evaluated);
    }

    @Test
    public void callbacksKeepQuotesAndBackslashesOfTheirJson() throws Exception {
        Robolectric.setupActivity(AppActivity.class);
        // The Java text it's a\b becomes the JSON {"text":"it's a\\b"}. In the script the quote
        // gains a backslash and each backslash is doubled, so the JSON's two backslashes become
        // four inside the single-quoted argument.
        SDKTools.evalFuncWithObject("xx.sdkCommon.cb", new JSONObject().put("text", "it's a\\b"));
        SDKTools.evalFuncWithArray("xx.sdkCommon.list", new JSONArray().put("'"));
        drainGLThread();

        assertEquals(List.of("xx.sdkCommon.cb('{\"text\":\"it\\'s a\\\\\\\\b\"}')",
                "xx.sdkCommon.list('[\"\\'\"]')"), Cocos2dxJavascriptJavaBridge.evaluated);
    }

    @Test
    public void textThatIsNotJsonGivesNull() {
        // Invalid text gives null, and so does object text handed to the array parser; valid
        // object text parses as usual.
        assertNull(SDKTools.jsonStringToObject("not json"));
        assertNull(SDKTools.jsonStringToArray("{\"a\":1}"));
        assertEquals(1, SDKTools.jsonStringToObject("{\"a\":1}").optInt("a"));
    }
}
