/*
 * Static helpers, called from the game side, that reach the platform through the objects kept in
 * Global. The network checks read the ConnectivityManager from Global.context, copyText uses
 * Global.clipboard, and versionUpdate, playVideo and restart act on Global.superwar. playVideo
 * passes its path to the player under the key videoPath, which VideoActivity reads. restart runs
 * disk cleanup, a scheduled relaunch and process exit, in that order.
 */
package com.alsalin.common;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;

import com.alsalin.superwar.MemoryInfo;
import com.alsalin.superwar.STGame;

import java.net.HttpURLConnection;
import java.net.URL;

public class SuperwarHelper {

	/**
	 * 开启版本更新（需SD卡空间足够）
	 * 
	 * @param packageUrl
	 * @param customerServiceUrl
	 * @param versionFileUrl
	 * @param updateMessage
	 * @param verify
	 * @param tipsType
	 */
	public static void versionUpdate(final String packageUrl,
			final String customerServiceUrl, final String versionFileUrl,
			final String updateMessage, final boolean verify,
			final int tipsType) {
		// With 100 MB or less of free external storage, checkSDSize shows a blocking dialog and
		// returns false, so no update starts.
		if (MemoryInfo.checkSDSize()) {
			Global.superwar.versionUpdate(packageUrl, customerServiceUrl,
					versionFileUrl, updateMessage, verify, tipsType);
		}
	}

	/**
	 * setAlias 仅记录别名
	 */
	public static void setAlias(String alias) {
		Log.i("setalias = ", alias);
	}

	/**
	 * 获得网络的类型
	 */
	public static int getConnectedType() {
		// Returns a ConnectivityManager TYPE_ constant for an available active network, or -1 when
		// there is no context or no available active network.
		if (Global.context != null) {
			ConnectivityManager mConnectivityManager = (ConnectivityManager) Global.context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mNetworkInfo = mConnectivityManager
					.getActiveNetworkInfo();
			if (mNetworkInfo != null && mNetworkInfo.isAvailable()) {
				return mNetworkInfo.getType();
			}
		}
		return -1;
	}

	/**
	 * 检测网络是否可用
	 */
	public static boolean isNetworkAvailable() {
		if (Global.context != null) {
			ConnectivityManager mConnectivityManager = (ConnectivityManager) Global.context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mNetworkInfo = mConnectivityManager
					.getActiveNetworkInfo();
			if (mNetworkInfo != null) {
				return mNetworkInfo.isAvailable();
			}
		}
		return false;
	}

	/**
	 * 复制文本
	 */
	public static void copyText(String text) {
		// Global.clipboard must be assigned before this is called.
		Global.clipboard.setText(text);
		Log.i("copytext = ", text);
	}

	/**
	 * 获取平台类型
	 * 
	 * @return 平台类型
	 */
	public static String getPlatform() {
		return "ANYSDK";
	}

	/**
	 * 播放视频
	 * 
	 * @param videoUrl
	 *            视频播放路径
	 * */
	public static void playVideo(String videoUrl) {
		Log.i("playVideo", "playVideo = " + videoUrl);
		Bundle mBundle = new Bundle();
		mBundle.putString("videoPath", videoUrl);
		// Global.intent must already be built; each call overwrites the videoPath extra on that
		// one shared Intent.
		Global.intent.putExtras(mBundle);
		Global.superwar.startActivity(Global.intent);
	}

	/**
	 * 通过wifi 判断网络是否连接
	 * 
	 * @param networkType
	 *            网络的类型 ：wifi or gprs 等
	 * @return 网络是否可用
	 */
	public static boolean isWifiConnected(int networkType) {
		if (Global.context != null) {
			// Only the mobile and Wi-Fi types are looked up; any other type, or a null context,
			// gives false.
			if (networkType == ConnectivityManager.TYPE_MOBILE
					|| networkType == ConnectivityManager.TYPE_WIFI) {
				ConnectivityManager mConnectivityManager = (ConnectivityManager) Global.context
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo mNetworkInfo = mConnectivityManager
						.getNetworkInfo(networkType);
				if (mNetworkInfo != null) {
					return mNetworkInfo.isAvailable();
				}
			}
		}
		return false;
	}

	/**
	 * 重启游戏
	 */
	public static void restart(final int delay) {
		// Runs on the UI thread, so the sleep below blocks the UI for delay milliseconds before
		// the process exits.
		Global.superwar.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				STGame.cleanDiskFiles();

				Intent intent = new Intent(STGame.getContext(), STGame.class);
				PendingIntent restartIntent = PendingIntent.getActivity(
						Global.context, 954362, intent,
						Intent.FLAG_ACTIVITY_NEW_TASK);
				AlarmManager mgr = (AlarmManager) STGame.getContext()
						.getSystemService(Context.ALARM_SERVICE);
				// The alarm has to be set before System.exit, because it is what brings the
				// activity back after the process dies; it fires 2 s after the delay.
				mgr.set(AlarmManager.RTC, System.currentTimeMillis() + delay + 2000,
						restartIntent);

				try {
					Thread.sleep(delay);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				System.exit(0);
			}
		});
	}

	/**
	 * 检测网络是否可用
	 * 
	 * @param httpUrl
	 *            检测网址URL
	 */
	public static boolean checkURL(String httpUrl) {
		// Blocking HTTP request; only a 200 response counts as success, and any exception, such as
		// a malformed URL or no network, gives false.
		HttpURLConnection conn;
		boolean goodConnection = false;
		try {
			URL url = new URL(httpUrl);
			conn = (HttpURLConnection) url.openConnection();
			int code = conn.getResponseCode();
			conn.disconnect();
			if (code == HttpURLConnection.HTTP_OK) {
				goodConnection = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return goodConnection;
	}

	/**
	 * 检测联网状态
	 * */
	public static boolean checkNetWorkConnect() {
		if (Global.context != null) {
			ConnectivityManager mConnectivityManager = (ConnectivityManager) Global.context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mNetworkInfo = mConnectivityManager
					.getActiveNetworkInfo();
			if (mNetworkInfo != null) {
				// Unlike isNetworkAvailable, this requires the active network to be connected, not
				// only available.
				return mNetworkInfo.isConnected();
			}
		}
		return false;
	}
}
