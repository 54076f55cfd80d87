/*
 * Tests of the update flow started by SuperwarHelper.versionUpdate: the dialog, the download from
 * a local HTTP server into the app's external files folder, and the install intent served through
 * Cocos2dxApkProvider. update shows the dialog for a loopback address nothing listens on, which
 * serves the tests that never download. The download runs off the main thread, so tests poll the
 * main looper for up to 250 × 20 ms, that is 5 s, until a result appears.
 */
package com.alsalin.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.StrictMode;
import android.view.View;

import com.alsalin.superwar.GameTest;
import com.alsalin.superwar.STGame;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

public class VersionUpdateTest extends GameTest {
	private static AlertDialog update(boolean forced) {
		// tipsType 3 is the Lua callback that hears "cancel".
		SuperwarHelper.versionUpdate("http://127.0.0.1:1/pkg/superwar.apk", "", "", "1.0.1", forced, 3);
		idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void updateDownloadsAndInstalls() throws Exception {
		STGame game = launch();
		// This file in the write folder shows whether a finished update deletes saved data, which
		// is checked at the end.
		File saved = new File(STGame.folderWrite, "saved.dat");
		assertTrue(saved.createNewFile());
		// 300 KB is 307200 / 1048576 ≈ 0.29 MB, the figure the progress text shows. The single
		// nonzero byte lets the comparison catch a shifted or cut-short copy.
		byte[] apk = new byte[300 * 1024];
		apk[1000] = 7;
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/pkg/superwar.apk", exchange -> {
			exchange.sendResponseHeaders(200, apk.length);
			exchange.getResponseBody().write(apk);
			exchange.close();
		});
		server.start();
		Intent install = null;
		try {
			String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/pkg/superwar.apk";
			SuperwarHelper.versionUpdate(url, "", "", "1.0.1", false, 3);
			idle();
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("软件更新", shadowOf(dialog).getTitle());
			// The current version comes from the package info.
			assertEquals("当前版本：1.0.0,发现版本：1.0.1,是否更新", shadowOf(dialog).getMessage());
			StrictMode.enableDeathOnFileUriExposure(); // as Android does for targetSdk 24 and up
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			// Runs the task the click posted, which shows the progress dialog before the download
			// ends.
			shadowOf(Looper.getMainLooper()).runOneTask();
			assertTrue(Global.pd.isShowing());
			for (int i = 0; i < 250 && install == null; i++) {
				Thread.sleep(20);
				idle();
				install = shadowOf(game).getNextStartedActivity();
			}
		} finally {
			StrictMode.disableDeathOnFileUriExposure();
			server.stop(0);
		}

		File file = new File(game.getExternalFilesDir(null), "superwar.apk");
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		// The authority is the package name plus ".apk", and the file name is kept, which
		// Cocos2dxApkProvider maps back to the external files folder.
		assertEquals(Uri.parse("content://com.alsalin.superwar.baidu.apk/superwar.apk"), install.getData());
		assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
		// Reading through the resolver shows that the provider serves the same bytes that were
		// saved.
		assertArrayEquals(apk, game.getContentResolver().openInputStream(install.getData()).readAllBytes());
		assertEquals(100, Global.pd.getProgress());
		assertEquals("更新：0.29M/0.29M", shadowOf(Global.pd).getMessage());
		assertFalse(Global.pd.isShowing());
		assertFalse(saved.exists());
	}

	@Test
	public void aFailedDownloadIsShown() throws Exception {
		STGame game = launch();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// A server with no contexts answers every path with 404, so the download fails.
		server.start();
		try {
			SuperwarHelper.versionUpdate("http://127.0.0.1:" + server.getAddress().getPort() + "/a.apk", "", "", "1.0.1", false, 3);
			idle();
			click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
			// Waits until the progress dialog is hidden.
			for (int i = 0; i < 250 && Global.pd.isShowing(); i++) {
				Thread.sleep(20);
				idle();
			}
		} finally {
			server.stop(0);
		}
		assertEquals("下载失败，请稍后重试", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertNull(shadowOf(game).getNextStartedActivity());
	}

	@Test
	public void onlyAnUnforcedUpdateCanBeDeclined() {
		launch();
		AlertDialog forced = update(true);
		// A forced update hides the decline button.
		assertEquals(View.GONE, forced.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());

		AlertDialog dialog = update(false);
		assertEquals("暂不更新", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText());
		click(dialog, DialogInterface.BUTTON_NEGATIVE);
		// Declining sends "cancel" to callback 3 and then releases it.
		assertEquals("callLuaFunctionWithString 3 cancel\nreleaseLuaFunction 3\n", lua());
	}

	@Test
	public void aFullOrMissingCardStopsTheUpdate() {
		launch();
		// With 500 MB on data and 100 MB on the card, the update stops with the low-space message,
		// and confirming it exits with 1.
		freeSpace(500, 100);
		AlertDialog dialog = update(false);
		assertEquals("手机内存不足，使用SD卡请准备至少100M以上空间!", shadowOf(dialog).getMessage());
		click(dialog, DialogInterface.BUTTON_POSITIVE);
		assertEquals(Integer.valueOf(1), exitStatus);

		// A removed card also exits with 1. exitStatus is cleared first, so this exit is seen on
		// its own.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		exitStatus = null;
		click(update(false), DialogInterface.BUTTON_POSITIVE);
		assertEquals(Integer.valueOf(1), exitStatus);
	}
}
