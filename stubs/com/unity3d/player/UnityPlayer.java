// A plain stand-in for the Unity engine's UnityPlayer: it only holds the activity the engine runs in.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {

    public static Activity currentActivity;
}
