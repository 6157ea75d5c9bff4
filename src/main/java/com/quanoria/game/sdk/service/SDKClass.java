/*
 * Gives the bridge interface a default implementation in which every lifecycle call does nothing,
 * so a subclass overrides only the events it needs. Its one piece of state is a static activity
 * reference that init sets.
 */
package com.quanoria.game.sdk.service;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.opengl.GLSurfaceView;
import android.os.Bundle;

import com.quanoria.game.AppActivity;

/**
 * Base of the bridge classes: init keeps the host activity that every static bridge method uses; the other
 * calls do nothing unless a bridge class needs them.
 */
public class SDKClass implements SDKInterface {

    /**
     * Static, so it is shared by every instance and every subclass. It stays null until the first
     * init, and each later init overwrites it.
     */
    public static AppActivity sActivity;

    @Override
    public void init(Context context) {
        // The cast throws ClassCastException if any context other than AppActivity is passed in.
        sActivity = (AppActivity) context;
    }

    @Override
    public void setGLSurfaceView(GLSurfaceView glSurfaceView) {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onBackPressed() {
    }

    @Override
    public void onRestart() {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onActivityResult(int requestcode, int resultcode, Intent data) {
    }

    @Override
    public void onNewIntent(Intent intent) {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }
}
