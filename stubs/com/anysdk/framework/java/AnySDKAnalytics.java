package com.anysdk.framework.java;

import android.util.Log;

/**
 * Stand-in for AnySDK's analytics: sessions are only logged (tag "AnySDKAnalytics").
 */
public class AnySDKAnalytics {
	private static final AnySDKAnalytics sInstance = new AnySDKAnalytics();

	public static AnySDKAnalytics getInstance() {
		return sInstance;
	}

	public void startSession() {
		Log.d("AnySDKAnalytics", "startSession");
	}

	public void stopSession() {
		Log.d("AnySDKAnalytics", "stopSession");
	}
}
