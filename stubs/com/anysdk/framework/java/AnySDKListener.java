package com.anysdk.framework.java;

/**
 * Stand-in for AnySDK's result listener: the SDK answers with a code and a short message.
 */
public interface AnySDKListener {
	void onCallBack(int code, String msg);
}
