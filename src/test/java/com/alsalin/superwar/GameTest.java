package com.alsalin.superwar;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Environment;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.security.Permission;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowStatFs;

/**
 * Starts the game as Android does, with System.exit trapped (exitStatus) and what the native
 * library prints kept in printed.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTest {
	/**
	 * volatile so an exit trapped on another thread is seen by the test thread.
	 */
	protected static volatile Integer exitStatus;
	/**
	 * Static and reset before each test.
	 */
	protected static final ByteArrayOutputStream printed = new ByteArrayOutputStream();
	protected ActivityController<STGame> controller;
	/** The default handler the game set; the test's own is put back at once. */
	protected Thread.UncaughtExceptionHandler gameHandler;
	private Thread.UncaughtExceptionHandler handler;
	private PrintStream out;

	@Before
	public void trapExit() {
		exitStatus = null;
		printed.reset();
		handler = Thread.getDefaultUncaughtExceptionHandler();
		out = System.out;
		System.setOut(new PrintStream(new OutputStream() {
			public void write(int b) {
				// Output still reaches the real stream as well as printed.
				out.write(b);
				printed.write(b);
			}
		}, true));
		System.setSecurityManager(new SecurityManager() {
			// Everything but exit is allowed.
			public void checkPermission(Permission perm) {
			}

			public void checkExit(int status) {
				exitStatus = status;
				// Throwing stops System.exit from ending the test JVM; callers catch this
				// SecurityException.
				throw new SecurityException("exit " + status);
			}
		});
		// Each test starts with a mounted card; tests may change it.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@After
	public void releaseExit() {
		System.setSecurityManager(null);
		System.clearProperty("anysdk.functions");
		System.clearProperty("anysdk.channel");
		System.clearProperty("anysdk.iap");
		System.setOut(out);
		// The test's handler is put back last, after the exit trap is lifted.
		Thread.setDefaultUncaughtExceptionHandler(handler);
	}

	/** Free space, in MB, on the data partition and the SD card. */
	protected static void freeSpace(int dataMB, int sdMB) {
		// The shadow uses 4096-byte blocks, so 256 free blocks make 1 MB: 100 MB is 25600 blocks;
		// 1 << 20 is the total block count.
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 1 << 20, dataMB * 256, dataMB * 256);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, sdMB * 256, sdMB * 256);
	}

	protected STGame launch() {
		freeSpace(500, 500);
		controller = Robolectric.buildActivity(STGame.class).setup();
		// The game installs its own handler during setup; it is kept in gameHandler and the test's
		// restored.
		gameHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(handler);
		return controller.get();
	}

	protected static void idle() {
		// Runs only tasks due now; delayed ones need the clock moved on.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Clicks a dialog button and runs what it posts; an exit it reaches is trapped. */
	protected static void click(AlertDialog dialog, int which) {
		try {
			dialog.getButton(which).performClick();
			idle();
		} catch (SecurityException trapped) {
		}
	}

	/** What reached Lua through the bridge stand-in. */
	protected static String lua() {
		return logs("Cocos2dxLuaJavaBridge");
	}

	protected static String logs(String tag) {
		StringBuilder sb = new StringBuilder();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			// One line per log entry, each ending in '\n'.
			sb.append(item.msg).append('\n');
		}
		return sb.toString();
	}
}
