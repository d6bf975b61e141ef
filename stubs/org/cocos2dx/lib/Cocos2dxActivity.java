// Stand-in for the Cocos engine's activity (the engine is not available here): it shows the view
// from onCreateView() and runs runOnGLThread work, in order, on one "GL" thread.
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class Cocos2dxActivity extends Activity {
    private static final ExecutorService GL_THREAD = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "GLThread");
        thread.setDaemon(true);
        return thread;
    });

    public abstract Cocos2dxGLSurfaceView onCreateView();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(onCreateView());
    }

    public void runOnGLThread(Runnable runnable) {
        // Shared by all activities here; the engine queues this on its game view.
        GL_THREAD.execute(runnable);
    }
}
