package com.anysdk.framework.java;

import android.util.Log;

/**
 * Stand-in for the AnySDK sign-in, pay and analytics SDK (not served by any registry). The
 * channel is the system property anysdk.channel (default 000000).
 */
public class AnySDK {
	private static final AnySDK sInstance = new AnySDK();
	boolean inited = false;

	public static AnySDK getInstance() {
		return sInstance;
	}

	public void init(Object context, String appKey, String appSecret, String privateKey, String oauthLoginServer) {
		Log.d("AnySDK", "init channel " + getChannelId());
		inited = true;
	}

	public String getChannelId() {
		return System.getProperty("anysdk.channel", "000000");
	}

	public String getCustomParam() {
		return "";
	}

	public void release() {
		Log.d("AnySDK", "release");
		inited = false;
	}
}
