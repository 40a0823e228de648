/*
 * Stand-in for the Unity engine's player view (the engine is not part of this project). It is a
 * plain FrameLayout, and UnitySendMessage prints each message and keeps it, since no Lua runs here.
 */
package com.unity3d.player;

import android.content.Context;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer extends FrameLayout {
    /** Each message as "gameObject.method message", oldest first. */
    public static final List<String> sentMessages = new ArrayList<>();

    public UnityPlayer(Context context) {
        super(context);
    }

    /**
     * Only prints and records the line, whereas Unity delivers the message to the named
     * GameObject's method.
     */
    public static void UnitySendMessage(String gameObject, String method, String message) {
        String line = gameObject + "." + method + " " + message;
        System.out.println("UnitySendMessage " + line);
        sentMessages.add(line);
    }
}
