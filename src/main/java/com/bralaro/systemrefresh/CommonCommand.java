/*
 * Static helpers that show a toast, write a debug log line, or pause the calling thread.
 */
package com.bralaro.systemrefresh;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

public class CommonCommand {
	public static void viewToast(Context context, String text, int duration) {
		// トースト表示
		Toast.makeText(context, text, duration).show();
	}

	public static void outputLog(String tag, String msg) {
		// デバッグログ出力
		Log.d(tag, msg);
	}

	public static void setSleep(long ms) {
		// 指定ミリ秒待機
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			// An interruption ends the wait early. The exception clears the thread's interrupt
			// flag and is only printed.
			e.printStackTrace();
		}
	}
}
