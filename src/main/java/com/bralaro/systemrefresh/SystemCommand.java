/*
 * Stateless static helpers for reading memory and internal storage figures, switching screen
 * brightness and its mode, opening battery and storage settings screens, and cleanup: stopping
 * background processes of installed apps and asking the system to free cache space. Each method
 * takes what it needs as arguments. The brightness setters write system settings directly.
 */
package com.bralaro.systemrefresh;

import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageDataObserver;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.RemoteException;
import android.os.StatFs;
import android.provider.Settings;

import java.lang.reflect.Method;
import java.util.List;

public class SystemCommand {
	// **************************
	// Memory関連のメソッド群
	// **************************
	// Memory詳細取得
	public static long[] GetMemoryInfo(ActivityManager activityManager) {
		// Slot 0 holds available memory, 1 used, 2 total; the other slots stay 0. E.g. total
		// 2,000,000,000 and available 800,000,000 give used 1,200,000,000.
		long[] rta = new long[10];
		ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
		activityManager.getMemoryInfo(memoryInfo);
		rta[0] = memoryInfo.availMem;
		// API 15 and below get -1 for used and total; API 16 and up read totalMem, so the two
		// branches cover every level.
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
			// Android4.0までは非対応
			rta[2] = -1;
			rta[1] = -1;
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			// Android4.1からの場合
			rta[2] = memoryInfo.totalMem;
			rta[1] = rta[2] - rta[0];
		}
		return rta;
	}

	public static Long GetTotalMemory(ActivityManager activityManager) {
		// 総メモリ取得
		Runtime runtime = Runtime.getRuntime();
		// This process's Java heap size, not device memory.
		return runtime.totalMemory();
	}

	public static Long GetUsedMemory() {
		// 使用中メモリ取得
		Runtime runtime = Runtime.getRuntime();
		// Heap in use is allocated heap minus its free part.
		return runtime.totalMemory() - runtime.freeMemory();
	}

	public static Long GetFreeMemory() {
		// 空きメモリ取得
		Runtime runtime = Runtime.getRuntime();
		return runtime.freeMemory();
	}

	// **************************
	// BrightNess関連のメソッド群
	// **************************
	public static boolean getBrightnessMode(Context context) {
		// ScreenBrightnessモード取得(自動モードならtrue)
		int displayMode = android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
		try {
			displayMode = Settings.System.getInt(context.getContentResolver(),
					Settings.System.SCREEN_BRIGHTNESS_MODE);
		} catch (Settings.SettingNotFoundException e) {
			e.printStackTrace();
		}
		// When the setting is missing, the preset AUTOMATIC default stays, so the result is true.
		return (displayMode == android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) ? true
				: false;
	}

	public static void setBrightnessMode(Context context) {
		// ScreenBrightnessモード設定
		ContentResolver resolver = context.getContentResolver();
		// Toggles: reads the current mode and writes the other one.
		if (getBrightnessMode(context)) {
			// 自動モードの場合、マニュアルモードに設定
			android.provider.Settings.System.putInt(resolver,
					Settings.System.SCREEN_BRIGHTNESS_MODE,
					Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
		} else {
			// マニュアルモードの場合、自動モードに設定
			android.provider.Settings.System.putInt(resolver,
					Settings.System.SCREEN_BRIGHTNESS_MODE,
					Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
		}
	}

	public static int getBrightness(Context context) {
		// ScreenBrightness取得
		String value = android.provider.Settings.System.getString(
				context.getContentResolver(),
				android.provider.Settings.System.SCREEN_BRIGHTNESS);
		// Throws NumberFormatException when the setting is absent or not numeric.
		return (Integer.parseInt(value));
	}

	public static void setBrightness(Context context, int brightness) {
		// Screen Brightness設定(1〜255の範囲に収める)
		if (brightness <= 0)
			brightness = 1;
		else if (brightness >= 256)
			brightness = 255;
		// E.g. 0 becomes 1 and 300 becomes 255.
		android.provider.Settings.System.putInt(context.getContentResolver(),
				android.provider.Settings.System.SCREEN_BRIGHTNESS, brightness);
	}

	// **************************
	// 情報表示関連のメソッド群
	// **************************
	public static void showBatteryDetail(Context context) {
		// バッテリ詳細情報画面表示
		Intent batIntent = new Intent("android.intent.action.POWER_USAGE_SUMMARY");
		context.startActivity(batIntent);
	}

	public static void showStorageDetail(Context context) {
		// ストレージ詳細情報画面表示
		Intent intent = new Intent();
		intent.setAction("android.settings.INTERNAL_STORAGE_SETTINGS");
		context.startActivity(intent);
	}

	// **************************
	// 削除処理関連のメソッド群
	// **************************
	// Memory解放(インストール済みアプリのバックグラウンドプロセスを終了)
	public static void clearMemory(Context context) {
		// Hints the GC for this process, then asks the system to stop background processes of each
		// installed package; killBackgroundProcesses needs the KILL_BACKGROUND_PROCESSES
		// permission.
		System.gc();
		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ApplicationInfo> appList = context.getPackageManager()
				.getInstalledApplications(0);
		for (int i = 0; i < appList.size(); i++) {
			activityManager.killBackgroundProcesses(appList.get(i).packageName);
		}
	}

	// アプリキャッシュ削除
	public static void clearCache(Context context) {
		try {
			// Handler binds to the calling thread's Looper and throws without one, which the catch
			// turns into the fail log.
			final Handler handler = new Handler();
			PackageManager packageManager = context.getPackageManager();
			Method method = packageManager.getClass().getMethod("freeStorageAndNotify",
					Long.TYPE, IPackageDataObserver.class);
			// Requesting Long.MAX_VALUE free bytes asks the system to trim cached files as far as
			// it can; the observer's callback is posted to the handler so the log runs on the
			// caller's thread.
			method.invoke(packageManager, Long.MAX_VALUE,
					new IPackageDataObserver.Stub() {
						@Override
						public void onRemoveCompleted(final String packageName,
								final boolean succeeded)
								throws RemoteException {
							handler.post(new Runnable() {
								@Override
								public void run() {
									CommonCommand.outputLog("clearCache", "clearCache Success2");
								}
							});
						}
					});
		} catch (Exception e) {
			CommonCommand.outputLog("clearCache", "clearCache fail2");
		}
	}

	// **************************
	// 内部ストレージ関連のメソッド群
	// **************************
	// 保存可能バイト数取得
	public static long getAvailableStorage() {
		@SuppressWarnings("deprecation")
		StatFs sf = new StatFs(Environment.getDataDirectory().getPath());
		// The cast to long comes before the multiply, so 3,000,000 blocks × 4096 = 12,288,000,000
		// does not overflow int.
		@SuppressWarnings("deprecation")
		long availableBytes = ((long) sf.getAvailableBlocks() * sf.getBlockSize());
		CommonCommand.outputLog("clearCache", "available :" + availableBytes + "byte");
		return availableBytes;
	}

	// 総容量返す
	public static long getTotalSizeStorage() {
		@SuppressWarnings("deprecation")
		StatFs sf = new StatFs(Environment.getDataDirectory().getPath());
		// Same long multiply as above, over all blocks rather than available ones.
		@SuppressWarnings("deprecation")
		long totalSizeBytes = ((long) sf.getBlockCount() * sf.getBlockSize());
		return totalSizeBytes;
	}
}
