package com.cyledor.cocosplay.client;

import android.app.Activity;
import android.util.Log;

final class DemoCheck {
	/**
	 * Whether the game goes on after notFoundFile was missing: only a demo ends.
	 */
	static boolean isContinue(Activity activity, String notFoundFile) {
		Log.i(CocosPlayClient.TAG, "not found: " + notFoundFile);
		// A demo gets false here, so the missing file ends it.
		return !CocosPlayClient.isDemo();
	}
}
