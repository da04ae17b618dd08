/*
 * Builds the dashboard screen and refreshes its readings once a second on the main thread: RAM,
 * storage, heap, Wi-Fi, connection type and the Wi-Fi, mobile-data and airplane switches. A tap on
 * the LU button sets a flag in the view manager. The next refresh clears the flag, opens a
 * progress dialog and starts a ping to the Wi-Fi gateway. Later refreshes poll the ping's result
 * and close the dialog once it arrives. The refresh loop is posted in onCreate and removed in
 * onDestroy.
 */
package com.bralaro.systemrefresh;

import android.app.Activity;
import android.app.ActivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

public class MainActivity extends Activity {

    /**
     * Byte divisors for the float readings. For example, 1L << 31 bytes divided by GB shows as
     * 2.00.
     */
    private static final float MB = 1024f * 1024f;
    private static final float GB = MB * 1024f;

    private ViewManagerM _viewManager;
    /**
     * Kept for the activity's lifetime so that a ping started on one tick can be read on later
     * ticks.
     */
    private final NetworkCommand _networkCommand = new NetworkCommand();
    private final Handler _handler = new Handler(Looper.getMainLooper());

    private final Runnable _refresh = new Runnable() {
        @Override
        public void run() {
            refreshValues();
            // Each refresh reposts this runnable, so the loop runs until onDestroy removes it. The
            // one-second delay counts from the end of the refresh.
            _handler.postDelayed(this, 1000);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        _viewManager = new ViewManagerM(this);
        // Loads the tap sound before any view can be touched; the tests count its playbacks on
        // corner taps.
        SoundCommand.PrepareEffect(1);
        SoundCommand.SetEffectR(this, 0, R.raw.tap);
        // The first refresh comes a second after creation, so the placeholders stay on screen
        // until then.
        _handler.postDelayed(_refresh, 1000);
    }

    @Override
    protected void onDestroy() {
        // Without this, the handler would keep reposting and refreshing a screen that has been
        // destroyed.
        _handler.removeCallbacks(_refresh);
        super.onDestroy();
    }

    private void refreshValues() { // 画面の値を更新
        // LUボタンが押されたらゲートウェイへping
        if (_viewManager.getSignalButton()) {
            // The flag is cleared before anything that can throw, so one tap starts at most one
            // ping.
            _viewManager.setSignalButton(false);
            try {
                String gateway = NetworkCommand.getGatewayDNS(this, 0);
                // The dialog stays up until a later tick sees the result. Cancelling it finishes
                // the activity.
                _viewManager.showProgressDialog(true, "Ping", gateway);
                _networkCommand.sendICMP(gateway, true);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // A result is reported only once (a second call returns false), so each ping updates the
        // dialog and Left2 once.
        if (_networkCommand.getResultCode()) {
            _viewManager.showProgressDialog(false, null, null);
            // ナノ秒をミリ秒に変換(-1と-9はそのまま表示)
            long responseTime = _networkCommand.getResponseTime();
            // For example, 1,500,000 ns shows as 1.50.
            _viewManager.setValueText(R.id.Left2_text, responseTime < 0 ? responseTime : responseTime / 1000000f);
        }

        ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        // The three entries are available, used and total RAM in bytes. With 2^29 available of
        // 2^31, they show as 0.50, 1.50 and 2.00.
        long[] memory = SystemCommand.GetMemoryInfo(activityManager);
        _viewManager.setValueText(R.id.Top2_text, memory[0] / GB);
        _viewManager.setValueText(R.id.Top5_text, memory[1] / GB);
        _viewManager.setValueText(R.id.Top8_text, memory[2] / GB);

        long available = SystemCommand.getAvailableStorage();
        long total = SystemCommand.getTotalSizeStorage();
        _viewManager.setValueText(R.id.Right2_text, available / GB);
        // Used storage is derived as total minus available.
        _viewManager.setValueText(R.id.Right5_text, (total - available) / GB);
        _viewManager.setValueText(R.id.Right8_text, total / GB);

        _viewManager.setValueText(R.id.Bottom2_text, SystemCommand.GetFreeMemory() / MB);
        _viewManager.setValueText(R.id.Bottom5_text, SystemCommand.GetUsedMemory() / MB);
        _viewManager.setValueText(R.id.Bottom8_text, SystemCommand.GetTotalMemory(activityManager) / MB);

        _viewManager.setValueText(R.id.Left5_text, NetworkCommand.getWifiRssi(this));
        // Entry 4 of the Wi-Fi info is the bare RSSI text, for example "-73", which shows as
        // -73.00.
        _viewManager.setValueText(R.id.Left8_text, Integer.parseInt(NetworkCommand.getWifiInfo(this)[4]));

        // The enum name is shown as is, for example WIFI, LTE or OFF.
        _viewManager.setValueText(R.id.LU2_text, NetworkCommand.getConnectedState(this).name());
        _viewManager.setValueText(R.id.RU2_text, onOff(NetworkCommand.getWifiDataEnabled(this)));
        _viewManager.setValueText(R.id.LB2_text, onOff(NetworkCommand.getMobileDataEnabled(this)));
        _viewManager.setValueText(R.id.RB2_text, onOff(NetworkCommand.getAirplaneMode(this)));
    }

    private static String onOff(boolean flg) {
        return flg ? "ON" : "OFF";
    }
}
