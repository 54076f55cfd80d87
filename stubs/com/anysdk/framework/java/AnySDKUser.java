package com.anysdk.framework.java;

import android.util.Log;

import java.util.Arrays;

/**
 * Stand-in for AnySDK's user (sign-in) system. The functions a channel supports are the comma
 * list in the system property anysdk.functions; login gives a local user id. Results go to the
 * listener: 2 logged in, 5 login failed, 7/8 logout, 12 exit page, 13 anti-addiction query,
 * 14 real-name register, 15/16 account switch.
 */
public class AnySDKUser {
	private static final String TAG = "AnySDKUser";
	private static final AnySDKUser sInstance = new AnySDKUser();
	private static int sUsers = 0;
	private AnySDKListener mListener;
	private String mUserId = null;

	public static AnySDKUser getInstance() {
		return sInstance;
	}

	public void setListener(AnySDKListener listener) {
		mListener = listener;
	}

	public boolean isFunctionSupported(String name) {
		return Arrays.asList(System.getProperty("anysdk.functions", "").split(",")).contains(name);
	}

	public void login() {
		if (!AnySDK.getInstance().inited) {
			answer(5, "login failed: SDK not initialised");
			return;
		}
		mUserId = "local" + (++sUsers);
		answer(2, "login success");
	}

	public boolean isLogined() {
		return mUserId != null;
	}

	public String getUserID() {
		return mUserId;
	}

	public void callFunction(String name) {
		callFunction(name, null);
	}

	public void callFunction(String name, AnySDKParam param) {
		if (!isFunctionSupported(name)) {
			Log.d(TAG, "not supported: " + name);
			return;
		}
		Log.d(TAG, "callFunction " + name + (param == null ? "" : " " + param.value));
		if (name.equals("logout")) {
			boolean logined = isLogined();
			mUserId = null;
			answer(logined ? 7 : 8, logined ? "logout success" : "logout failed: not logged in");
		} else if (name.equals("accountSwitch")) {
			if (isLogined()) {
				mUserId = "local" + (++sUsers);
				answer(15, "account switched");
			} else {
				answer(16, "account switch failed: not logged in");
			}
		} else if (name.equals("antiAddictionQuery")) {
			answer(13, "antiAddictionQuery: adult");
		} else if (name.equals("realNameRegister")) {
			answer(14, "realNameRegister: registered");
		} else if (name.equals("exit")) {
			answer(12, "exit page");
		}
	}

	private void answer(int code, String msg) {
		Log.d(TAG, code + " " + msg);
		if (mListener != null) {
			mListener.onCallBack(code, msg);
		}
	}
}
