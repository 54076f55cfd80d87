package com.anysdk.framework.java;

import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for AnySDK's pay system. The pay plugins are the comma list in the system property
 * anysdk.iap (default 000000). A payment answers unpaid (1) unless a test's own call to
 * setPaid(true) set a paid answer (0); info without id, name or price answers 4.
 */
public class AnySDKIAP {
	private static final AnySDKIAP sInstance = new AnySDKIAP();
	private static int sOrders = 0;
	private AnySDKListener mListener;
	private final Map<String, String> mOrderIds = new HashMap<String, String>();
	private boolean mPaid = false;

	public static AnySDKIAP getInstance() {
		return sInstance;
	}

	public void setListener(AnySDKListener listener) {
		mListener = listener;
	}

	/** Only tests call this: the answer of later payments. */
	public void setPaid(boolean paid) {
		mPaid = paid;
	}

	public ArrayList<String> getPluginId() {
		return new ArrayList<String>(Arrays.asList(System.getProperty("anysdk.iap", "000000").split(",")));
	}

	public void payForProduct(String pluginId, Map<String, String> info) {
		Log.d("AnySDKIAP", "payForProduct " + pluginId + " " + info);
		if (info.get("Product_Id") == null || info.get("Product_Name") == null || info.get("Product_Price") == null) {
			mListener.onCallBack(4, "product info incomplete");
			return;
		}
		mOrderIds.put(pluginId, pluginId + "-" + (++sOrders));
		mListener.onCallBack(mPaid ? 0 : 1, mPaid ? "paid" : "not paid");
	}

	public String getOrderId(String pluginId) {
		String orderId = mOrderIds.get(pluginId);
		return orderId == null ? "" : orderId;
	}

	public void resetPayState() {
		Log.d("AnySDKIAP", "resetPayState");
	}
}
