// Stand-in for the Unity engine's player (com.unity3d.player.UnityPlayer): only the members this
// bridge calls. UnitySendMessage prints one line; that line is what the game would receive.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {
    public static Activity currentActivity;

    public UnityPlayer(Activity activity) {
        currentActivity = activity;
    }

    /**
     * Does nothing, unlike Unity, which stops the player.
     */
    public void quit() {
    }

    public static void UnitySendMessage(String gameObject, String method, String message) {
        System.out.println("UnitySendMessage: " + gameObject + " " + method + " " + message);
    }
}
