/*
 * The activity records itself as the static context, initialises Cocos2dxHelper and
 * CocosPlayClient with itself, creates its Cocos2dxHandler, and then builds and shows the GL view
 * through the overridable onCreateView. Dialog, edit box, version update and app replacement
 * requests are wrapped in message objects and posted to that handler under a what code.
 * runOnGLThread queues work on the GL view's thread. mHandler and mGLSurfaceView are set only in
 * onCreate, so every other method needs onCreate to have run first.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Message;

import com.cyledor.cocosplay.client.CocosPlayClient;

/**
 * Base activity of the game: it starts the engine helpers, shows the GL view, and hands dialogs
 * and the version update to Cocos2dxHandler.
 */
public class Cocos2dxActivity extends Activity {
	/**
	 * Holds the most recently created activity, so getContext returns null until some onCreate has
	 * run.
	 */
	private static Context sContext = null;
	private Cocos2dxGLSurfaceView mGLSurfaceView;
	private Cocos2dxHandler mHandler;

	public static Context getContext() {
		return sContext;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This is set before the init calls below, so any code they reach that uses getContext
		// sees this activity and not null.
		sContext = this;
		Cocos2dxHelper.init(this);
		CocosPlayClient.init(this);
		mHandler = new Cocos2dxHandler(this);

		// mHandler is already set by this point, so a subclass that overrides onCreateView may use
		// getHandler.
		mGLSurfaceView = onCreateView();
		setContentView(mGLSurfaceView);
	}

	public Cocos2dxGLSurfaceView onCreateView() {
		return new Cocos2dxGLSurfaceView(this);
	}

	public Cocos2dxHandler getHandler() {
		return mHandler;
	}

	/**
	 * queueEvent runs pRunnable on the GL view's render thread, not the caller's.
	 */
	public void runOnGLThread(final Runnable pRunnable) {
		mGLSurfaceView.queueEvent(pRunnable);
	}

	public void showDialog(final String pTitle, final String pMessage) {
		sendMessage(Cocos2dxHandler.HANDLER_SHOW_DIALOG, new Cocos2dxHandler.DialogMessage(pTitle, pMessage));
	}

	public void showEditTextDialog(final String pTitle, final String pContent, final int pInputMode,
			final int pInputFlag, final int pReturnType, final int pMaxLength) {
		sendMessage(Cocos2dxHandler.HANDLER_SHOW_EDITBOX_DIALOG, new Cocos2dxHandler.EditBoxMessage(pTitle,
				pContent, pInputMode, pInputFlag, pReturnType, pMaxLength));
	}

	/**
	 * Shows the update dialog. verify makes the update forced; tipsType is the Lua function that
	 * hears "cancel" when the player declines.
	 */
	public void versionUpdate(final String packageUrl, final String customerServiceUrl,
			final String versionFileUrl, final String updateMessage, final boolean verify,
			final int tipsType) {
		// If the package lookup fails, the version stays empty and the dialog still shows.
		String verCurr = "";
		try {
			verCurr = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// apkName is the text after the last '/', so "/pkg/superwar.apk" gives "superwar.apk". A
		// URL with no '/' gives the whole string, because lastIndexOf returns -1.
		String apkName = packageUrl.substring(packageUrl.lastIndexOf('/') + 1);
		sendMessage(Cocos2dxHandler.HANDLER_VERSIONSHOW, new Cocos2dxHandler.VersionShowMessage(verCurr,
				updateMessage, packageUrl, apkName, verify, tipsType));
	}

	/**
	 * Called from the download thread once the package is saved.
	 */
	public void showReplaceApp(final String url, final String apkName) {
		// onReplaceApp is an empty hook for subclasses. It is posted to the UI thread because this
		// method runs on the download thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				onReplaceApp();
			}
		});
		sendMessage(Cocos2dxHandler.HANDLER_REPLACEAPP, new Cocos2dxHandler.ReplaceAppMessage(url, apkName));
	}

	public void onReplaceApp() {
	}

	/**
	 * A new Message is made for each call. what selects the handler's action and obj carries its
	 * data.
	 */
	private void sendMessage(int what, Object obj) {
		Message msg = new Message();
		msg.what = what;
		msg.obj = obj;
		mHandler.sendMessage(msg);
	}
}
