// Stand-in for the game engine's native side (the JNI functions of the game's library): the
// record that ShadowZLUtility and ShadowDownloadService keep of every native call, each printed.
package com.fennolor.nativeside;

import android.graphics.Bitmap;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class NativeCalls {
    /** every native call in order, as "name(arg, arg)" */
    public static final List<String> calls = new CopyOnWriteArrayList<>();

    static void record(String name, Object... args) {
        StringBuilder call = new StringBuilder(name).append('(');
        for (int i = 0; i < args.length; i++) {
            Object arg = args[i] instanceof Bitmap ? "Bitmap " + ((Bitmap) args[i]).getWidth() + "x" + ((Bitmap) args[i]).getHeight() : args[i];
            call.append(i == 0 ? "" : ", ").append(arg);
        }
        String text = call.append(')').toString();
        System.out.println("[native] " + text);
        calls.add(text);
    }
}
