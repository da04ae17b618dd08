/*
 * Network helpers for an Android device: the local IPv4 address, DHCP gateway and DNS, airplane
 * mode, mobile data and Wi-Fi switches, Wi-Fi signal data, the type of the active connection, and
 * a ping-based reachability probe. The probe keeps state between calls. sendICMP starts a short
 * preliminary ping into the shared proc field, then runs sendMainICMP either inline or on a new
 * thread. sendMainICMP waits, checks that ping's exit code and, if it is zero, times a second
 * single ping. Results go into the volatile _resultCode and _responseTime fields, which callers
 * poll through getResultCode and getResponseTime.
 */
package com.bralaro.systemrefresh;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.io.IOException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

import org.apache.http.conn.util.InetAddressUtils;

public class NetworkCommand implements Runnable {
	// ネットワーク状態の定義
	public static enum NetworkStatus {
		/**
		 * A connected mobile-type network gives LTE only when its subtype is LTE, and MOBILE
		 * otherwise; no connection or an unlisted type gives OFF.
		 */
		OFF, MOBILE, WIFI, WIMAX, LTE
	}

	Runtime runtime = Runtime.getRuntime();
	Process proc = null;
	/**
	 * Set to true when sendMainICMP finishes by any path; getResultCode clears it, so each
	 * finished probe is reported once.
	 */
	private volatile boolean _resultCode;
	/**
	 * Nanoseconds taken by the second ping; -1 when the preliminary ping exited non-zero; -9 when
	 * no exit code was readable within _waitLimit.
	 */
	private volatile long _responseTime;
	/**
	 * Milliseconds, used twice: as the fixed wait before the exit code is read, and as the
	 * deadline for reading it.
	 */
	private long _waitLimit = 2000;
	private long _delayICMP = 500;
	/**
	 * Sleep step in milliseconds for the fixed wait loop in sendMainICMP.
	 */
	private long _delayLoop = 100;
	private boolean _runFlg;
	private String _ipadd;

	private Thread _thread = null;

	public static String getIPAddress() throws IOException {
		String ipaddress = "127.0.0.1";
		Enumeration<NetworkInterface> enumNetworks = NetworkInterface
				.getNetworkInterfaces();
		while (enumNetworks.hasMoreElements()) {
			NetworkInterface network = enumNetworks.nextElement();
			Enumeration<InetAddress> enumAddrs = network.getInetAddresses();
			while (enumAddrs.hasMoreElements()) {
				String addr = enumAddrs.nextElement().getHostAddress();
				if ("127.0.0.1".equals(addr) || "0.0.0.0".equals(addr)) {
					continue;
				}
				if (InetAddressUtils.isIPv4Address(addr)) {
					return addr;
				}
			}
		}
		return ipaddress;
	}

	public static String getAddressOctet(int octetno) {
		String ipaddr = null;
		String[] iparray = new String[5];
		try {
			// 自IPアドレス取得
			ipaddr = getIPAddress();
		} catch (IOException e) {
			e.printStackTrace();
		}
		int idxt = -1;
		for (int i = 1; i <= 4; i++) {
			int idxf = idxt + 1;
			idxt = ipaddr.indexOf(".", idxf);
			if (idxt == -1) {
				iparray[i] = ipaddr.substring(idxf);
			} else {
				iparray[i] = ipaddr.substring(idxf, idxt);
			}
		}
		return iparray[octetno];
	}

	/**
	 * param 0 selects the gateway, 1 the first DNS server and 2 the second; any other value leaves
	 * 0 and so returns "-".
	 */
	public static String getGatewayDNS(Context context, int param)
			throws IOException {
		WifiManager wifi = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		DhcpInfo dhcpInfo = wifi.getDhcpInfo();
		int gateway = 0;
		switch (param) {
		case 0:
			gateway = dhcpInfo.gateway;
			break;
		case 1:
			gateway = dhcpInfo.dns1;
			break;
		case 2:
			gateway = dhcpInfo.dns2;
			break;
		}
		byte[] gatewayAddr = new byte[4];
		// Takes the lowest byte of the int as the first octet, e.g. 0x0101A8C0 gives C0, A8, 01,
		// 01, i.e. 192.168.1.1.
		for (int k = 0; k < 4; k++) {
			gatewayAddr[k] = (byte) ((gateway >> k * 8) & 0xFF);
		}
		InetAddress inetaddress = InetAddress.getByAddress(gatewayAddr);
		// An all-zero address, meaning the field is unset, is shown as "-".
		return inetaddress.getHostAddress().equals("0.0.0.0") ? "-" : inetaddress
				.getHostAddress();
	}

	/**
	 * Sleeps _delayICMP first, then starts a ping with a one-second deadline and does not wait for
	 * it. If exec throws, proc keeps its earlier value; while that is null, the main phase ends
	 * with -9.
	 */
	public void sendICMP(String ipadd, Boolean runflg) {
		// ICMP送信
		CommonCommand.setSleep(_delayICMP);
		_ipadd = ipadd;
		_runFlg = runflg;
		CommonCommand.outputLog("NetworkCommand", "sendICMP(予備調査開始):");
		// 予備ping
		try {
			proc = runtime.exec("ping -w 1 " + _ipadd);
		} catch (Exception e) {
		}
		CommonCommand.outputLog("NetworkCommand", "sendICMP(予備調査終了):");
		// In thread mode this returns at once and the result arrives later through getResultCode;
		// otherwise it blocks for at least _waitLimit plus the ping time.
		if (_runFlg) {
			// スレッドの時
			CommonCommand.outputLog("NetworkCommand", "sendICMP(本調査開始=スレッド版):");
			_thread = new Thread(this);
			_thread.start();
		} else {
			// 非スレッドの時
			CommonCommand.outputLog("NetworkCommand", "sendICMP(本調査開始=通常版):");
			sendMainICMP();
			CommonCommand.outputLog("NetworkCommand", "sendICMP(本調査終了):");
		}
	}

	/**
	 * Thread entry point used when sendICMP is called with runflg true.
	 */
	@Override
	public void run() {
		// スレッド用
		sendMainICMP();
		CommonCommand.outputLog("NetworkCommand", "sendICMP(本調査終了):");
	}

	/**
	 * Resets both results first, so a poller sees false and -1 until this finishes.
	 */
	public void sendMainICMP() {
		long responsetime;
		boolean check = false;
		long waittime;
		long starttime;
		_resultCode = false;
		_responseTime = -1;
		long looptime;
		looptime = System.currentTimeMillis();
		// Waits the full _waitLimit whatever the ping does, e.g. 2000 ms in 100 ms steps is about
		// 20 sleeps.
		while (check == false) {
			// 予備pingの結果待ち
			CommonCommand.setSleep(_delayLoop);
			waittime = System.currentTimeMillis() - looptime;
			if (waittime >= _waitLimit) {
				check = true;
			}
		}
		// 予備pingの終了コードを待ってから本ping
		check = false;
		looptime = System.currentTimeMillis();
		// exitValue throws while the process is still running (or when proc is null); the catch
		// retries until _waitLimit has passed again.
		while (check == false) {
			try {
				int exitValue = proc.exitValue(); // ping
				if (exitValue == 0) {
					// The timing covers starting the process and waiting for it to end, not only
					// the network round trip.
					starttime = System.nanoTime();
					proc = runtime.exec("ping -c 1 " + _ipadd);
					proc.waitFor();
					responsetime = (System.nanoTime() - starttime);
					CommonCommand.outputLog("NetworkCommand", "responsetime : "
							+ responsetime);
					_responseTime = responsetime;
					_resultCode = true;
					break;
				} else {
					_responseTime = -1; // レスポンスタイムは無いとする
					_resultCode = true;
					break;
				}
			} catch (Exception e) {
				check = false;
				waittime = System.currentTimeMillis() - looptime;
				if (waittime >= _waitLimit) {
					_responseTime = -9; // 例外が発生したとしてレスポンスタイムは-9とする
					_resultCode = true;
					break;
				}
			}
		}
	}

	/**
	 * Read-and-clear: a second call returns false until another probe finishes.
	 */
	public boolean getResultCode() {
		boolean _retBool;
		_retBool = _resultCode;
		_resultCode = false;
		return _retBool;
	}

	/**
	 * Only meaningful after getResultCode has returned true for the same probe.
	 */
	public long getResponseTime() {
		return _responseTime;
	}

	public void setWaitLimit(long waitlimit) {
		_waitLimit = waitlimit;
	}

	public void setDelayICMP(long delayicmp) {
		_delayICMP = delayicmp;
	}

	/**
	 * Writes the setting, then broadcasts ACTION_AIRPLANE_MODE_CHANGED with a "state" extra so
	 * that receivers act on the new value.
	 */
	public static void setAirplaneMode(Context context, boolean mode) {
		int value;
		boolean state;
		if (mode) {
			value = 1;
			state = true;
		} else {
			value = 0;
			state = false;
		}
		// 設定を書き換え
		Settings.System.putInt(context.getContentResolver(),
				Settings.System.AIRPLANE_MODE_ON, value);
		// システムへ通知
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_AIRPLANE_MODE_CHANGED);
		intent.putExtra("state", state);
		context.sendBroadcast(intent);
	}

	public static boolean getAirplaneMode(Context context) {
		int value = 0;
		try {
			value = Settings.System.getInt(context.getContentResolver(),
					Settings.System.AIRPLANE_MODE_ON);
		} catch (Settings.SettingNotFoundException e) {
			e.printStackTrace();
		}
		// A missing setting is logged and leaves value at 0, so it reads as off; any non-zero
		// value counts as on.
		return (value == 0) ? false : true;
	}

	public static boolean getMobileDataEnabled(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		boolean retValue = false;
		try {
			// The method is looked up by reflection; any failure, including lookup, access or a
			// null result, gives false.
			Method m = cm.getClass().getMethod("getMobileDataEnabled");
			retValue = (Boolean) m.invoke(cm);
		} catch (Exception e) {
		}
		return retValue;
	}

	public static boolean setMobileDataEnabled(Context context,
			boolean toBeEnabled) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// True only means the reflective call did not throw, not that the data state changed.
		boolean retValue = true;
		try {
			Method m = cm.getClass().getMethod("setMobileDataEnabled",
					boolean.class);
			m.invoke(cm, toBeEnabled);
		} catch (Exception e) {
			retValue = false;
		}
		return retValue;
	}

	public static boolean getWifiDataEnabled(Context context) {
		WifiManager wifi = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		return wifi.isWifiEnabled();
	}

	public static boolean setWifiDataEnabled(Context context,
			boolean toBeEnabled) {
		// Wifi有効化/無効化
		WifiManager wifi = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		wifi.setWifiEnabled(toBeEnabled);
		// Returns the requested state, not the outcome of setWifiEnabled.
		return toBeEnabled;
	}

	public static int getWifiRssi(Context context) {
		WifiManager wifi = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		int rssi = info.getRssi();
		WifiManager.calculateSignalLevel(rssi, 5);
		// Maps dBm with integer division: -65 gives 48/2 = 24, -51 gives 62/2 = 31.
		int strength = (rssi + 113) / 2;
		return strength;
	}

	public static String[] getWifiInfo(Context context) {
		WifiManager wifi = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		// Slots hold SSID, IP, MAC, the RSSI with a level from 0 to 4, and the bare RSSI digits
		// for parsing.
		String[] apInfo = new String[5];
		apInfo[0] = String.format("SSID : %s", info.getSSID());
		int ipAdr = info.getIpAddress();
		apInfo[1] = String.format("IP Adrress : %02d.%02d.%02d.%02d",
				(ipAdr >> 0 & 0xff), (ipAdr >> 8 & 0xff),
				(ipAdr >> 16 & 0xff), (ipAdr >> 24 & 0xff));
		apInfo[2] = String.format("MAC Address : %s", info.getMacAddress());
		int rssi = info.getRssi();
		int level = WifiManager.calculateSignalLevel(rssi, 5);
		apInfo[3] = String.format("RSSI : %d / Level : %d/4", rssi, level);
		apInfo[4] = String.format("%d", rssi);
		return apInfo;
	}

	/**
	 * Uses the active network only; when there is none, or it is not connected, the result is OFF.
	 */
	public static NetworkStatus getConnectedState(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkStatus ret = NetworkStatus.OFF;
		NetworkInfo info = manager.getActiveNetworkInfo();
		if ((info != null) && info.isConnected()) {
			switch (info.getType()) {
			case ConnectivityManager.TYPE_MOBILE:
			case ConnectivityManager.TYPE_MOBILE_DUN:
			case ConnectivityManager.TYPE_MOBILE_HIPRI:
			case ConnectivityManager.TYPE_MOBILE_MMS:
			case ConnectivityManager.TYPE_MOBILE_SUPL:
				switch (info.getSubtype()) {
				case TelephonyManager.NETWORK_TYPE_LTE:
					ret = NetworkStatus.LTE;
					break;
				default:
					ret = NetworkStatus.MOBILE;
				}
				break;
			case ConnectivityManager.TYPE_WIFI:
				ret = NetworkStatus.WIFI;
				break;
			case ConnectivityManager.TYPE_WIMAX:
				ret = NetworkStatus.WIMAX;
				break;
			default:
				break;
			}
		}
		return ret;
	}
}
