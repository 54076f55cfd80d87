/*
 * Robolectric tests of AnySDKHelper, steered by system properties that set the channel and the
 * functions the SDK reports as supported. Each test first calls start, which launches the game,
 * logs out and clears the log, so only later calls are seen. Results are read back as log lines:
 * Lua calls come through lua(), and SDK calls through the "AnySDKUser" tag. GameTest clears the
 * properties after each test.
 */
package com.alsalin.AnySDK;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.alsalin.superwar.GameTest;
import com.anysdk.framework.java.AnySDK;
import com.anysdk.framework.java.AnySDKUser;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class AnySDKHelperTest extends GameTest {
	/**
	 * This prefix is followed by the JSON result and a newline, since logs ends each entry with
	 * '\n'.
	 */
	private static final String LOGIN = "callLuaGlobalFunctionWithString loginCallback ";
	private static final String RESTART = "callLuaGlobalFunctionWithString restartLUA";

	/** Starts the game on a channel whose SDK supports the given functions, logged out. */
	private void start(String channel, String functions) {
		launch();
		System.setProperty("anysdk.channel", channel);
		// logout is always added to the supported list so that the logout call below reaches the
		// SDK.
		System.setProperty("anysdk.functions", "logout," + functions);
		AnySDKUser.getInstance().callFunction("logout");
		idle();
		// This drops the log lines of the launch and the logout, so assertions see only what the
		// test itself causes.
		ShadowLog.clear();
	}

	@Test
	public void loginReachesLua() {
		start("000000", "showToolBar");
		AnySDKHelper.login(5, false);
		idle();

		assertTrue(AnySDKHelper.checkLogin());
		// A successful login gives ret 0 with the user id. Because showToolBar is supported, the
		// toolbar is also shown with argument 3.
		assertEquals(LOGIN + "{\"ret\":0,\"userId\":\"" + AnySDKHelper.getUserId() + "\"}\n", lua());
		assertTrue(logs("AnySDKUser").contains("callFunction showToolBar 3"));
	}

	@Test
	public void refusedLoginAndNoHandle() {
		start("000000", "");
		// With the SDK released, login gives ret 1 and checkLogin stays false.
		AnySDK.getInstance().release();
		AnySDKHelper.login(5, false);
		idle();
		assertEquals(LOGIN + "{\"ret\":1}\n", lua());
		assertFalse(AnySDKHelper.checkLogin());

		ShadowLog.clear();
		AnySDKHelper.initAnySDK();
		// After initAnySDK, a login with callback 0 succeeds, yet nothing reaches Lua.
		AnySDKHelper.login(0, false);
		idle();
		assertTrue(AnySDKHelper.checkLogin());
		assertEquals("", lua());
	}

	@Test
	public void logoutRestartsLuaOnItsChannels() {
		// On channel 000005, logout hides the toolbar and restarts Lua with an empty argument. On
		// 000000 the same logout sends nothing to Lua.
		start("000005", "hideToolBar");
		AnySDKUser.getInstance().login();
		idle();
		ShadowLog.clear();
		AnySDKHelper.logout();
		idle();
		assertTrue(logs("AnySDKUser").contains("callFunction hideToolBar"));
		assertEquals(RESTART + " \n", lua());

		System.setProperty("anysdk.channel", "000000");
		AnySDKUser.getInstance().login();
		idle();
		ShadowLog.clear();
		AnySDKHelper.logout();
		idle();
		assertEquals("", lua());

		// A second logout, with no user logged in, shows the failure toast.
		AnySDKHelper.logout();
		idle();
		assertEquals("登出失败", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void accountSwitchRules() {
		start("000000", "accountSwitch");
		// The callback id is set directly. Calling accountSwitch before any login then reports ret
		// 1.
		AnySDKHelper.loginCallback = 5;
		AnySDKHelper.accountSwitch();
		idle();
		assertEquals(LOGIN + "{\"ret\":1}\n", lua());

		AnySDKUser.getInstance().login();
		idle();
		ShadowLog.clear();
		AnySDKHelper.accountSwitch();
		idle();
		// After a login, switching accounts reports ret 2 with the user id and restart "1".
		assertEquals(LOGIN + "{\"ret\":2,\"userId\":\"" + AnySDKHelper.getUserId() + "\",\"restart\":\"1\"}\n", lua());

		// On channel 000466 with no user logged in, accountSwitch calls the SDK's logout and
		// restarts Lua instead of reporting to the callback.
		System.setProperty("anysdk.channel", "000466");
		AnySDKHelper.logout();
		ShadowLog.clear();
		AnySDKHelper.accountSwitch();
		idle();
		assertEquals(RESTART + " \n", lua());
		assertTrue(logs("AnySDKUser").contains("callFunction logout"));
	}

	@Test
	public void sdkAnswersShowInDialogs() {
		// Each SDK answer appears as an alert, with the answer in the title, a fixed message and
		// an "Ok" button.
		start("000000", "antiAddictionQuery,realNameRegister");
		AnySDKHelper.antiAddictionQuery();
		idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("antiAddictionQuery: adult", shadowOf(dialog).getTitle());
		assertEquals("防沉迷查询回调", shadowOf(dialog).getMessage());
		assertEquals("Ok", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText());

		AnySDKHelper.realNameRegister();
		idle();
		assertEquals("实名注册回调", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void functionsReachTheSdkOnlyWhenSupported() throws Exception {
		start("000000", "");
		AnySDKHelper.submitLoginGameRole(Collections.singletonMap("roleId", "7"));
		AnySDKHelper.showToolBar();
		AnySDKHelper.hideToolBar();
		assertFalse(logs("AnySDKUser").contains("callFunction"));
		ShadowLog.clear();

		// The property is changed without a relaunch and the calls then get through, so the
		// supported list is read on each call. They are logged in call order, with the toolbar
		// again given 3.
		System.setProperty("anysdk.functions", "submitLoginGameRole,showToolBar,hideToolBar");
		AnySDKHelper.submitLoginGameRole(Collections.singletonMap("roleId", "7"));
		AnySDKHelper.showToolBar();
		AnySDKHelper.hideToolBar();
		assertEquals("callFunction submitLoginGameRole {roleId=7}\ncallFunction showToolBar 3\ncallFunction hideToolBar\n",
				logs("AnySDKUser"));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void defaultProductFollowsTheChannel() throws Exception {
		start("000000", "");
		// mProductionInfo is private and static, so it is read by reflection with a null receiver.
		Field info = AnySDKHelper.class.getDeclaredField("mProductionInfo");
		info.setAccessible(true);
		assertEquals("000000", AnySDKHelper.getChannelId());
		assertEquals("monthly", ((Map<String, String>) info.get(null)).get("Product_Id"));

		// initData reads the channel again, and channel 000349 changes the default Product_Id from
		// "monthly" to "10".
		System.setProperty("anysdk.channel", "000349");
		AnySDKHelper.initData();
		assertEquals("10", ((Map<String, String>) info.get(null)).get("Product_Id"));
	}
}
