package com.quanoria.game;

import com.quanoria.game.sdk.bridge.SDKDevice;
import com.quanoria.game.sdk.bridge.SDKTools;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The program's start (README): Robolectric plays the Android host. It launches AppActivity, plays the part of
 * the game's script through the bridge's static methods, and prints what the script side receives.
 */
@RunWith(RobolectricTestRunner.class)
public class GameStart {

    @Test
    public void start() throws Exception {
        AppActivity activity = Robolectric.setupActivity(AppActivity.class);
        System.out.println("[start] " + activity.getClass().getSimpleName() + " is up");
        System.out.println("[start] getDeviceInfo: " + SDKDevice.getDeviceInfo());

        SDKTools.evalString("cc.log('script started')");
        SDKTools.evalFuncWithObject("xx.sdkCommon.onStart", new JSONObject().put("message", "it's up"));

        CountDownLatch done = new CountDownLatch(1);
        Cocos2dxGLSurfaceView.getInstance().queueEvent(done::countDown);
        done.await(5, TimeUnit.SECONDS);
        System.out.println("[start] the script side received:");
        for (String script : Cocos2dxJavascriptJavaBridge.evaluated) {
            System.out.println("  " + script);
        }
    }
}
