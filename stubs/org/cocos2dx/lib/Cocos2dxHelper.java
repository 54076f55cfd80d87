package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;

/**
 * Stand-in for the cocos2d-x engine helper: it keeps the game's activity.
 */
public class Cocos2dxHelper {
	private static Activity sActivity = null;

	public static void init(Activity activity) {
		sActivity = activity;
	}

	public static Activity getActivity() {
		return sActivity;
	}

	public static Context getContext() {
		return sActivity;
	}
}
