/*
 * Stand-in for the cocos2d-x engine's activity (the engine and its renderer are not rebuilt).
 * It gives the game's code a GL thread to post to and a surface view whose pause and resume work
 * without a renderer.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.View;

public class Cocos2dxActivity extends Activity {

    /**
     * Stands for the engine's GL surface: it only records whether it is paused.
     */
    public static class Cocos2dxGLSurfaceView extends View {
        private boolean paused;

        public Cocos2dxGLSurfaceView(Context context) {
            super(context);
        }

        public void onPause() {
            paused = true;
        }

        public void onResume() {
            paused = false;
        }

        public boolean isPaused() {
            return paused;
        }
    }

    private HandlerThread glThread;
    private Handler glHandler;
    private Cocos2dxGLSurfaceView glSurfaceView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        glThread = new HandlerThread("GLThread");
        glThread.start();
        glHandler = new Handler(glThread.getLooper());
        glSurfaceView = new Cocos2dxGLSurfaceView(this);
        setContentView(glSurfaceView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        glSurfaceView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        glSurfaceView.onPause();
    }

    @Override
    protected void onDestroy() {
        glThread.quitSafely();
        super.onDestroy();
    }

    public Cocos2dxGLSurfaceView getGLSurfaceView() {
        return glSurfaceView;
    }

    /**
     * Runs the task on the GL thread, in the order posted.
     */
    public void runOnGLThread(Runnable runnable) {
        // Posted to a HandlerThread here, whereas cocos2d-x queues the task on its GLSurfaceView's
        // render thread with queueEvent.
        glHandler.post(runnable);
    }

    public HandlerThread getGLThread() {
        return glThread;
    }
}
