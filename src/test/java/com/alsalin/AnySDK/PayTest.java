/*
 * Tests of AnySDKHelper.pay. order builds the JSON order as the Lua side passes it, and paid sets
 * the channel, pays with Lua callback 9 and returns the SDK's log. The checks read the result sent
 * to the callback, which is always followed by its release, and the product map the SDK received.
 */
package com.alsalin.AnySDK;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.Button;
import android.widget.LinearLayout;

import com.alsalin.superwar.GameTest;
import com.anysdk.framework.java.AnySDKIAP;

import java.util.Collections;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class PayTest extends GameTest {
	/**
	 * Every key pay reads is present. jsonWithoutAKeyPaysNothing shows that an order missing keys
	 * pays nothing.
	 */
	private static String order(String productId, String roleId) {
		return "{\"Product_Id\":\"" + productId + "\",\"Product_Name\":\"钻石\",\"Product_Price\":\"6\",\"Role_Id\":\""
				+ roleId + "\",\"Role_Name\":\"r\",\"Role_Grade\":\"3\",\"Role_Balance\":\"0\",\"serverName\":\"s1\"}";
	}

	private static String paid(String channel, String productId, String roleId) {
		System.setProperty("anysdk.channel", channel);
		AnySDKHelper.pay(order(productId, roleId), 9);
		idle();
		return logs("AnySDKIAP");
	}

	@Test
	public void payReachesLua() {
		launch();
		// setPaid(true) makes the SDK report success. It is reset afterwards, because
		// failuresReachLua relies on a failed payment when nothing is set.
		AnySDKIAP.getInstance().setPaid(true);
		String sdk = paid("000000", "5", "42");
		AnySDKIAP.getInstance().setPaid(false);

		assertEquals("callLuaFunctionWithString 9 {\"ret\":0,\"desc\":\"Success\"}\nreleaseLuaFunction 9\n", lua());
		// Each entry must be followed by ',' or '}', so one value cannot match as the prefix of a
		// longer one. serverName arrives as Server_Id, Product_Count is 1 and EXT is empty.
		for (String entry : new String[] { "Product_Id=5", "Product_Name=钻石", "Product_Price=6", "Product_Count=1", "Role_Id=42",
				"Role_Name=r", "Role_Grade=3", "Role_Balance=0", "Server_Id=s1", "EXT=" }) {
			assertTrue(sdk, sdk.contains(entry + ",") || sdk.contains(entry + "}"));
		}
		assertEquals(AnySDKIAP.getInstance().getOrderId("000000"), AnySDKHelper.getOrderId());
		assertFalse(AnySDKHelper.getOrderId().isEmpty());
	}

	@Test
	public void failuresReachLua() {
		launch();
		paid("000000", "5", "42");
		assertTrue(lua().startsWith("callLuaFunctionWithString 9 {\"ret\":1,\"desc\":\"fail\"}\nreleaseLuaFunction 9\n"));

		// A payment sent straight to the SDK with an empty map still reaches callback 9, this time
		// with ProductionInforIncomplete.
		AnySDKIAP.getInstance().payForProduct("000000", Collections.<String, String>emptyMap());
		idle();
		assertTrue(lua().endsWith("callLuaFunctionWithString 9 {\"ret\":1,\"desc\":\"ProductionInforIncomplete\"}\nreleaseLuaFunction 9\n"));
	}

	@Test
	public void jsonWithoutAKeyPaysNothing() {
		launch();
		// The order carries only Product_Id, so neither the SDK nor Lua sees anything.
		AnySDKHelper.pay("{\"Product_Id\":\"5\"}", 9);
		idle();
		assertEquals("", logs("AnySDKIAP"));
		assertEquals("", lua());
	}

	@Test
	public void channelRules() {
		launch();
		// On channel 000520 the 20-digit role id is cut to its last 15 digits, "678901234567890",
		// and the full id goes into EXT.
		String sdk = paid("000520", "5", "12345678901234567890");
		assertTrue(sdk, sdk.contains("Role_Id=678901234567890") && sdk.contains("EXT=12345678901234567890"));
		// Channel 000016 replaces product 5 with 3413.
		assertTrue(paid("000016", "5", "42").contains("Product_Id=3413"));
	}

	@Test
	public void severalPluginsAreChosenInADialog() {
		launch();
		// With two IAP plugins listed, pay shows a dialog with one button per plugin and pays
		// nothing until one is clicked. The order id then comes from the plugin that was chosen.
		System.setProperty("anysdk.iap", "000000,000002");
		AnySDKHelper.pay(order("5", "42"), 9);

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("UI PAY", shadowOf(dialog).getTitle());
		LinearLayout buttons = (LinearLayout) shadowOf(dialog).getView();
		assertEquals(2, buttons.getChildCount());
		Button second = (Button) buttons.getChildAt(1);
		assertEquals("支付渠道000002", second.getText());
		assertEquals("", logs("AnySDKIAP"));

		second.performClick();
		idle();
		assertTrue(logs("AnySDKIAP").startsWith("payForProduct 000002 "));
		assertEquals(AnySDKIAP.getInstance().getOrderId("000002"), AnySDKHelper.getOrderId());
	}
}
