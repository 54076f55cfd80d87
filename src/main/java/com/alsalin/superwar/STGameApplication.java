/*
 * Application class that logs its creation and otherwise defers to BDGameApplication.
 */
package com.alsalin.superwar;

import android.util.Log;

import com.baidu.gamesdk.BDGameApplication;

public class STGameApplication extends BDGameApplication  {
    private final static String TAG = "STGamePush";
    @Override
    public void onCreate() {
    	Log.d(TAG, "[STGameApplication] onCreate");
		super.onCreate();
    }
}
