/*
 * A Unity native player activity that, after the Unity player finishes its own setup, logs its
 * creation and passes itself to GiantSDK.onCreateGiant.
 */
package com.galbevel.sdk.qiuqiu.unity;

import android.os.Bundle;
import android.util.Log;

import com.galbevel.sdk.qiuqiu.GiantSDK;
import com.unity3d.player.UnityPlayerNativeActivity;

public class GiantSDKActivity extends UnityPlayerNativeActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i("giant", "oncreate in GiantSDKActivity");
		GiantSDK.onCreateGiant(this);
	}

}
