/*
 * Keeps a single listener, which each call to on replaces, and hands every call to it through the
 * main looper.
 */
package focus.lianpeng.message;

import android.os.Handler;
import android.os.Looper;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

/**
 * The bridge between the game script and native code. The game calls call(json); the registered
 * listener gets it on the main thread. evalString runs a script in the game.
 */
public class GameMessage {
    public interface Listener {
        void onMessage(Object value);
    }

    private static Listener listener;

    public static void on(Listener value) {
        listener = value;
    }

    public static void call(String message) {
        // The listener is read when the posted task runs, not when call runs. If no listener is
        // set by then, the message is dropped.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.onMessage(message);
            }
        });
    }

    public static void evalString(String script) {
        Cocos2dxJavascriptJavaBridge.evalString(script);
    }
}
