/*
 * Stand-in for the Unity player (com.unity3d.player), the host of a Unity game, which is not
 * served here: the current activity the plugins hand to the SDK, and the message call the
 * plugins use to reach a game object (kept for the test to read back).
 */
package com.unity3d.player;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {
    /** The game's activity; the host sets it. */
    public static Activity currentActivity;

    /** Messages sent to game objects, oldest first: {gameObject, method, message}. */
    public static final List<String[]> sentMessages = new ArrayList<>();

    public static void UnitySendMessage(String gameObject, String method, String message) {
        sentMessages.add(new String[] {gameObject, method, message});
    }
}
