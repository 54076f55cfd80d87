package org.cocos2dx.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the cocos2d-x renderer's view. It has no renderer; queued events run on the main
 * looper, standing in for the GL thread.
 */
public class Cocos2dxGLSurfaceView extends GLSurfaceView {
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	public Cocos2dxGLSurfaceView(Context context) {
		super(context);
	}

	/**
	 * GLSurfaceView runs queued events on its rendering thread; here they wait until a test idles
	 * the main looper.
	 */
	@Override
	public void queueEvent(Runnable r) {
		mHandler.post(r);
	}
}
