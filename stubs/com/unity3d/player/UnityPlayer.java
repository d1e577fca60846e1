// Stand-in for the Unity engine's player: holds the current activity and, instead of handing
// messages to game scripts, prints each one and keeps it in a list.
package com.unity3d.player;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {

    public static Activity currentActivity;

    /**
     * The message text of every UnitySendMessage call, in order.
     */
    public static final List<String> messages = new ArrayList<>();

    public static void UnitySendMessage(String gameObject, String method, String message) {
        System.out.println("UnitySendMessage " + gameObject + "." + method + ": " + message);
        messages.add(message);
    }
}
