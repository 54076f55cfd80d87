/*
 * Turns queued messages into UI work: simple alerts, the edit-box dialog, the update prompt,
 * download progress text and the package installer. An update starts in versionUpdate, whose
 * update button builds the shared Global.pd progress dialog and then calls downFile. downFile
 * streams the file on a worker thread, feeding percentages to progressHandler and byte counts back
 * through Global.superwar's handler as HANDLER_UPDATEPERCENT, then hands off to
 * Global.superwar.showReplaceApp. Global.pd is shared by all of these and must exist before
 * downFile runs, because downFile shows it at once.
 */
package org.cocos2dx.lib;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import com.alsalin.common.Global;
import com.alsalin.superwar.MemoryInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class Cocos2dxHandler extends Handler {
	public static final int HANDLER_SHOW_DIALOG = 1;
	public static final int HANDLER_SHOW_EDITBOX_DIALOG = 2;
	public static final int HANDLER_REPLACEAPP = 3;
	public static final int HANDLER_VERSIONSHOW = 4;
	public static final int HANDLER_UPDATEPERCENT = 5;

	/**
	 * Unlike the outer handler, msg.what here carries a 0..100 percentage rather than a message
	 * type, and it is applied straight to the shared progress dialog; the null check lets late
	 * messages arrive after Global.pd has been cleared.
	 */
	static final Handler progressHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if(null != Global.pd)
				Global.pd.setProgress(msg.what);
		}
	};
	
	/**
	 * Both sizes are hundredths of a megabyte, so processUpdate divides by 100 to show one
	 * decimal-style value.
	 */
	public static class UpdatePercentMessage {
		public int nTotal;
		public int nCurrent;
		
		public UpdatePercentMessage(int nTotal, int nCurrent) {
			this.nTotal = nTotal;
			this.nCurrent = nCurrent;
		}
	}
	
	/**
	 * Payload for HANDLER_VERSIONSHOW; forceUpdate chooses between the two prompt layouts in
	 * versionUpdate.
	 */
	public static class VersionShowMessage {
		public String verCurr;
		public String verTo;
		public String url;
		public String apkName;
		public boolean forceUpdate;
		/**
		 * A Lua function handle; zero means there is no callback to notify when the user declines.
		 */
		public int callBk;
		
		public VersionShowMessage(String verCurr, String verTo, 
			String url, String apkName, boolean forceUpdate, int callBk) {
			this.verCurr = verCurr;
			this.verTo = verTo;
			this.url = url;
			this.apkName = apkName;
			this.forceUpdate = forceUpdate;
			this.callBk = callBk;
		}
	}
	
	/**
	 * Payload for HANDLER_REPLACEAPP; only apkName is read by replaceApp, which rebuilds the file
	 * location itself.
	 */
	public static class ReplaceAppMessage {
		public String apkName;
		public String apkUrl;
		
		public ReplaceAppMessage(String apkUrl, String apkName) {
			this.apkUrl = apkUrl;
			this.apkName = apkName;
		}
	}

	/**
	 * Passed field for field to Cocos2dxEditBoxDialog by showEditBoxDialog.
	 */
	public static class EditBoxMessage {
		public String content;
		public String title;
		public int inputMode;
		public int inputFlag;
		public int returnType;
		public int maxLength;

		public EditBoxMessage(String title, String content, int inputMode, int inputFlag, int returnType, int maxLength) {
			this.content = content;
			this.title = title;
			this.inputMode = inputMode;
			this.inputFlag = inputFlag;
			this.returnType = returnType;
			this.maxLength = maxLength;
		}
	}

	public static class DialogMessage {
		public String message;
		public String title;

		public DialogMessage(String title, String message) {
			this.message = message;
			this.title = title;
		}
	}

	/**
	 * Held weakly so queued messages do not keep the activity alive; get() is dereferenced without
	 * a check in the handlers below.
	 */
	private WeakReference<Cocos2dxActivity> mActivity;
	
	public Cocos2dxHandler(Cocos2dxActivity activity) {
		mActivity = new WeakReference<Cocos2dxActivity>(activity);
	}

	/**
	 * Deletes the folder that MemoryInfo.getWriteablePath derives from the app's data directory
	 * and package name, passing true to deleteFolder; an empty path skips deletion.
	 */
	private void cleanupData(Cocos2dxActivity activity) {
		final String packageName = activity.getPackageName();
		final String internalPath = activity.getFilesDir().getParent();
		final String externalPathStart = MemoryInfo.getWriteablePath(internalPath, packageName);
		if (externalPathStart.length() > 0) {
			File writeFolder = new File(externalPathStart);
			MemoryInfo.deleteFolder(writeFolder, true);
		}
	}

	/**
	 * Returns immediately; the download, progress reporting and the final hand-off all run on a
	 * new thread, writing the file into the app's external files directory under apkName.
	 */
	public static void downFile(final String url, final String apkName) {
		Global.pd.show();
		new Thread() {
			public void run() {
				HttpClient client = new DefaultHttpClient();
				HttpGet get = new HttpGet(url);
				HttpResponse response;
				FileOutputStream fileOutputStream = null;
				try {
					response = client.execute(get);
					// A non-200 status is turned into an exception so it takes the same failure
					// path as network errors.
					if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK)
						throw new IOException(response.getStatusLine().toString());
					HttpEntity entity = response.getEntity();
					// getContentLength can be negative when the server does not send a length;
					// then the loop below still writes data but reports no progress.
					long length = entity.getContentLength();
					InputStream is = entity.getContent();
					if (is != null) {
						File file = new File(
								Global.superwar.getExternalFilesDir(null), apkName);
						fileOutputStream = new FileOutputStream(file);
						byte[] buf = new byte[1024];
						int ch = -1;
						long count = 0;
						while ((ch = is.read(buf)) != -1) {
							fileOutputStream.write(buf, 0, ch);
							count += ch;
							if (length > 0) {
								// Worked example: 262144 bytes read of 1048576 gives
								// 262144*100/1048576 = 25 percent.
								int nProg = (int) (count * 100 / length);
								progressHandler.sendEmptyMessage(nProg);
								Message msg = new Message();
								msg.what = HANDLER_UPDATEPERCENT;
								// Sizes are sent as hundredths of a megabyte: a 5242880-byte file
								// gives 5242880*100/1048576 = 500, shown by processUpdate as 5.0M.
								msg.obj = new Cocos2dxHandler.UpdatePercentMessage(
									(int) (length * 100 / (1024 * 1024)), (int) (count * 100 / (1024 * 1024)));
								Global.superwar.getHandler().sendMessage(msg);
								if(nProg > 110)
									break;
							}
						}
						is.close();
					}
					if (fileOutputStream != null) {
						fileOutputStream.flush();
						fileOutputStream.close();
					}
					//进行后续alert，提示安装
					Global.superwar.showReplaceApp(url, apkName);
				} catch (Exception e) {
					// On any failure the output stream is closed, a failure alert is shown and the
					// progress dialog is dismissed, so the user is not left behind a
					// non-cancelable dialog.
					e.printStackTrace();
					try {
						if (fileOutputStream != null)
							fileOutputStream.close();
					} catch (IOException ignored) {
					}
					// 下载失败：提示后关闭进度框
					Global.superwar.showDialog("软件更新", "下载失败，请稍后重试");
					Global.pd.dismiss();
				}
			}
		}.start();
	}

	@Override
	public void handleMessage(Message msg) {
		// Unknown message types fall through the switch and are ignored.
		switch (msg.what) {
		case HANDLER_SHOW_DIALOG:
			showDialog(msg);
			break;
		case HANDLER_SHOW_EDITBOX_DIALOG:
			showEditBoxDialog(msg);
			break;
		case HANDLER_REPLACEAPP:
			replaceApp(msg);
			break;
		case HANDLER_VERSIONSHOW:
			versionUpdate(msg);
			break;
		case HANDLER_UPDATEPERCENT:
			processUpdate(msg);
			break;
		}
	}
	
	private void processUpdate(Message msg) {
		UpdatePercentMessage umsg = (UpdatePercentMessage) msg.obj;
		// Example: nCurrent 100 and nTotal 500 give the text 1.0M/5.0M.
		if (Global.pd != null)
			Global.pd.setMessage("更新："+ umsg.nCurrent/100f +"M" + "/" + umsg.nTotal/100f +"M");
	}
	
	private void replaceApp(Message msg) {
		ReplaceAppMessage rpMsg = (ReplaceAppMessage) msg.obj;
		Intent intent = new Intent(Intent.ACTION_VIEW);
		Cocos2dxActivity activity = mActivity.get();
		Uri apk;
		// 7.0 起 file:// 不能交给安装程序：改用 Cocos2dxApkProvider 的地址，并许安装程序读取
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			// The authority is the package name plus ".apk" and the path is the URL-encoded
			// apkName, so the provider registered under that authority must resolve it to the same
			// external files location downFile wrote to.
			apk = Uri.parse("content://" + activity.getPackageName() + ".apk/" + Uri.encode(rpMsg.apkName));
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		} else {
			// Before Android 7.0 a plain file URI to the downloaded file is passed directly.
			apk = Uri.fromFile(new File(activity.getExternalFilesDir(null), rpMsg.apkName));
		}
		intent.setDataAndType(apk, "application/vnd.android.package-archive");
		// App data in the writable folder is removed before the installer is launched.
		cleanupData(activity);
		activity.startActivity(intent);
	}

	private void versionUpdate(Message msg) {
		final VersionShowMessage versionMessage = (VersionShowMessage) msg.obj;
		StringBuffer sb = new StringBuffer();
		sb.append("当前版本：");
		sb.append(versionMessage.verCurr);
		sb.append(",发现版本：");
		sb.append(versionMessage.verTo);
		sb.append(",是否更新");
		// The optional prompt cannot be dismissed by Back and offers a decline button; the forced
		// prompt has only the update button.
		AlertDialog dlg = (!versionMessage.forceUpdate)
				? new AlertDialog.Builder(Global.superwar)
						.setTitle("软件更新")
						.setMessage(sb.toString())
						.setCancelable(false)
						.setPositiveButton("更新", 
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// The progress dialog must be configured here before downFile,
									// which calls Global.pd.show() as its first step; horizontal
									// style with indeterminate off lets setProgress show a
									// percentage bar.
									Global.pd = new ProgressDialog(Global.superwar);
									Global.pd.setTitle("正在下载");
									Global.pd.setMessage("请稍后。。。");
									Global.pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
									Global.pd.setSecondaryProgress(0);
									Global.pd.setIndeterminate(false);
									Global.pd.setCancelable(false);
									downFile(versionMessage.url, versionMessage.apkName);
								}
							}).setNegativeButton("暂不更新",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// Declining notifies Lua with "cancel" and then releases the
									// handle, so the callback cannot be invoked again afterwards.
									if(versionMessage.callBk != 0) {
										Global.superwar.runOnUiThread(new Runnable(){
											@Override
											public void run() {
												Cocos2dxLuaJavaBridge.callLuaFunctionWithString(versionMessage.callBk, "cancel");
												Cocos2dxLuaJavaBridge.releaseLuaFunction(versionMessage.callBk);
											}
										});
									}
								}
							}).create()
				: new AlertDialog.Builder(Global.superwar)
						.setTitle("软件更新")
						.setMessage(sb.toString())
						.setPositiveButton("更新",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									Global.pd = new ProgressDialog(Global.superwar);
									Global.pd.setTitle("正在下载");
									Global.pd.setMessage("请稍后。。。");
									Global.pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
									Global.pd.setSecondaryProgress(0);
									Global.pd.setIndeterminate(false);
									Global.pd.setCancelable(false);
									downFile(versionMessage.url, versionMessage.apkName);
								}
							}).create();

		dlg.show();
	}

	/**
	 * The Ok button's listener is empty; pressing it only closes the alert.
	 */
	private void showDialog(Message msg) {
		Cocos2dxActivity activity = mActivity.get();
		DialogMessage dialogMessage = (DialogMessage) msg.obj;
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(dialogMessage.title);
		builder.setMessage(dialogMessage.message);
		builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}
	/**
	 * Builds and shows the edit-box dialog on the activity held by mActivity; input handling is
	 * left to Cocos2dxEditBoxDialog.
	 */
	private void showEditBoxDialog(Message msg) {
		Cocos2dxActivity activity = mActivity.get();
		EditBoxMessage editBoxMessage = (EditBoxMessage) msg.obj;
		Cocos2dxEditBoxDialog dialog = new Cocos2dxEditBoxDialog(activity, editBoxMessage.title, editBoxMessage.content,
				editBoxMessage.inputMode, editBoxMessage.inputFlag, editBoxMessage.returnType, editBoxMessage.maxLength);
		dialog.show();
	}
}
