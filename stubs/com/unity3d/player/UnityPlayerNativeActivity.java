// Stand-in for the Unity engine, which is not rebuilt: a plain Activity so that GiantSDKActivity runs.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayerNativeActivity extends Activity {
}
