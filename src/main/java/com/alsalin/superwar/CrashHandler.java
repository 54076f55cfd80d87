/*
 * Screen shown after a crash that offers to collect and send a log, or to close. Report starts a
 * LogTask behind a non-cancelable progress dialog. If the task has not finished within 3 s, the
 * dialog is dismissed and the task is cancelled, which makes LogTask restart the game, and a
 * failure alert is shown.
 */
package com.alsalin.superwar;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alsalin.superwar.baidu.R;

import java.text.MessageFormat;

public class CrashHandler extends Activity {
	public static final String TAG = "CrashHandler";

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTitle(R.string.crash_title);

		setContentView(R.layout.crashhandler);
		TextView crashText = findViewById(R.id.crashText);
		// The crashed string is a MessageFormat pattern that receives the app name as its
		// argument.
		crashText.setText(MessageFormat.format(getString(R.string.crashed), getString(R.string.app_name)));

		final Button reportBtn = findViewById(R.id.report);
		Button closeBtn = findViewById(R.id.close);
		
		reportBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				final ProgressDialog progress = new ProgressDialog(CrashHandler.this);
				progress.setMessage(getString(R.string.getting_log));
				progress.setIndeterminate(true);
				progress.setCancelable(false);
				progress.show();
				final AsyncTask<Void, Void, Void > task = new LogTask(CrashHandler.this, progress).execute();
				// 3秒内未完成则取消并提示失败
				reportBtn.postDelayed(new Runnable() {
					public void run() {
						if (task.getStatus() != AsyncTask.Status.FINISHED) {
							progress.dismiss();
							// cancel(true) also interrupts the background thread;
							// LogTask.onCancelled then calls SuperwarHelper.restart(200).
							task.cancel(true);
							new AlertDialog.Builder(CrashHandler.this)
							.setMessage(MessageFormat.format(getString(R.string.get_log_failed), getString(R.string.author_email)))
							.setCancelable(true)
							.setIcon(android.R.drawable.ic_dialog_alert)
							.show();
						}
					}
				}, 3000);
			}
		});
		
		closeBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Closing only finishes this activity, without sending anything.
				CrashHandler.this.finish();
			}
		});
	}
}
