/*
 * Stand-in for the Cocos2d-x engine's Cocos2dxGLSurfaceView. No renderer runs here: the GL thread is a plain
 * thread of this view that runs the queued events in order, as the engine's GL thread does between frames.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Cocos2dxGLSurfaceView extends GLSurfaceView {

    private static Cocos2dxGLSurfaceView mCocos2dxGLSurfaceView;

    private final ExecutorService glThread = Executors.newSingleThreadExecutor(r -> new Thread(r, "GLThread"));

    public Cocos2dxGLSurfaceView(Context context) {
        super(context);
        mCocos2dxGLSurfaceView = this;
    }

    public static Cocos2dxGLSurfaceView getInstance() {
        return mCocos2dxGLSurfaceView;
    }

    @Override
    public void queueEvent(Runnable r) {
        // This runs work with no renderer set; GLSurfaceView's own queue needs setRenderer to have
        // started its GL thread.
        glThread.execute(r);
    }

    void onDestroy() {
        glThread.shutdown();
    }
}
