/*
 * Lists the calls a game SDK service must implement: init with a Context, the GLSurfaceView to
 * use, and each activity event, such as resume, pause, back press, activity results, new intents,
 * configuration changes and instance state save and restore.
 */
package com.quanoria.game.sdk.service;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.opengl.GLSurfaceView;
import android.os.Bundle;

public interface SDKInterface{
    void init(Context context);
    void setGLSurfaceView(GLSurfaceView glSurfaceView);
    void onResume();
    void onPause();
    void onStart();
    void onStop();
    void onBackPressed();
    void onRestart();
    void onDestroy();
    void onActivityResult(int requestcode, int resultcode, Intent data);
    void onNewIntent(Intent intent);
    void onConfigurationChanged(Configuration newConfig);
    void onRestoreInstanceState(Bundle savedInstanceState);
    void onSaveInstanceState(Bundle outState);
}
