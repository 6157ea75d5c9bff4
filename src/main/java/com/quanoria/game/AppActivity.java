/*
 * Hosts the game engine's activity and passes every lifecycle event on to a fixed list of bridge
 * objects, always in list order. Some events also go to the static GooglePay, GoogleLogin and
 * FacebookLogin helpers. Each bridge is initialised once in onCreate, before any other event
 * reaches it, and is handed the engine's GL surface view once that view exists. Most events call
 * super first and then the bridges. onDestroy and onBackPressed call the bridges first and super
 * last.
 */
package com.quanoria.game;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.quanoria.game.sdk.bridge.SDKCustomService;
import com.quanoria.game.sdk.bridge.SDKDevice;
import com.quanoria.game.sdk.bridge.SDKIaa;
import com.quanoria.game.sdk.bridge.SDKNotification;
import com.quanoria.game.sdk.bridge.SDKShare;
import com.quanoria.game.sdk.bridge.SDKTools;
import com.quanoria.game.sdk.login.FacebookLogin;
import com.quanoria.game.sdk.login.GoogleLogin;
import com.quanoria.game.sdk.pay.GooglePay;
import com.quanoria.game.sdk.service.SDKInterface;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The game's activity. It creates the bridge classes that the game's script calls, initialises each with
 * itself and hands each the activity's lifecycle.
 */
public class AppActivity extends Cocos2dxActivity {

    /**
     * Fixed at construction. The list order is the order in which every event reaches the bridges,
     * so a bridge that depends on another's init must come after it.
     */
    final List<SDKInterface> sdkClasses = new ArrayList<>(Arrays.asList(
            new SDKTools(),
            new SDKShare(),
            new SDKNotification(),
            new SDKDevice(),
            new SDKCustomService(),
            new SDKIaa()));

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate, so the engine's activity is already set up when each bridge
        // receives it. The static helpers are initialised after all bridges.
        for (SDKInterface sdk : sdkClasses) sdk.init(this);
        GooglePay.init(this);
        GoogleLogin.init(this);
        FacebookLogin.init(this);
    }

    @Override
    public Cocos2dxGLSurfaceView onCreateView() {
        Cocos2dxGLSurfaceView glSurfaceView = super.onCreateView();
        // The engine creates the view inside super.onCreateView. Each bridge gets the same
        // instance before it is returned to the engine.
        for (SDKInterface sdk : sdkClasses) sdk.setGLSurfaceView(glSurfaceView);
        return glSurfaceView;
    }

    @Override
    protected void onResume() {
        super.onResume();
        for (SDKInterface sdk : sdkClasses) sdk.onResume();
        // GooglePay is the only static helper told of resume; the login helpers get no resume or
        // pause.
        GooglePay.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        for (SDKInterface sdk : sdkClasses) sdk.onPause();
    }

    @Override
    protected void onStart() {
        super.onStart();
        for (SDKInterface sdk : sdkClasses) sdk.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        for (SDKInterface sdk : sdkClasses) sdk.onStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        for (SDKInterface sdk : sdkClasses) sdk.onRestart();
    }

    @Override
    protected void onDestroy() {
        // Bridges and GooglePay are told before super.onDestroy, so they still see a live activity
        // while they release their resources.
        for (SDKInterface sdk : sdkClasses) sdk.onDestroy();
        GooglePay.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Every bridge hears the back press, but none can stop it: super.onBackPressed always runs
        // afterwards.
        for (SDKInterface sdk : sdkClasses) sdk.onBackPressed();
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result reaches every bridge and both login helpers, so each must check requestCode
        // to recognise its own result.
        for (SDKInterface sdk : sdkClasses) sdk.onActivityResult(requestCode, resultCode, data);
        GoogleLogin.onActivityResult(requestCode, resultCode, data);
        FacebookLogin.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        for (SDKInterface sdk : sdkClasses) sdk.onNewIntent(intent);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        for (SDKInterface sdk : sdkClasses) sdk.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        for (SDKInterface sdk : sdkClasses) sdk.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        for (SDKInterface sdk : sdkClasses) sdk.onSaveInstanceState(outState);
    }
}
