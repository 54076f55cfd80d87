/*
 * Cocos2dx GL view that asks for confirmation on the back key; choosing yes kills the process at
 * once.
 */
package com.alsalin.superwar;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;

import com.alsalin.superwar.baidu.R;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

class LuaGLSurfaceView extends Cocos2dxGLSurfaceView {

	public LuaGLSurfaceView(Context context) {
		super(context);
	}

	@Override
	public boolean onKeyDown(final int keyCode, KeyEvent event) {
		// The dialog is only shown here; the key event still falls through to super.onKeyDown,
		// whatever the user picks later.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			new AlertDialog.Builder(getContext()).setTitle(R.string.sure)
					.setMessage(R.string.quitContext)
					.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							android.os.Process.killProcess(android.os.Process.myPid());
						}
					}).setNegativeButton(R.string.no, null).show();
		}
		return super.onKeyDown(keyCode, event);
	}
}
