package com.ixlanor.base;

import android.app.Activity;
import android.os.Bundle;

import com.unity3d.player.UnityPlayer;

/**
 * Started by AndroidApi.IniAndroidApiUnity: sets the bridge up on the UI thread for the Unity
 * activity, as SmashActivity does, then finishes.
 */
public class InitAndroidApiActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Binds the bridge to the Unity activity, not to this one, which finishes at once and
		// leaves no screen behind.
		AndroidApi.IniAndroidApi(UnityPlayer.currentActivity, UnityPlayer.currentActivity.getClass());
		finish();
	}
}
