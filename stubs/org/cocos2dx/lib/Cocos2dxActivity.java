/*
 * Stand-in for the Cocos2d-x engine's Cocos2dxActivity (the engine is on no registry). It keeps the engine's
 * shape only: the activity creates the game's GL surface view as its content, and runOnGLThread queues work on
 * that view's GL thread. It is a FragmentActivity, because the chat pages open on the game's activity.
 */
package org.cocos2dx.lib;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

public class Cocos2dxActivity extends FragmentActivity {

    private Cocos2dxGLSurfaceView mGLSurfaceView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mGLSurfaceView = onCreateView();
        setContentView(mGLSurfaceView);
    }

    public Cocos2dxGLSurfaceView onCreateView() {
        // No EGL config chooser or renderer is set, unlike the engine's onCreateView.
        return new Cocos2dxGLSurfaceView(this);
    }

    public void runOnGLThread(final Runnable runnable) {
        mGLSurfaceView.queueEvent(runnable);
    }

    @Override
    protected void onDestroy() {
        mGLSurfaceView.onDestroy();
        super.onDestroy();
    }
}
