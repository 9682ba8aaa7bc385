// Stand-in for the Unity engine, which hosts this plug-in on a device and is not on any registry.
// It holds only the call the plug-in makes, and logs each message so a run shows what Unity
// would receive.
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {
    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i("Unity", gameObject + " / " + method + " / " + message);
    }
}
