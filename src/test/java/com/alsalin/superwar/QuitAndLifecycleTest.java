package com.alsalin.superwar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.PowerManager;
import android.view.KeyEvent;

import com.alsalin.superwar.baidu.R;

import java.util.Collections;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowProcess;

public class QuitAndLifecycleTest extends GameTest {
	/**
	 * Presses back once the last accepted press (of any test) is more than a second ago, and
	 * returns the dialog that this press shows.
	 */
	private static AlertDialog pressBack() throws InterruptedException {
		// 1100 ms leaves a margin over the one-second gap, because the last accepted press may
		// come from an earlier test.
		Thread.sleep(1100);
		// The dialog shown before the press is kept so the loop can tell when a new one appears;
		// if none appears in time, this old one (or null) is returned.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		STGame.onBackKeyClick();
		for (int i = 0; i < 100 && ShadowAlertDialog.getLatestAlertDialog() == before; i++) {
			Thread.sleep(20);
		}
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Clicks on the test thread; the dialog's own thread runs the listener. */
	private static void clickAndWait(AlertDialog dialog, int which, BooleanSupplier done) throws InterruptedException {
		dialog.getButton(which).performClick();
		// If done never turns true, the loop gives up after about two seconds without failing, and
		// the asserts that follow report it.
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			Thread.sleep(20);
		}
	}

	@Test
	public void backKeyAsksBeforeQuitting() throws Exception {
		STGame game = launch();

		AlertDialog dialog = pressBack();
		assertEquals(game.getString(R.string.sure), shadowOf(dialog).getTitle());
		assertEquals(game.getString(R.string.quitContext), shadowOf(dialog).getMessage());
		// Not cancelable, so only the buttons can close it.
		assertFalse(shadowOf(dialog).isCancelable());
		// Negative only dismisses: the wait ends once the dialog is hidden, then no exit code and
		// no finishing are expected.
		clickAndWait(dialog, DialogInterface.BUTTON_NEGATIVE, () -> !dialog.isShowing());
		assertNull(exitStatus);
		assertFalse(game.isFinishing());

		// pressBack sleeps again, so this press falls outside the one-second gap and shows a fresh
		// dialog.
		AlertDialog again = pressBack();
		// Positive both finishes the activity and records exit status 0.
		clickAndWait(again, DialogInterface.BUTTON_POSITIVE, () -> exitStatus != null);
		assertTrue(game.isFinishing());
		assertEquals(Integer.valueOf(0), exitStatus);
	}

	@Test
	public void secondPressWithinASecondIsIgnored() throws Exception {
		launch();
		pressBack();
		// Sent right after the accepted press, well inside one second, so it must not show a
		// second dialog.
		STGame.onBackKeyClick();
		Thread.sleep(200);
		assertEquals(1, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void sdkExitReplacesTheDialog() throws Exception {
		launch();
		// With exit listed as supported, the back key goes to AnySDKUser.callFunction("exit"),
		// which logs "callFunction exit".
		System.setProperty("anysdk.functions", "exit");
		Thread.sleep(1100);
		// A SecurityException raised on the way out is swallowed so the log and exitStatus can
		// still be checked.
		try {
			STGame.onBackKeyClick();
		} catch (SecurityException trapped) {
		}
		assertTrue(logs("AnySDKUser").contains("callFunction exit"));
		assertEquals(Integer.valueOf(0), exitStatus);
	}

	@Test
	public void glViewBackKeyAsksBeforeQuitting() {
		STGame game = launch();
		// Uses the view's own onKeyDown rather than onBackKeyClick; the dialog is read straight
		// away with no polling.
		game.onCreateGLSurfaceView().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(game.getString(R.string.quitContext), shadowOf(dialog).getMessage());
		click(dialog, DialogInterface.BUTTON_POSITIVE);
		// This path ends by killing the process, which ShadowProcess records, rather than by
		// setting exitStatus.
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	@Test
	public void lifecycleReachesTheSdk() {
		System.setProperty("anysdk.functions", "pause,destroy");
		STGame game = launch();
		// The wake lock is held while the activity is resumed and released on pause.
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		controller.pause();
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		game.onActivityResult(1, 2, null);
		controller.newIntent(new Intent());
		controller.stop().restart().start().resume();
		assertFalse(logs("AnySDKUser").contains("callFunction pause"));

		ActivityManager am = (ActivityManager) game.getSystemService(Context.ACTIVITY_SERVICE);
		// Empties the running-process list; before this, pauses do not log "callFunction pause".
		shadowOf(am).setProcesses(Collections.<ActivityManager.RunningAppProcessInfo>emptyList());
		controller.pause().stop().restart().start().resume();
		controller.pause().resume();
		assertEquals(2, logs("AnySDKUser").split("callFunction pause").length);
		controller.pause().stop().destroy();

		// Each callback is handed to PluginWrapper in order; start and create are absent because
		// the stub has no such calls.
		assertEquals("onResume\nonPause\nonActivityResult 1 2\nonNewIntent\nonStop\nonRestart\nonResume\n"
				+ "onPause\nonStop\nonRestart\nonResume\nonPause\nonResume\nonPause\nonStop\nonDestroy\n", logs("PluginWrapper"));
		assertEquals("startSession\nstopSession\nstartSession\nstopSession\nstartSession\nstartSession\nstopSession\n", logs("AnySDKAnalytics"));
		// Destroy reaches both the SDK's destroy function and AnySDK.release.
		assertTrue(logs("AnySDKUser").contains("callFunction destroy"));
		assertTrue(logs("AnySDK").contains("release"));
	}
}
