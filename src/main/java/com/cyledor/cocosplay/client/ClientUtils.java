package com.cyledor.cocosplay.client;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Method;

/**
 * Helpers for CocosPlayClient: method lookup, timers and file reading.
 */
final class ClientUtils {
	/**
	 * The public method, or null when the class has none by that name and parameters.
	 */
	static Method getMethod(Class<?> cls, String name, Class<?>[] paramTypes) {
		try {
			return cls.getMethod(name, paramTypes);
		} catch (NoSuchMethodException e) {
			return null;
		}
	}

	/**
	 * Runs runnable on the main looper after the given seconds.
	 */
	static void runDelayed(int seconds, Runnable runnable) {
		// Multiplying by 1000L widens to long, so a large seconds value cannot overflow int: 3
		// gives 3000 ms.
		new Handler(Looper.getMainLooper()).postDelayed(runnable, seconds * 1000L);
	}

	static String readFile(File file) throws IOException {
		FileInputStream in = new FileInputStream(file);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			// Decoding happens once after the whole file is read, so a UTF-8 character split
			// across two 4096-byte reads still decodes whole; an empty file gives "".
			return out.toString("UTF-8");
		} finally {
			// The stream is closed even when a read throws.
			in.close();
		}
	}
}
