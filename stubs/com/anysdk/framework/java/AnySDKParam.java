package com.anysdk.framework.java;

import java.util.Map;

/**
 * Stand-in for AnySDK's function argument.
 */
public class AnySDKParam {
	final Object value;

	public AnySDKParam(int value) {
		this.value = value;
	}

	public AnySDKParam(Map<String, String> value) {
		this.value = value;
	}
}
