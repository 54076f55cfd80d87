package com.cyledor.cocosplay.client;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;

/**
 * Facade over CocosPlayClientStub, which is reached only by reflection through the activity's
 * class loader. Each public entry checks isEnabled() first and returns a fallback value when it is
 * disabled.
 */
public final class CocosPlayClient {
    public static String TAG = "CocosPlayClient";

    private static String VERSION = "1.3.0";
    private static String clientVersion = "4";

    private static String packageName;

    private static boolean sIsEnabled = false;
    private static boolean sIsNotifyFileLoadedEnabled = false;
    private static Activity sActivity;

    private static boolean sIsDemoFromFullGame = false;
    private static boolean demo = false;

    /**
     * Returns null when init has not yet set sActivity, or when lookup or invocation throws.
     * Callers treat null as "no answer" and fall back.
     */
    private static Object invokeStub(String className, String funcName,
            Class<?>[] paramTypes, Object[] params) {

        Object result = null;

        if (sActivity != null) {
            ClassLoader classLoader = sActivity.getClassLoader();
            try {
                // Passing true runs the stub's static initializers before its first method call.
                Class<?> cls = Class.forName(className, true, classLoader);
                Method method = cls.getMethod(funcName, paramTypes);
                method.setAccessible(true);
                // The receiver is null, so the target method must be static.
                result = method.invoke(null, params);
                return result;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        Log.e("Client", "invokeMethods return null");
        return result;
    }

    private static void notifyDemoEndedOnMainThread(String notFoundFile) {

        // The demo is ended only when DemoCheck.isContinue returns false. The end is posted to the
        // GL thread as a zero-second timer.
        boolean isContinue = DemoCheck.isContinue(sActivity, notFoundFile);
        if (!isContinue) {

            runOnGlThread(new Runnable() {
                @Override
                public void run() {
                    notifyDemoEndedWithFixedTime(0);
                }
            });
        }
    }

    /**
     * Run on GlThread, looked up by reflection on the activity.
     * @param runnable
     */
    private static void runOnGlThread(Runnable runnable) {

        // The method is looked up by name on the runtime activity class. If it has no
        // runOnGLThread(Runnable), the runnable is dropped silently. Requires init to have set
        // sActivity.
        Method method = ClientUtils.getMethod(sActivity.getClass(),
                "runOnGLThread", new Class[] {
                    Runnable.class
                });
        if (method == null) {
            return;
        }
        // The caller's runnable is wrapped in GlThreadRunnable before being handed to the
        // activity.
        Object[] objects = new Object[] {
                new GlThreadRunnable(runnable)
        };
        try {
            method.invoke(sActivity, objects);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void notifyDemoEndedOffMainThread(String notFoundFile) {
        boolean isContinue = DemoCheck.isContinue(sActivity, notFoundFile);

        if (!isContinue) {
            // Off the UI thread, the end is reported through notifyDemoEnded rather than the
            // GL-thread timer.
            CocosPlayClient.notifyDemoEnded();
        }
    }

    /**
     * Checks if the file exists in sdcard cache.
     * @param filepath eg: src/hello.lua
     */
    public static boolean fileExists(String filepath) {
        if (!isEnabled()) {
            Log.e(TAG,
                    "CocosPlayClient is disabled, 'fileExists' will not take effect!");
            return false;
        }

        Object object = invokeStub(
                "com.cyledor.cocosplay.client.CocosPlayClientStub",
                "fileExists", new Class<?>[] {
                        String.class, String.class
                }, new Object[] {
                        packageName, filepath
                });
        if (object == null) {
            return false;
        }
        // The stub must return a Boolean; any other type throws ClassCastException here.
        return (Boolean)object;
    }

    /**
     * Return cAppID from the start up file.
     * @return cAppID from start up file.
     */
    public static String getCAppID() {
        if (!isEnabled()) {
            Log.e(TAG,
                    "CocosPlayClient is disabled, 'getCAppID' returns empty string");
            return "";
        }

        Object object = invokeStub(
                "com.cyledor.cocosplay.client.CocosPlayClientStub",
                "getCAppID", new Class<?>[] {}, new Object[] {});
        if (object == null) {
            return "";
        }
        return (String)object;
    }

    /**
     * Get CocosPlayClient version.
     * @return version
     */
    public static String getClientVersion() {
        return clientVersion;
    }

    /**
     * If CocosPlayClient is enabled, return the root of cached game(If 
     * cache does not exists, download the game and extract). Otherwise, 
     * return the data directory.
     * @return game root path.
     */
    public static String getGameRoot() {
        if (!isEnabled()) {
            Log.e(TAG,
                    "CocosPlayClient is disabled, 'getGameRoot' will return data directory!");
            // Needs init to have been called first, because sActivity is read unguarded.
            return sActivity.getFilesDir().getAbsolutePath();
        }

        Object object = invokeStub(
                "com.cyledor.cocosplay.client.CocosPlayClientStub",
                "getGameRoot", new Class<?>[] {
                    String.class
                }, new Object[] {
                    packageName
                });
        // An empty string means the stub call failed. The disabled case returns the files
        // directory instead.
        if (object == null) {
            return "";
        }

        return (String)object;
    }

    /**
     * Get search paths of cocos2d-x.
     * @return search Paths
     */
    public static native String[] getSearchPaths();

    /**
     * Get CocosPlayClient version
     * @return version
     */
    public static String getVersion() {
        return VERSION;
    }

    /**
     * Initialize the CocosPlayClient.
     * @param activity mainActivity
     */
    public static boolean init(Activity activity) {

        // sActivity is stored before the enabled check so the disabled fallback in getGameRoot can
        // use it. demo is reset on every init.
        sActivity = activity;
        demo = false;

        if (!isEnabled()) {
            Log.e(TAG,
                    "CocosPlayClient is disabled! 'init' will not take effect!");
            // Returns true even when disabled, so the result does not signal enablement.
            return true;
        }

        PackageManager pm = activity.getPackageManager();

        try {
            // On NameNotFoundException, packageName keeps its previous value (null on first init)
            // and is still passed to the stub.
            packageName = pm.getPackageInfo(activity.getPackageName(), 0).packageName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        invokeStub(
                "com.cyledor.cocosplay.client.CocosPlayClientStub",
                "init", new Class<?>[] {
                        Context.class, String.class
                }, new Object[] {
                        sActivity, packageName
                });
        return true;
    }

    @Deprecated
    public static boolean init(Activity activity, boolean boolsdcard) {
        return init(activity);
    }

    /**
     * Returns whether this game is running in demo mode.
     * @return whether this game is running in demo mode.
     */
    @Deprecated
    public static boolean isDemo() {
        return demo;
    }

    /**
     * Returns whether this game is running in demo mode.
     * @return whether this game is running in demo mode.
     */
    @Deprecated
    public static boolean isDemoFromFullGame() {
        if (!isEnabled()) {
            Log.e(TAG,
                    "CocosPlayClient is disabled, 'isDemoFromFullGame' will not take effect!");
            return false;
        }

        Object object = invokeStub(
                "com.cyledor.cocosplay.client.CocosPlayClientStub",
                "isDemoFromFullGame", new Class<?>[] {}, new Object[] {});

        // A failed stub call keeps the last known value instead of resetting it.
        if (object != null) {
            sIsDemoFromFullGame = (Boolean)object;
        }

        return sIsDemoFromFullGame;
    }

    public static boolean isEnabled() {
        return sIsEnabled;
    }

    /**
     * Whether notify file loaded is enabled.
     * @return The result.
     */
    public static boolean isNotifyFileLoadedEnabled() {
        return sIsNotifyFileLoadedEnabled;
    }

    /**
     * Returns whether this game is running in trial mode
     */
    public static boolean isTrial() {
        return isDemoFromFullGame();
    }

    /**
     * Does nothing; kept for compatibility.
     */
    @Deprecated
    public static void notifyDemoEnded() {
    }

    /**
     * Ends the demo if the given resource cannot be found.
     * @param notFoundFile If not found file, then the demo ended.
     */
    public static void notifyDemoEndedOnNotFoundResource(String notFoundFile) {

        if (!isEnabled()) {
            Log.e(TAG,
                    "CocosPlayClient is disabled, 'notifyDemoEndedOnNotFoundResource' will not take effect!");
            return;
        }

        // Main-thread calls schedule the end on the GL thread. Other threads take the direct path.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            notifyDemoEndedOnMainThread(notFoundFile);
            return;
        }
        notifyDemoEndedOffMainThread(notFoundFile);
    }

    @Deprecated
    public static void notifyDemoEndedWithFixedTime() {
        if (!isEnabled()) {
            Log.e(TAG,
                    "CocosPlayClient is disabled, 'notifyDemoEndedWithFixedTime' will not take effect!");
            return;
        }

        if (demo == false) {
            return;
        }

        // Same as the int overload with a 3-second delay, but it schedules DefaultTimeDemoEnd
        // instead of GivenTimeDemoEnd.
        ClientUtils.runDelayed(3, new DefaultTimeDemoEnd());
    }

    /**
     * Ends the demo after the given time when running in demo mode,
     * example: CocosPlayClient.notifyDemoEndedWithFixedTime(5);
     * 
     * @param seconds 5 seconds
     */
    public static void notifyDemoEndedWithFixedTime(final int seconds) {
        if (!isEnabled()) {
            Log.e(TAG,
                "CocosPlayClient is disabled, 'notifyDemoEndedWithFixedTime' will not take effect!");
            return;
        }

        // Outside demo mode no timer is scheduled.
        if (demo == false) {
            return;
        }

        ClientUtils.runDelayed(seconds, new GivenTimeDemoEnd());
    }

    /**
     * When enabled, logs the loaded file with its content and the current
     * search paths.
     */
    public static void notifyFileLoaded(String filename) {
        // Returns before touching the file system, so the default costs nothing.
        if (!isNotifyFileLoadedEnabled()) {
            return;
        }
        String content = "";
        File file = new File(filename);
        if (file.exists()) {
            try {
                // A read failure leaves content empty; the file name is still logged.
                content = ClientUtils.readFile(file);
            } catch (IOException e) {

            }
        }
        Log.i(TAG, "File loaded: [[[ " + filename + " ]]] " + content);
        // All search paths are logged on every call.
        String[] strArray = getSearchPaths();
        for (String string : strArray) {
            Log.i(TAG, "searchPath = " + string);
        }
    }

    /**
     * Update all server assets to local directory.
     * @param serverPath The path.
     */
    public static void updateAssets(String serverPath) {
        if (!isEnabled()) {
            Log.e(TAG,
                    "CocosPlayClient is disabled, 'updateAssets' will not take effect!");
            return;
        }

        invokeStub(
                "com.cyledor.cocosplay.client.CocosPlayClientStub",
                "updateAssetsAndReturnFullPath", new Class<?>[] {
                        Activity.class, String.class, String.class
                }, new Object[] {
                        sActivity, packageName, serverPath
                });
    }
}
