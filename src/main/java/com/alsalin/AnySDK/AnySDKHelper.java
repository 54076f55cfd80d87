/*
 * Connects the Lua game scripts to the AnySDK user and payment plugins on Android. Lua calls init,
 * then login or pay, passing function handles that are stored in static fields. The SDK calls are
 * made on the UI thread. Results come back through the two listeners set in setListener, which
 * turn numeric codes into JSON and post it to the GL thread, where the Lua functions are called.
 * The fields mProductionInfo, pluginId and the callback handles are shared by all of these steps.
 */
package com.alsalin.AnySDK;

import android.app.AlertDialog;
import android.content.res.Resources;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.anysdk.framework.java.AnySDK;
import com.anysdk.framework.java.AnySDKIAP;
import com.anysdk.framework.java.AnySDKListener;
import com.anysdk.framework.java.AnySDKParam;
import com.anysdk.framework.java.AnySDKUser;
import com.anysdk.framework.java.ToolBarPlaceEnum;
import com.alsalin.common.Global;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

public class AnySDKHelper {
	
	/**
	 * Lua function handle for the pending payment. invokePayCallback releases it right after its
	 * single call, so each pay stores a fresh one first.
	 */
	public static int payCallback = 0;
	/**
	 * Only compared with zero in invokeLoginCallback, where zero suppresses login results. The
	 * result itself goes to the Lua global function named loginCallback, not to this handle.
	 */
	public static int loginCallback = 0;
	
	private static final String TAG_STRING = "ANYSDK";
	/**
	 * Product fields handed to payForProduct. initData fills in defaults and each pay replaces the
	 * whole map, so a chooser button uses whatever map is current when it is clicked.
	 */
	private static Map<String, String> mProductionInfo = null;
	/**
	 * Plugin used for the latest payment. getOrderId reads it, so it stays null until a payment
	 * has started.
	 */
	private static String pluginId = null;
	
	/**
	 * Order matters: initAnySDK initializes the SDK and sets the listeners, and initData then
	 * reads the channel id from the initialized SDK.
	 */
	public static void init( ) {
		initAnySDK();
		initData();
		Log.d(TAG_STRING, "getCustomParam " + AnySDK.getInstance().getCustomParam());
	}
	
	public static void initAnySDK() {
		AnySDK.getInstance().init(Global.superwar,
				"YOUR_APP_KEY",
				"YOUR_APP_SECRET",
				"YOUR_PRIVATE_KEY",
				"http://oauth.anysdk.com/api/OauthLoginDemo/Login.php"
				);
		setListener();
	}
	
	public static void initData() {
		mProductionInfo=new HashMap<String, String>();
		
		mProductionInfo.put("Product_Price", "1");
		
		// The three listed channel ids get the numeric product id "10"; every other channel gets
		// "monthly".
		if(AnySDK.getInstance().getChannelId().equals("000016") || AnySDK.getInstance().getChannelId().equals("000009") || AnySDK.getInstance().getChannelId().equals("000349")) {
			mProductionInfo.put("Product_Id", "10");
		}
		else
		{
			mProductionInfo.put("Product_Id", "monthly");
		}

		mProductionInfo.put("Product_Name", "gold");

		mProductionInfo.put("Server_Id", "13");

		mProductionInfo.put("Product_Count", "1");

		mProductionInfo.put("Role_Id", "1");
		mProductionInfo.put("Role_Name", "1");
		mProductionInfo.put("Role_Grade", "1");
		mProductionInfo.put("Role_Balance", "1");
	}
	
	public static void ChoosePayMode(ArrayList<String> payChannels) {
		LinearLayout layout = new LinearLayout(Global.superwar);
		createPayButtons(layout,payChannels);
		AlertDialog.Builder builder = new AlertDialog.Builder(Global.superwar);
		builder.setView(layout);
		builder.setTitle("UI PAY");
		builder.show();
	}
	
	private static LinearLayout myLayout;
	/**
	 * The layout is kept in myLayout, which is overwritten each time a chooser is built.
	 */
	private static void createPayButtons(LinearLayout layout,ArrayList<String> payChannels) {
		myLayout = layout;
		
		View.OnClickListener listener = new View.OnClickListener(){
			@Override
			public void onClick(View b) {
				// The tag is the plugin id set in the loop below. Storing it before paying lets
				// getOrderId query that plugin.
				AnySDKHelper.pluginId = (String) b.getTag();
	    		AnySDKIAP.getInstance().payForProduct((String) b.getTag(), mProductionInfo);
			}
		};
		
		for(int i= 0; i < payChannels.size(); i++) {
			Button payBtn = new Button(Global.superwar);
			// The label is the string resource named "Channel" followed by the plugin id, for
			// example id "7" gives "Channel7", looked up through getResourceId.
			payBtn.setText(AnySDKHelper.getResourceId("Channel" + payChannels.get(i), "string"));
			payBtn.setOnClickListener(listener);
			payBtn.setTag(payChannels.get(i));
			myLayout.addView(payBtn);
		}
	}
	
	/**
	 * The resource-id variant shows a long toast and the string variant a short one. Both post to
	 * the UI thread, since a Toast must be shown from a Looper thread.
	 */
	private static void showNotify(final int msgID) {
		Global.superwar.runOnUiThread(new Runnable(){
			public void run(){ 
				Toast.makeText(Global.superwar, msgID, Toast.LENGTH_LONG).show(); 
			}
		});
	}
	private static void showNotify(final String msgStr) {
		Global.superwar.runOnUiThread(new Runnable(){
			public void run(){ 
				Toast.makeText(Global.superwar, msgStr, Toast.LENGTH_SHORT).show(); 
			}
		});
	}
	
	public static boolean checkLogin() {
		return AnySDKUser.getInstance().isLogined();
	}
	
	/**
	 * Stores the gate value and starts the SDK login on the UI thread. The outcome arrives later
	 * through the user listener, which calls invokeLoginCallback.
	 */
	public static void login(int callback, boolean wasLogined) {
		loginCallback = callback;
		
		Global.superwar.runOnUiThread(new Runnable(){

			@Override
			public void run() {
				AnySDKUser.getInstance().login();
			}			
		});
	}
	
	public static void logout() {
		// Optional plugin functions are guarded by isFunctionSupported, so on a channel without
		// the function the call does nothing.
		if (AnySDKUser.getInstance().isFunctionSupported("logout")) {
     		AnySDKUser.getInstance().callFunction("logout");
     	}
	}
	
	public static void submitLoginGameRole(Map<String, String> roleInfo) {
		if (AnySDKUser.getInstance().isFunctionSupported("submitLoginGameRole")) {
     		// The role map is passed as-is, wrapped in an AnySDKParam.
     		AnySDKParam loginRoleInfo=new AnySDKParam(roleInfo);
     		AnySDKUser.getInstance().callFunction("submitLoginGameRole",loginRoleInfo);
     	}
	}
	
	public static void antiAddictionQuery() {
		// anysdk 防沉迷查询接口 
     	if (AnySDKUser.getInstance().isFunctionSupported("antiAddictionQuery")) 
     	{
     		AnySDKUser.getInstance().callFunction("antiAddictionQuery");
     	}
	}
	
	public static void realNameRegister() {
		// anysdk 实名注册接口
     	if (AnySDKUser.getInstance().isFunctionSupported("realNameRegister")) {
     		AnySDKUser.getInstance().callFunction("realNameRegister");
     	}
	}
	
	public static void accountSwitch() {
		// anysdk 切换账号接口
     	if (AnySDKUser.getInstance().isFunctionSupported("accountSwitch")) {
     		AnySDKUser.getInstance().callFunction("accountSwitch");
     			}
	}
	
	public static void showToolBar( ) {
		// Places the toolbar mid-left. Called after a successful login from the user listener.
		AnySDKParam toolBarPlace=new AnySDKParam(ToolBarPlaceEnum.kToolBarMidLeft.getPlace());
		AnySDKUser.getInstance().callFunction("showToolBar",toolBarPlace);
	}
	
	public static void hideToolBar( ) {
		 if (AnySDKUser.getInstance().isFunctionSupported("hideToolBar")) {
	     	AnySDKUser.getInstance().callFunction("hideToolBar");
	     }
	}
	
	public static void exit( ) {
		if (AnySDKUser.getInstance().isFunctionSupported("exit")) {
     		AnySDKUser.getInstance().callFunction("exit");
     	}
	}

    public static String getUserId( ) {
        return AnySDKUser.getInstance().getUserID();
    }

    public static String getChannelId( ) {
        return AnySDK.getInstance().getChannelId();
    }

    public static void pay( final String payInfo, int callback ) {
		// payInfo is the JSON product description and callback is a Lua function handle. The
		// handle is stored before the asynchronous work starts.
		payCallback = callback;
    	Log.d(TAG_STRING, "Pay request string : "+payInfo );
    	
		// Parsing and any chooser dialog run on the UI thread. A missing JSON key throws
		// JSONException, which is only printed, so no payment starts and the stored Lua handle is
		// not called for that request.
		Global.superwar.runOnUiThread(new Runnable(){
			@Override
			public void run() {
		    	try {
		    		JSONObject jsonObject = new JSONObject(payInfo);
		            
		            mProductionInfo=new HashMap<String, String>();
		            
		    		mProductionInfo.put("Product_Id", jsonObject.getString("Product_Id"));
		            mProductionInfo.put("Product_Name", jsonObject.getString("Product_Name"));
		            mProductionInfo.put("Product_Price", jsonObject.getString("Product_Price"));
		            mProductionInfo.put("Product_Count", "1");
		    		mProductionInfo.put("Role_Id", jsonObject.getString("Role_Id"));
		    		mProductionInfo.put("Role_Name", jsonObject.getString("Role_Name"));
		    		mProductionInfo.put("Role_Grade", jsonObject.getString("Role_Grade"));
		    		mProductionInfo.put("Role_Balance", jsonObject.getString("Role_Balance"));
		    		// Server_Id is taken from the JSON key serverName, not Server_Id.
		    		mProductionInfo.put("Server_Id", jsonObject.getString("serverName"));
		    		
		    		String channelId = AnySDKHelper.getChannelId();
		    		String roleId = jsonObject.getString("Role_Id");
		    		// EXT defaults to empty so every request carries the key.
		    		mProductionInfo.put("EXT", "");
		    		
		    		// On this channel a role id longer than 15 characters is cut to its last 15,
		    		// and the full id moves to EXT. Example: a 20-character id keeps substring(5)
		    		// as Role_Id.
		    		if(channelId.equals("000520") && roleId.length() > 15) {
		            	mProductionInfo.put("Role_Id", roleId.substring(roleId.length() - 15));
		        		mProductionInfo.put("EXT", roleId);
		            }
		            else if(channelId.equals("000016"))
		            {
		            	// The product id is shifted by 3408 for this channel, for example "5"
		            	// becomes "3413". A non-numeric id throws NumberFormatException, which the
		            	// JSONException handler does not catch.
		            	int productId = Integer.parseInt(jsonObject.getString("Product_Id"));
		            	mProductionInfo.put("Product_Id", Integer.toString(productId + 3408));
		            }
		            
		            
		            ArrayList<String> pmodeIds = AnySDKIAP.getInstance().getPluginId();
		            
		            // With exactly one plugin the payment starts directly. With zero or several,
		            // the chooser dialog is shown, and with zero it has no buttons.
		            if(pmodeIds.size() == 1) {
		            	AnySDKHelper.pluginId = pmodeIds.get(0);
		        		// 支付接口
		        	   AnySDKIAP.getInstance().payForProduct(pmodeIds.get(0), mProductionInfo);
		            } else {
		            	ChoosePayMode(pmodeIds);
		            }
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
    	});

    }

    public static void luaLog( String outLogString ) {
    	Log.d("LUA", "+++++++++++++++++++++++++  "+outLogString );
    }

	public static String getOrderId( ) {
		String orderId = "";
		
		// Returns "" until a payment has set pluginId.
		if(pluginId != null && !pluginId.isEmpty()) {
			orderId = AnySDKIAP.getInstance().getOrderId(pluginId);
		}
			
		return orderId;
	
    }
	
	public static void setListener() {
		AnySDKUser.getInstance().setListener(new AnySDKListener() {

			@Override
			public void onCallBack(int code, String msg) {
				Log.d(String.valueOf(code), msg);
				Log.d(TAG_STRING, msg + "................." + code);
				// User codes: 1 reports failure and exits; 2 sends ret 0 with the user id; 3 to 6
				// send ret 1; 15 sends ret 2 with a restart flag. Codes 7 and 16 restart Lua only
				// on the listed channels, and unlisted codes are ignored.
				switch (code) {
				case 1:// 初始化失败返回
					showNotify("初始化SDK失败，退出");
					Global.superwar.exit();
					break;
				case 2:// 登录成功
					invokeLoginCallback(0);
					showToolBar();
					Log.d(TAG_STRING, AnySDKUser.getInstance().isLogined() + msg);
					break;
				case 3:
				case 4:
				case 5:
				case 6:
					invokeLoginCallback(1);
					break;
				case 7:
					// Only these two channels react to code 7; on others it does nothing.
					if (AnySDK.getInstance().getChannelId().equals("000005")
							|| AnySDK.getInstance().getChannelId().equals("000008")) {
						hideToolBar();
						invokeRestartCallback();
					}
					break;
				case 8:
					showNotify("登出失败");
					break;
				case 12:
					Global.superwar.exit();
					break;
				case 13:
					Global.superwar.showDialog(msg, "防沉迷查询回调");
					break;
				case 14:
					Global.superwar.showDialog(msg, "实名注册回调");
					break;
				case 15:
					invokeLoginCallback(2);
					break;
				case 16:
					String channelCode = AnySDKHelper.getChannelId();
					// The listed channels hide the toolbar, log out and restart Lua. Any other
					// channel reports a login failure (ret 1).
					if (channelCode.equals("000466") || channelCode.equals("000054") || channelCode.equals("000078")) {
						hideToolBar();
						logout();
						invokeRestartCallback();
					} else {
						invokeLoginCallback(1);
					}
					break;
				default:
					break;
				}
			}
		});

		AnySDKIAP.getInstance().setListener(new AnySDKListener() {

			@Override
			public void onCallBack(int error, String logInfo) {
				Log.d(String.valueOf(error), logInfo);
				Log.d(TAG_STRING, logInfo + "................." + error);
				
				// A fresh JSON object is built for each pay callback; codes 0 to 4 each fill in
				// ret and desc.
				JSONObject jsonObject = new JSONObject();
				switch (error) {
				// Success sends ret 0. The failure cases below send ret 1 with a desc.
				case 0:
					try {
						jsonObject.put("ret", 0);
						jsonObject.put("desc", "Success");
						invokePayCallback(jsonObject.toString());
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				case 1:
					try {
						jsonObject.put("ret", 1);
						jsonObject.put("desc", "fail");
						invokePayCallback(jsonObject.toString());
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				case 2:
					try {
						jsonObject.put("ret", 1);
						jsonObject.put("desc", "Cancel");
						invokePayCallback(jsonObject.toString());
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				case 3:
					try {
						jsonObject.put("ret", 1);
						jsonObject.put("desc", "NetworkError");
						invokePayCallback(jsonObject.toString());
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				case 4:
					try {
						jsonObject.put("ret", 1);
						jsonObject.put("desc", "ProductionInforIncomplete");
						invokePayCallback(jsonObject.toString());
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				// Code 6 exits the app and code 7 resets the pay state. Neither calls the Lua pay
				// handle, and neither do codes without a case.
				case 6:
					showNotify("支付初始化失败，退出");
					Global.superwar.exit();
					break;
				case 7:
					AnySDKIAP.getInstance().resetPayState();
					break;
				}
			}

		});

	}
	
	
/* ++++++++++++++++++++++++++++++++++++++++++++++++++++
******************* call lua Function 
   ++++++++++++++++++++++++++++++++++++++++++++++++++++ */
	public static void invokeLoginCallback(int status) {
		// A zero loginCallback means login results are not sent to Lua at all.
		if (loginCallback == 0) {
			return;
		}
		
		JSONObject json = new JSONObject();

		try {
			json.put("ret", status);
			// ret carries the status. Statuses 0 and 2 add userId, and 2 also adds restart "1",
			// for example {"ret":2,"userId":…,"restart":"1"}. Other statuses send only ret.
			switch (status) {
			case 0:
				json.put("userId", getUserId());
				break;
			case 2:
				json.put("userId", getUserId());
				json.put("restart", "1");
				break;
			default:
				break;
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		// Lua is entered only from the GL thread, so the JSON is posted there instead of being
		// sent from the SDK callback thread.
		Global.superwar.runOnGLThread(new Runnable() {
			public void run() {
				Log.d(TAG_STRING, "invokeLoginCallback " + json.toString());
				Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("loginCallback",json.toString());
				Log.d(TAG_STRING, "loginCallBack-----------------" + json.toString());
			}
		});

		
	}
	
	public static void invokePayCallback(final String arg) {
		Global.superwar.runOnGLThread(new Runnable() {
			public void run() {
				Log.d(TAG_STRING, "payCallback " + arg);
				// The handle is released right after this call. pay must store a new handle before
				// the next payment's result arrives.
				Cocos2dxLuaJavaBridge.callLuaFunctionWithString(payCallback, arg);
				Cocos2dxLuaJavaBridge.releaseLuaFunction(payCallback);
			}
		});
	}
	
	public static void invokeRestartCallback() {
		Global.superwar.runOnGLThread(new Runnable() {
			public void run() {
				Log.d(TAG_STRING, "RestartCallback");
				// Calls the Lua global restartLUA with an empty string. Used for codes 7 and 16 on
				// their listed channels.
				Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("restartLUA", "");
			}
		});
	}
	
	private static int getResourceId(String name, String type) {
		Resources resources = Global.superwar.getResources();
		String packageName = Global.superwar.getPackageName();
		// Returns 0 when no resource of that name and type exists in the app package.
		return resources.getIdentifier(name, type, packageName);
	}
}
