/*
 * Background job for the crash screen. doInBackground gathers logcat output and up to ten
 * tombstone files into logText. onPostExecute then runs on the UI thread: it writes that text to a
 * timestamped file in STGame.folderWrite, passes the file name to STGame.sendToServer, dismisses
 * the progress dialog and finishes the activity. If the task is cancelled, onCancelled restarts
 * the game instead.
 */
package com.alsalin.superwar;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;

import com.alsalin.common.SuperwarHelper;
import com.alsalin.superwar.baidu.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

class LogTask extends AsyncTask<Void, Void, Void > {

	LogTask(Activity activity, ProgressDialog progress)
	{
		this.activity = activity;
		this.progress = progress;
	}
	
	/**
	 * Returns the logcat lines and the tombstones, which sendLog writes to the report file.
	 */
	private String readFromLogcat()
	{
		StringWriter text = new StringWriter();
		try
		{
			PrintWriter writer = new PrintWriter(text);
			STGame.logcat(writer);
			
			// Loosens permissions on tombstone_00 to tombstone_09 first so the cat loop can read
			// them; a failed command is only logged.
			for (int i = 0; i < 10; ++i)
			{
				String command = "chmod 664 /data/tombstones/tombstone_0" + i + " && " +
									"busybox chmod 664 /data/tombstones/tombstone_0" + i;
				try
				{
					Runtime.getRuntime().exec(command).waitFor();
				}
				catch (Exception e)
				{
					Log.d("cocos2dx", e.getLocalizedMessage());
				}
			}
		
			String lineSeparator = System.getProperty("line.separator");
			// Appends each readable tombstone line by line; an IOException skips only that file.
			for (int i = 0; i < 10; ++i)
			{
				try
				{
					String command = "cat /data/tombstones/tombstone_0" + i;
					Process p = Runtime.getRuntime().exec(command);
					BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream()));
					String line;
					while ((line = in.readLine()) != null) 
					{
						writer.append(line).append(lineSeparator);
					}
					in.close();
					p.destroy();
				}
				catch (IOException e)
				{
					Log.d("cocos2dx", e.getLocalizedMessage());
				}
			}
			writer.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return text.toString();
	}
	
	private void sendLog(String message)
	{
		// File names carry the time down to milliseconds, in the form
		// android-yyyyMMdd-HH-mm-ss-SSS.txt.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd-HH-mm-ss-SSS");    
		String time = formatter.format(new Date());
		
		String fileName = "android-" + time + ".txt";
		File log = new File(STGame.folderWrite, fileName);
		FileOutputStream fileout;
		try {
			fileout = new FileOutputStream(log);
			PrintWriter printWriter= new PrintWriter(fileout);
			printWriter.append(message);
			printWriter.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		// Runs even when the file could not be opened, since that exception is only printed.
		STGame.sendToServer(fileName);
	}

	Activity activity;
	ProgressDialog progress;
	String logText;

	@Override
	protected void onPostExecute(Void null_result) {
		Log.e("crash", "onPostExecute");
		progress.setMessage(activity.getString(R.string.starting_email));
		// logText was set by doInBackground, which finishes before this runs.
		sendLog(logText);
		progress.dismiss();
		activity.finish();
		Log.e("crash", "onPostExecute over");
	}

	@Override
	protected Void doInBackground(Void... nothing) {
		Log.e("crash", "doInBackground begin");
		logText = readFromLogcat();
		Log.e("crash", "doInBackground end");
		return null;
	}

	@Override
	protected void onCancelled() {
		Log.e("crash", "onCancelled");
		// The relaunch fires 200 ms plus the 2 s alarm offset after SuperwarHelper.restart
		// schedules it.
		SuperwarHelper.restart(200);
	}
}
