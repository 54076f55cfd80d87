package com.anysdk.framework;

import android.content.Intent;
import android.util.Log;

/**
 * Stand-in for AnySDK's PluginWrapper (a sign-in and billing SDK, not served by any registry):
 * each lifecycle call the game hands on is logged with tag "PluginWrapper".
 */
public class PluginWrapper {
	private static final String TAG = "PluginWrapper";

	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(TAG, "onActivityResult " + requestCode + " " + resultCode);
	}

	public static void onNewIntent(Intent intent) {
		Log.d(TAG, "onNewIntent");
	}

	public static void onResume() {
		Log.d(TAG, "onResume");
	}

	public static void onPause() {
		Log.d(TAG, "onPause");
	}

	public static void onRestart() {
		Log.d(TAG, "onRestart");
	}

	public static void onStop() {
		Log.d(TAG, "onStop");
	}

	public static void onDestroy() {
		Log.d(TAG, "onDestroy");
	}
}
