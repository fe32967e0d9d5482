/*
 * There is one shared instance per process. start launches a logcat process filtered to this pid,
 * and a background thread appends its output to the file until the stream ends. stop ends that
 * stream by killing the process.
 */
package com.alnelia.nuan3.core;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies this process's log to logcat.txt in the app's files folder, from start() until stop().
 */
public class LogcatHelper {
	private static final String TAG = "LogcatHelper";
	private static LogcatHelper instance;
	private final File logFile;
	private Process process;

	private LogcatHelper(Context context) {
		logFile = new File(context.getFilesDir(), "logcat.txt");
	}

	public static synchronized LogcatHelper getInstance(Context context) {
		if (instance == null) {
			instance = new LogcatHelper(context);
		}
		return instance;
	}

	public void start() {
		try {
			// Error output joins the same stream, so the copy thread also records logcat's own
			// messages.
			process = new ProcessBuilder("logcat", "-v", "time", "--pid=" + android.os.Process.myPid())
					.redirectErrorStream(true).start();
		} catch (IOException e) {
			Log.w(TAG, "no log tool to copy the log from: " + e.getMessage());
			return;
		}
		final InputStream in = process.getInputStream();
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Append mode keeps the log of earlier runs in the file.
				try (OutputStream out = new FileOutputStream(logFile, true)) {
					byte[] buffer = new byte[4096];
					int n;
					// read returns -1 once the process ends or is destroyed, which ends the loop
					// and closes the file.
					while ((n = in.read(buffer)) > 0) {
						out.write(buffer, 0, n);
					}
				} catch (IOException e) {
					Log.w(TAG, "log copy ended: " + e.getMessage());
				}
			}
		}).start();
	}

	public void stop() {
		if (process != null) {
			process.destroy();
			process = null;
		}
	}
}
