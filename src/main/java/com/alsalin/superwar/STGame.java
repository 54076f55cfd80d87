/*
 * Runs the game's main Cocos2d-x activity. It loads a native library, passes the APK path and a
 * writable folder to native code, and forwards most lifecycle callbacks to the AnySDK plugin
 * layer. It also registers itself as the default handler for uncaught exceptions. That handler
 * writes recent logcat lines and an extended stack trace to a file in folderWrite, then asks
 * native code to send the file. The back key leads either to the SDK's exit flow or to a quit
 * dialog shown on a separate looper thread, and both paths share the static bBackDialog flag.
 * Other code reaches this instance through Global.superwar, which is set in onCreate.
 */
package com.alsalin.superwar;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.PowerManager;
import android.util.Log;
import android.view.KeyEvent;

import com.anysdk.framework.PluginWrapper;
import com.anysdk.framework.java.AnySDK;
import com.anysdk.framework.java.AnySDKAnalytics;
import com.anysdk.framework.java.AnySDKUser;
import com.alsalin.AnySDK.AnySDKHelper;
import com.alsalin.common.Global;
import com.alsalin.playvideo.VideoActivity;
import com.alsalin.superwar.baidu.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class STGame extends Cocos2dxActivity implements Thread.UncaughtExceptionHandler {
	/**
	 * Assigned in the static initializer after the library load, since a final static field must
	 * be set exactly once there.
	 */
	private static final String TAG;
	/**
	 * Writable folder with a trailing slash, set in onCreate. It stays null if the storage check
	 * there fails, and new File(null, name) then resolves the crash file from the name alone.
	 */
	public static String folderWrite;
	private static final boolean DEBUG = false;
	/**
	 * System.nanoTime value of the last accepted back press, used to ignore presses within one
	 * second of it.
	 */
	private static long lastOnBackKeyTime = 0;
	/**
	 * True while a quit prompt is pending; the dialog thread keeps looping while it is set.
	 */
	private static boolean bBackDialog = false;

	private PowerManager.WakeLock mWakeLock;
	private static Looper mLooper;
	/**
	 * Cleared in onStop when the process is no longer foreground, so the next onResume calls the
	 * user plugin's "pause" function once.
	 */
	private boolean isAppForeground = true;
	
	
	static {
		Log.i("cocos2dx", "load com.alsalin.superwar bg");
		
		try {
			// Loads the native library before any native method declared below is called.
			System.loadLibrary("com.alsalin.superwar.uncompress");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		TAG = "STGame";
	}
	
	/**
	 * Runs logcat to dump the last 20 buffered lines in threadtime format and appends each to w
	 * followed by the platform line separator. An IOException is logged and leaves w holding
	 * whatever was written so far.
	 */
	public static void logcat(PrintWriter w) {
		Process p = null;
		String s = null;
		String l = System.getProperty("line.separator");
		
		try {
			p = Runtime.getRuntime().exec(new String[] {"logcat", "-d", "-t", "20", "-v", "threadtime" });
			BufferedReader in = new BufferedReader(
					new InputStreamReader(p.getInputStream()));
			while((s = in.readLine()) != null) {
				w.append(s).append(l);
			}
			in.close();
			// Ends the child process once all of its output has been read.
			p.destroy();
		} catch (IOException e) {
			Log.e(TAG, "Dump log failed", e);
		}
	}
	
	// shows the quit confirmation dialog on its own looper thread
	private static Runnable mRunnable = new Runnable() {

		public void run() {
			// Each pass waits 20 ms, prepares a looper on this thread, shows the dialog and blocks
			// in Looper.loop. Only the No button quits that loop and clears the flag, while Yes
			// ends the process through Global.superwar.
			while(bBackDialog) {
				
				try {
					Thread.sleep(20);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				
				// The dialog is built on this background thread, and AlertDialog needs a looper on
				// the thread that creates it.
				Looper.prepare();
				
				AlertDialog.Builder b = new AlertDialog.Builder(Cocos2dxActivity.getContext());
				b.setMessage(R.string.quitContext);
				b.setTitle(R.string.sure);
				b.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						
						// Ends the whole process through the activity instance stored in onCreate.
						Global.superwar.exit();
						bBackDialog = true;
					}
					
				});
				
				b.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// No clears the flag and quits this thread's looper, so the loop stops.
						bBackDialog = false;
						Looper.myLooper().quit();
					}
					
				});
				
				AlertDialog d = b.create();
				// Not cancelable, so the back key or a touch outside cannot dismiss it without a
				// choice.
				d.setCancelable(false);
				
				d.setOnKeyListener(new DialogInterface.OnKeyListener() {
					
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						// Consumes the search key so the dialog never handles it; all other keys
						// return false and pass on.
						if(keyCode == KeyEvent.KEYCODE_SEARCH) {
                            return true;
                        }
						return false;
					}
				});
				
				d.show();
				
				Looper.loop();
			}
		}
		
	};
	
	/**
	 * A press counts only if more than 1,000,000,000 ns (one second) have passed since the last
	 * accepted press. For example, a press 0.3 s after an accepted one is ignored and does not
	 * move the timer, and a later press at 1.2 s opens the prompt. When the user plugin supports
	 * "exit", the SDK's own exit flow runs; otherwise the dialog thread is started.
	 */
	public static void onBackKeyClick() {
		long now = System.nanoTime();
		if ((now - lastOnBackKeyTime > 1000000000l)) {
			bBackDialog = true;
			
			if(AnySDKUser.getInstance().isFunctionSupported("exit")){
				AnySDKHelper.exit();
			}else{
				new Thread(mRunnable).start();
			}
			
			lastOnBackKeyTime = now;
		}
	}

    /**
     * Hands the crash file name to native code with the "androidDump-Java" channel label.
     */
    public static void sendToServer(String fileName) {
        sendToDumpServer(fileName, "androidDump-Java");
    }

    /**
     * Only logs the alias.
     */
    public static void setAlias(String alias)
    {
    	Log.i("setalias = ", alias);
    	
    }

    /**
     * Logs a stack trace of this call, then starts CrashHandler from the activity stored in
     * Global.superwar, which onCreate must already have set.
     */
    public static void onNativeCrash() {
    	Log.e("onNativeCrash", "handle");
    	new RuntimeException("crashed here").printStackTrace();
        Cocos2dxActivity game = Global.superwar;
        game.startActivity(new Intent(game, CrashHandler.class));
    }

	/**
	 * Finishes the activity, then kills this process by pid, with System.exit as a further step.
	 */
	public void exit() {
		finish();
		android.os.Process.killProcess(android.os.Process.myPid());
		System.exit(0);
	}

    /**
     * Returns true only if a running process named after this package reports
     * IMPORTANCE_FOREGROUND; a null process list counts as background.
     */
    public boolean isAppOnForeground() {
        ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = getApplicationContext().getPackageName();
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses == null)
            return false;
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(packageName) && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the result to the plugin layer after the base class has handled it.
        PluginWrapper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // register UncaughtException Handler
        Thread.setDefaultUncaughtExceptionHandler(this);
        
        mLooper = Looper.myLooper();
        
        // folderWrite and the native write path are set when external storage is mounted or the
        // data partition has 100 MB free. Otherwise folderWrite stays null.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || MemoryInfo.getMemorySize() >= 100.0f) {
            String pkg = getPackageName();
            String apkFilePath = "";
            ApplicationInfo appInfo = null;
            PackageManager packMgmr = getPackageManager();
            try {
                appInfo = packMgmr.getApplicationInfo(pkg, PackageManager.GET_UNINSTALLED_PACKAGES);
                apkFilePath = appInfo.sourceDir;
            } catch (Exception e) {
                e.printStackTrace();
            }

            // If the package lookup throws, the empty default path is passed on unchanged.
            setApkPath(apkFilePath);

            // MemoryInfo picks the folder from the data directory's parent and the package name;
            // mkdirs also creates any missing parents.
            String writePathFolder = MemoryInfo.getWriteablePath(getFilesDir().getParent(), pkg);
            new File(writePathFolder).mkdirs();
            String cmd = "chmod " + writePathFolder + " 777 && busybox chmod " + writePathFolder + " 777";
            try {
                // Only an IOException from starting the command is logged; the command's exit
                // status is not checked.
                Runtime.getRuntime().exec(cmd);
            } catch (IOException e) {
                Log.d("cocos2dx", e.getLocalizedMessage());
            }

            String writablePath = writePathFolder + "/";
            try {
                String s = new String(writablePath.getBytes("UTF-8"), "UTF-8");
                Log.i("cocos2dx", s);
            	// The same slash-terminated path serves as folderWrite for crash files and as
            	// native code's write path.
            	folderWrite = s;
                setWritePath(s);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        
        // The quit dialog and onNativeCrash read Global.superwar, so it is stored here before the
        // SDK helper starts.
        Global.superwar = this;
        AnySDKHelper.init();
        
        // Intent for VideoActivity, prepared once and kept in Global.
        Global.intent = new Intent(this, VideoActivity.class);
        
        Global.clipboard = (ClipboardManager)getContext().getSystemService(Context.CLIPBOARD_SERVICE);
    }
    
    /**
     * Returns a LuaGLSurfaceView, while onCreateView below builds a plain Cocos2dxGLSurfaceView
     * with its own EGL config.
     */
    public Cocos2dxGLSurfaceView onCreateGLSurfaceView() {
        return new LuaGLSurfaceView(this);
    }

    @Override
    public Cocos2dxGLSurfaceView onCreateView() {
            Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
            // RGB565 with 16-bit depth and 8-bit stencil buffer
            glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);

            return glSurfaceView;
    }
    
    @Override
    protected void onDestroy() {
        bBackDialog = true;
        
        // Teardown order is plugin layer, then the user plugin's "destroy" function, then the
        // AnySDK release, then the base class.
        PluginWrapper.onDestroy();
        
        AnySDKUser.getInstance().callFunction("destroy");
        
        AnySDK.getInstance().release();

        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent paramIntent) {
        PluginWrapper.onNewIntent(paramIntent);
        super.onNewIntent(paramIntent);
    }

    @Override
    protected void onPause() {
        PluginWrapper.onPause();
        super.onPause();

        // Releases the lock acquired in onResume. A new lock is made on every resume, so each
        // acquire pairs with one release here.
        if (mWakeLock != null) {
            mWakeLock.release();
        }
    }

    @Override
    protected void onRestart() {
        PluginWrapper.onRestart();
        super.onRestart();
    }
    
    @SuppressLint("Wakelock")
    @Override
    protected void onResume() {
        super.onResume();

        PluginWrapper.onResume();

        // Analytics session opened here and closed in onStop.
        AnySDKAnalytics.getInstance().startSession();
        
        // Coming back after onStop found the app in the background triggers the user plugin's
        // "pause" function once and resets the flag.
        if(!isAppForeground) {
        	AnySDKUser.getInstance().callFunction("pause");
        	isAppForeground = true;
        }

        PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
        // Keeps the screen bright while the activity is resumed; ON_AFTER_RELEASE resets the
        // user-activity timer when onPause releases the lock.
        mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, TAG);
        mWakeLock.acquire();
    }

    @Override
    public void onReplaceApp() {
        // Cancels the dialog held in Global.pd, if there is one.
        if (Global.pd != null) {
            Global.pd.cancel();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        PluginWrapper.onStop();
        super.onStop();

        AnySDKAnalytics.getInstance().stopSession();
        
        // Only clears the flag; it stays true while this package's process is still foreground.
        if(!isAppOnForeground()) {
        	isAppForeground = false;
        }
    }
    
    /**
     * Writes a crash file named "android-" plus a yyyyMMdd_HH_mm_ss_SSS timestamp and ".txt". The
     * file receives the logcat dump and the original trace, followed by the trace again with three
     * device frames added, which also goes to logcat. The file name is then sent through native
     * code. The finally block logs and exits with status 1 whether saving worked or not.
     */
    @SuppressLint("SimpleDateFormat")
	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		try {
			String time = new SimpleDateFormat("yyyyMMdd_HH_mm_ss_SSS").format(new Date());
			String fileName = "android-" + time + ".txt";

			// create log file
			File file = new File(folderWrite, fileName);
			FileOutputStream fos = new FileOutputStream(file);
			PrintWriter w = new PrintWriter(fos);

			// write log to file
			logcat(w);
			ex.printStackTrace(w);
			
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);

			StackTraceElement[] stackArray = ex.getStackTrace();
			// Three extra slots follow the real frames: for n frames they are indexes n, n+1 and
			// n+2, and line number -1 marks them as having no source line.
			StackTraceElement[] newStackArray = new StackTraceElement[stackArray.length + 3];
			System.arraycopy(stackArray, 0, newStackArray, 0, stackArray.length);
			newStackArray[stackArray.length + 0] = new StackTraceElement("Android", "MODEL", Build.MODEL, -1);
			newStackArray[stackArray.length + 1] = new StackTraceElement("Android", "VERSION", Build.VERSION.RELEASE, -1);
			newStackArray[stackArray.length + 2] = new StackTraceElement("Android", "FINGERPRINT", Build.FINGERPRINT, -1);
			ex.setStackTrace(newStackArray);
			ex.printStackTrace(pw);

			String log = sw.toString();
			pw.close();

			// write log to log-cat
			Log.e(TAG, log);

			// append to file and send file name to server
			w.append(log);
			// Closed before sendToServer so the file is fully flushed when native code reads it.
			w.close();
			sendToServer(fileName);

		} catch (Exception e2) {
			Log.e("STGame", "Can not save exception.", e2);
		} finally {
			Log.e(this.getPackageName(), "Thread " + thread.getName() + " exit with uncaught exception.", ex);
			System.exit(1);
		}
	}

	/**
	 * Implemented in the library loaded by the static block; onCreate calls this and setWritePath.
	 */
	private static native void setApkPath(final String pApkPath);

	private static native void setWritePath(final String pWritePath);

	public static native void cleanDiskFiles();

	private static native int getCppVersion();

	/**
	 * Reached through sendToServer with a bare file name inside folderWrite.
	 */
	private static native void sendToDumpServer(String fileName, String channel);

}
