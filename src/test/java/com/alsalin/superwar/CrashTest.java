/*
 * Tests of crash handling. An uncaught Java exception goes through STGame.uncaughtException, which
 * writes a timestamped log to STGame.folderWrite, sends it to the dump server and exits with 1. A
 * native crash instead opens CrashHandler, whose report button collects a log in the background,
 * sends it and finishes. If that takes 3 seconds, a failure dialog shows, files are cleaned and
 * the game exits with 0. Native calls are seen through what was printed.
 */
package com.alsalin.superwar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.alsalin.superwar.baidu.R;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.MessageFormat;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

public class CrashTest extends GameTest {
	private static File onlyFile(String pattern) {
		// Exactly one file must match. The patterns tell the Java log, which uses underscores,
		// from the native one, which uses hyphens.
		File[] files = new File(STGame.folderWrite).listFiles((dir, name) -> name.matches(pattern));
		assertEquals(1, files.length);
		return files[0];
	}

	private static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	@Test
	public void uncaughtExceptionWritesTheCrashLog() throws Exception {
		STGame game = launch();
		// launch captured the default handler the game installed, and that handler is the game
		// itself.
		assertSame(game, gameHandler);
		try {
			game.uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
		} catch (SecurityException trapped) {
		}

		assertEquals(Integer.valueOf(1), exitStatus);
		File log = onlyFile("android-\\d{8}_\\d\\d_\\d\\d_\\d\\d_\\d{3}\\.txt");
		String text = read(log);
		assertTrue(text, text.contains("STGamePush: [STGameApplication] onCreate"));
		// Splitting gives one more piece than there are matches, so the exception text appears
		// exactly twice.
		assertEquals(2, text.split("java.lang.IllegalStateException: boom").length - 1);
		// Device fields are written as fake stack frames such as "Android.MODEL(".
		assertTrue(text, text.contains("at Android.MODEL(") && text.contains("at Android.FINGERPRINT("));
		assertTrue(printed.toString().contains("sendToDumpServer(" + log.getName() + ", androidDump-Java)"));
	}

	@Test
	public void exitsWhenTheCrashLogCannotBeWritten() {
		STGame game = launch();
		// Writing to a folder that does not exist fails. The game still exits with 1, but nothing
		// is sent.
		STGame.folderWrite = "/nonexistent/";
		try {
			game.uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
		} catch (SecurityException trapped) {
		}
		assertEquals(Integer.valueOf(1), exitStatus);
		assertFalse(printed.toString().contains("sendToDumpServer"));
	}

	private CrashHandler openCrashHandler() {
		STGame game = launch();
		// onNativeCrash starts CrashHandler, which is built here from the recorded intent.
		STGame.onNativeCrash();
		Intent intent = shadowOf(game).getNextStartedActivity();
		assertEquals(CrashHandler.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(CrashHandler.class, intent).setup().get();
	}

	@Test
	public void nativeCrashReportsTheLog() throws Exception {
		CrashHandler crash = openCrashHandler();
		assertEquals(crash.getString(R.string.crash_title), crash.getTitle());
		String message = MessageFormat.format(crash.getString(R.string.crashed), crash.getString(R.string.app_name));
		assertEquals(message, ((TextView) crash.findViewById(R.id.crashText)).getText().toString());

		crash.findViewById(R.id.report).performClick();
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		// Polls for up to 2 s until the screen finishes.
		for (int i = 0; i < 100 && !crash.isFinishing(); i++) {
			Thread.sleep(20);
			idle();
		}

		assertTrue(crash.isFinishing());
		assertFalse(progress.isShowing());
		File log = onlyFile("android-\\d{8}-\\d\\d-\\d\\d-\\d\\d-\\d{3}\\.txt");
		assertTrue(read(log).contains("crash: doInBackground begin"));
		assertTrue(printed.toString().contains("sendToDumpServer(" + log.getName() + ", androidDump-Java)"));
	}

	@Test
	public void reportTimesOutAfterThreeSeconds() {
		CrashHandler crash = openCrashHandler();
		// An executor that drops its tasks means the background work never runs, so only the
		// timeout can end the report.
		ShadowPausedAsyncTask.overrideExecutor(neverRuns -> { });
		crash.findViewById(R.id.report).performClick();
		Dialog progress = ShadowDialog.getLatestDialog();
		try {
			// Advancing the main looper by 3 seconds fires the timeout. The exit it reaches is
			// trapped.
			ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		} catch (SecurityException trapped) {
		}

		assertFalse(progress.isShowing());
		AlertDialog failed = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(MessageFormat.format(crash.getString(R.string.get_log_failed), crash.getString(R.string.author_email)),
				shadowOf(failed).getMessage());
		assertTrue(printed.toString().contains("cleanDiskFiles()"));
		// This run exits with 0, unlike the 1 of an uncaught Java exception.
		assertEquals(Integer.valueOf(0), exitStatus);
	}

	@Test
	public void closeFinishesTheScreen() {
		CrashHandler crash = openCrashHandler();
		// Close only finishes the screen.
		crash.findViewById(R.id.close).performClick();
		assertTrue(crash.isFinishing());
	}
}
