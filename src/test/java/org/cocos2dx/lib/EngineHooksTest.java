/*
 * Tests the engine-facing hooks. showDialog and showEditTextDialog post their work, so each is
 * followed by idle() before the latest dialog is read. CocosPlayClient answers as disabled, and
 * its notify and update calls must leave the activity running. A third test switches the client on
 * by reflection to check that init stores the package name.
 */
package org.cocos2dx.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.EditText;

import com.alsalin.superwar.GameTest;
import com.alsalin.superwar.STGame;
import com.cyledor.cocosplay.client.CocosPlayClient;

import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class EngineHooksTest extends GameTest {
	@Test
	public void dialogsGoThroughTheHandler() {
		STGame game = launch();
		game.showDialog("公告", "服务器维护中");
		// The alert is built only when the posted work runs on the main looper.
		idle();
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("公告", shadowOf(alert).getTitle());
		assertEquals("服务器维护中", shadowOf(alert).getMessage());
		assertEquals("Ok", alert.getButton(DialogInterface.BUTTON_POSITIVE).getText());

		game.showEditTextDialog("昵称", "玩家一", 0, 0, 0, 3);
		idle();
		Dialog edit = ShadowDialog.getLatestDialog();
		assertTrue(edit instanceof Cocos2dxEditBoxDialog);
		assertEquals("昵称", shadowOf(edit).getTitle());
		// The stub dialog sets its EditText as the content view, so it is the first child of
		// android.R.id.content.
		EditText input = (EditText) ((ViewGroup) edit.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("玩家一", input.getText().toString());
	}

	@Test
	public void cocosPlayClientIsDisabled() {
		STGame game = launch();
		// The game root is the files folder even while the client is disabled.
		assertEquals(game.getFilesDir().getAbsolutePath(), CocosPlayClient.getGameRoot());
		assertTrue(CocosPlayClient.init(game));
		assertFalse(CocosPlayClient.isEnabled());
		assertFalse(CocosPlayClient.fileExists("src/main.lua"));
		assertEquals("", CocosPlayClient.getCAppID());
		assertFalse(CocosPlayClient.isTrial() || CocosPlayClient.isDemo());
		assertEquals("1.3.0", CocosPlayClient.getVersion());
		assertEquals("4", CocosPlayClient.getClientVersion());
		CocosPlayClient.notifyDemoEnded();
		CocosPlayClient.notifyDemoEndedOnNotFoundResource("res/a.png");
		CocosPlayClient.notifyDemoEndedWithFixedTime(5);
		CocosPlayClient.notifyFileLoaded("src/main.lua");
		CocosPlayClient.updateAssets("http://127.0.0.1/assets");
		idle();
		// None of the calls above may finish the activity while the client is disabled.
		assertFalse(game.isFinishing());
	}

	@Test
	public void anEnabledClientPassesItsPackage() throws Exception {
		STGame game = launch();
		Field enabled = CocosPlayClient.class.getDeclaredField("sIsEnabled");
		Field packageName = CocosPlayClient.class.getDeclaredField("packageName");
		enabled.setAccessible(true);
		packageName.setAccessible(true);
		// Static fields, so set and read with a null target.
		enabled.set(null, true);
		try {
			CocosPlayClient.init(game);
		} finally {
			// Switched back in finally so an exception from init cannot leave the client enabled
			// for later tests.
			enabled.set(null, false);
		}
		assertEquals(game.getPackageName(), packageName.get(null));
	}
}
