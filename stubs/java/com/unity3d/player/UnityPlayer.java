// Stand-in for Unity's host class (the real one ships with the Unity engine): only the static
// activity that the bridge reads, set by whatever plays Unity's part.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {

    public static Activity currentActivity;
}
