/*
 * Checks where the game chooses to write its files and what it sets up on launch. The write folder
 * is files/FileDir inside the app data folder when that partition has room or when no card is
 * mounted. It becomes the card's package folder when the data partition is full. When neither has
 * room, a dialog appears and the app exits with status 1. freeSpace(50, 500) leads to the card,
 * while freeSpace(50, 50) leads to the exit dialog.
 */
package com.alsalin.superwar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.view.ViewGroup;

import com.alsalin.AnySDK.AnySDKHelper;
import com.alsalin.common.Global;
import com.alsalin.playvideo.VideoActivity;
import com.anysdk.framework.java.AnySDKUser;

import java.io.File;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The start: launches STGameApplication and STGame through create, start and resume, as Android
 * does, and shows what the game sets up.
 */
public class STGameStart extends GameTest {
	@Test
	public void launchesTheGame() {
		STGame game = launch();

		String folder = game.getFilesDir().getParent() + "/files/FileDir/";
		// folderWrite is compared as a string, so it must end with the slash.
		assertEquals(folder, STGame.folderWrite);
		assertTrue(new File(folder).isDirectory());
		// printed collects the native calls, which must have received the apk path and the chosen
		// folder.
		String natives = printed.toString();
		assertTrue(natives, natives.contains("setApkPath(" + game.getApplicationInfo().sourceDir + ")"));
		assertTrue(natives, natives.contains("setWritePath(" + folder + ")"));

		assertTrue(logs("AnySDK").contains("init"));
		// Login only succeeds after AnySDK.init (checked above); idle() runs queued work so the
		// answer reaches the Lua log with ret 0.
		AnySDKHelper.loginCallback = 1;
		AnySDKUser.getInstance().login();
		idle();
		assertTrue(lua().contains("loginCallback {\"ret\":0"));

		assertSame(game, Global.superwar);
		assertEquals(VideoActivity.class.getName(), Global.intent.getComponent().getClassName());
		assertNotNull(Global.clipboard);
		assertNotNull(Global.context);
		ViewGroup content = game.findViewById(android.R.id.content);
		assertTrue(content.getChildAt(0) instanceof Cocos2dxGLSurfaceView);
	}

	@Test
	public void writesOnTheCardWhenTheDataPartitionIsFull() {
		freeSpace(50, 500);
		STGame game = Robolectric.buildActivity(STGame.class).setup().get();

		assertEquals(Environment.getExternalStorageDirectory() + "/" + game.getPackageName() + "/", STGame.folderWrite);
	}

	@Test
	public void writesInsideWhenNoCardIsMounted() {
		// With the card removed, the inside folder is used.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		STGame game = launch();

		assertEquals(game.getFilesDir().getParent() + "/files/FileDir/", STGame.folderWrite);
	}

	@Test
	public void endsWhenNoStorageIsLeft() {
		freeSpace(50, 50);
		Robolectric.buildActivity(STGame.class).setup();

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("手机内存不足，使用SD卡请准备至少100M以上空间!", shadowOf(dialog).getMessage());
		// Positive ends the app with status 1.
		click(dialog, DialogInterface.BUTTON_POSITIVE);
		assertEquals(Integer.valueOf(1), exitStatus);
	}
}
