/*
 * Stand-in for the Cocos2d-x engine's JavaScript bridge. There is no script engine here: each script that Java
 * hands to the game is kept, in order, and printed, which is all that the game's script would receive.
 */
package org.cocos2dx.lib;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Cocos2dxJavascriptJavaBridge {

    public static final List<String> evaluated = new CopyOnWriteArrayList<>();

    public static int evalString(String value) {
        evaluated.add(value);
        System.out.println("[script] " + value);
        // This is always 1 here, while the engine returns what its native script evaluation
        // reports.
        return 1;
    }
}
