/*
 * Static holders shared by the Java side of the game: the main STGame activity, the video Intent
 * and the clipboard, which other code must assign before use, plus a Cocos2dx context and
 * activity.
 */
package com.alsalin.common;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.text.ClipboardManager;

import com.alsalin.superwar.STGame;

import org.cocos2dx.lib.Cocos2dxHelper;

public class Global {
	/**
	 * 主Activity
	 */
	public static STGame superwar = null;
	/**
	 * context 上下文
	 */
	public static Context context = Cocos2dxHelper.getContext();
	/**
	 * activity 上下文
	 */
	public static Activity activity = Cocos2dxHelper.getActivity();
	/**
	 * 播放视频的Intent
	 */
	public static Intent intent;
	/**
	 * 视频播放的路径
	 */
	public static String videoUrl = "android.resource://com.alsalin.superwar/";
	
	//剪切板
	public static ClipboardManager clipboard = null;
	
	public static ProgressDialog pd = null;
	
}
