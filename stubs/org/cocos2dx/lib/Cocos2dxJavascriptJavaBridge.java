// Stand-in for the Cocos engine's script bridge (the engine and the game are not available here):
// the "game" prints each script it is given, with a fixed prefix, and keeps them in order.
package org.cocos2dx.lib;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Cocos2dxJavascriptJavaBridge {
    public static final List<String> scripts = new CopyOnWriteArrayList<>();

    /**
     * Unlike the engine, callable here from any thread.
     */
    public static void evalString(String script) {
        scripts.add(script);
        System.out.println("[game] " + script);
    }
}
