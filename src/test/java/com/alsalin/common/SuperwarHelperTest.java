/*
 * Tests of SuperwarHelper's static methods on a launched game. They cover network state through a
 * shadowed ConnectivityManager, URL checks against a local HTTP server, the clipboard, platform
 * and log tags, video playback in VideoActivity, and the scheduled restart. After each call, the
 * effect is checked through Robolectric shadows, through what the game printed, or through the
 * exit status GameTest trapped.
 */
package com.alsalin.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.WindowManager;

import com.alsalin.AnySDK.AnySDKHelper;
import com.alsalin.playvideo.CustomVideoView;
import com.alsalin.playvideo.VideoActivity;
import com.alsalin.superwar.GameTest;
import com.alsalin.superwar.STGame;
import com.alsalin.superwar.baidu.R;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowVideoView;

public class SuperwarHelperTest extends GameTest {
	/**
	 * Builds a connected, available network of the given type with subtype 0.
	 */
	private static NetworkInfo network(int type) {
		return ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED);
	}

	@Test
	public void networkState() {
		launch();
		ConnectivityManager cm = (ConnectivityManager) Global.context.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(network(ConnectivityManager.TYPE_WIFI));
		// With Wi-Fi active, getConnectedType returns TYPE_WIFI and both availability checks are
		// true.
		assertEquals(ConnectivityManager.TYPE_WIFI, SuperwarHelper.getConnectedType());
		assertTrue(SuperwarHelper.isNetworkAvailable() && SuperwarHelper.checkNetWorkConnect());

		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, network(ConnectivityManager.TYPE_MOBILE));
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_BLUETOOTH, network(ConnectivityManager.TYPE_BLUETOOTH));
		// The mobile and Bluetooth networks are both connected, yet the answers differ, so the
		// result depends on the type asked about and not only on whether that network is
		// connected.
		assertTrue(SuperwarHelper.isWifiConnected(ConnectivityManager.TYPE_MOBILE));
		assertFalse(SuperwarHelper.isWifiConnected(ConnectivityManager.TYPE_BLUETOOTH));

		// With no active network, the type is -1 and both checks are false.
		shadowOf(cm).setActiveNetworkInfo(null);
		assertEquals(-1, SuperwarHelper.getConnectedType());
		assertFalse(SuperwarHelper.isNetworkAvailable() || SuperwarHelper.checkNetWorkConnect());
	}

	@Test
	public void checkUrlWantsA200() throws Exception {
		// Port 0 lets the system pick a free port, which is read back through getAddress.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			// Only "/ok" answers 200. Every other path gets 404 with no body, since the length is
			// -1.
			exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/ok") ? 200 : 404, -1);
			exchange.close();
		});
		server.start();
		String base = "http://127.0.0.1:" + server.getAddress().getPort();
		try {
			assertTrue(SuperwarHelper.checkURL(base + "/ok"));
			assertFalse(SuperwarHelper.checkURL(base + "/missing"));
		} finally {
			server.stop(0);
		}
		// Once the server has stopped the connection fails, and checkURL returns false rather than
		// throwing.
		assertFalse(SuperwarHelper.checkURL(base + "/ok"));
	}

	@Test
	public void clipboardPlatformAndLogs() {
		STGame game = launch();
		SuperwarHelper.copyText("邀请码 A7");
		ClipboardManager clipboard = (ClipboardManager) game.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("邀请码 A7", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals("ANYSDK", SuperwarHelper.getPlatform());
		SuperwarHelper.setAlias("alias7");
		AnySDKHelper.luaLog("from lua");
		// setAlias logs under the tag "setalias = " and luaLog under "LUA".
		assertTrue(logs("setalias = ").contains("alias7") && logs("LUA").contains("from lua"));
	}

	/**
	 * Robolectric records started activities instead of launching them, so VideoActivity is built
	 * here from the recorded intent.
	 */
	private static ActivityController<VideoActivity> play(STGame game, String path) {
		SuperwarHelper.playVideo(path);
		Intent intent = shadowOf(game).getNextStartedActivity();
		return Robolectric.buildActivity(VideoActivity.class, intent).setup();
	}

	private static ShadowVideoView video(VideoActivity activity) {
		return shadowOf((CustomVideoView) activity.findViewById(R.id.CustomVideoView));
	}

	@Test
	public void playVideo() {
		STGame game = launch();
		ActivityController<VideoActivity> first = play(game, "/sdcard/op.mp4");
		VideoActivity activity = first.get();
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		// The view's static WIDTH takes the screen width.
		assertEquals(activity.getResources().getDisplayMetrics().widthPixels, CustomVideoView.WIDTH);
		assertEquals("/sdcard/op.mp4", video(activity).getVideoPath());
		assertEquals(ShadowVideoView.START, video(activity).getCurrentVideoState());
		// Pausing and then resuming finishes the screen, so playback does not carry on after the
		// game comes back.
		first.pause().resume();
		assertTrue(activity.isFinishing());

		VideoActivity second = play(game, "/sdcard/op.mp4").get();
		assertFalse(second.isFinishing());
		assertEquals(ShadowVideoView.START, video(second).getCurrentVideoState());
		// The skip button finishes the screen, and so does the completion listener below.
		second.findViewById(R.id.PassBtn).performClick();
		assertTrue(second.isFinishing());

		VideoActivity third = play(game, "/sdcard/op.mp4").get();
		video(third).getOnCompletionListener().onCompletion(null);
		assertTrue(third.isFinishing());

		// With Global.videoUrl the view's path stays null, so that address is never passed to
		// setVideoPath.
		assertNull(video(play(game, Global.videoUrl).get()).getVideoPath());
	}

	@Test
	public void restartSchedulesTheGameAndExits() {
		STGame game = launch();
		long now = System.currentTimeMillis();
		try {
			// restart ends in System.exit, which GameTest turns into a SecurityException that is
			// caught here.
			SuperwarHelper.restart(10);
		} catch (SecurityException trapped) {
		}
		assertTrue(printed.toString().contains("cleanDiskFiles()"));
		assertEquals(Integer.valueOf(0), exitStatus);
		AlarmManager alarms = (AlarmManager) game.getSystemService(Context.ALARM_SERVICE);
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
		assertEquals(AlarmManager.RTC, alarm.getType());
		// With 10 passed in, the RTC alarm fires 2 to 3 seconds after the call.
		assertTrue(alarm.getTriggerAtMs() >= now + 2000 && alarm.getTriggerAtMs() <= now + 3000);
		// The alarm's pending intent starts STGame again.
		assertEquals(STGame.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
	}
}
