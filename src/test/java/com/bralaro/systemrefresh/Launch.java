/*
 * Runs the whole app in Robolectric as a manual check that prints what the screen shows instead of
 * asserting. System properties choose the gateway to ping, which corner buttons to tap and how
 * many seconds to run. At the end the test prints every reading, the latest toast, the action of
 * any started activity and whether a dialog is open.
 */
package com.bralaro.systemrefresh;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import java.net.InetAddress;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app in Robolectric, the host it runs in here: mvn -q test -Dtest=Launch
 * -Dsurefire.failIfNoSpecifiedTests=false [-Dgateway=127.0.0.1] [-Dtap=LU,RU,LB,RB] [-Dseconds=5]
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void start() throws Exception {
        // Wi-Fiのゲートウェイを設定(DhcpInfoは第1オクテットが最下位バイト)
        byte[] gateway = InetAddress.getByName(System.getProperty("gateway", "127.0.0.1")).getAddress();
        DhcpInfo dhcpInfo = new DhcpInfo();
        for (int k = 0; k < 4; k++) {
            dhcpInfo.gateway |= (gateway[k] & 0xFF) << k * 8;
        }
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcpInfo);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (String corner : System.getProperty("tap", "").split(",")) {
            // An unset tap property splits into one empty string, which is skipped here.
            if (!corner.isEmpty()) {
                long now = SystemClock.uptimeMillis();
                // A lone ACTION_DOWN is enough to fire a corner button.
                activity.findViewById(id(activity, corner + "_image"))
                        .dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
            }
        }
        for (int i = 0; i < Integer.getInteger("seconds", 5); i++) {
            // The real sleep gives a background ping time to finish. Idling the looper by a second
            // then runs the pending refresh.
            Thread.sleep(1000);
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        }

        for (String side : new String[] {"Top", "Right", "Bottom", "Left"}) {
            // n takes the values 2, 5 and 8, the three text fields on each side.
            for (int n = 2; n <= 8; n += 3) {
                print(activity, side + n);
            }
        }
        for (String corner : new String[] {"LU2", "RU2", "LB2", "RB2"}) {
            print(activity, corner);
        }
        // This reports only the first intent started since launch, or null if none was started.
        Intent started = shadowOf(activity).getNextStartedActivity();
        Dialog dialog = ShadowDialog.getLatestDialog();
        System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        System.out.println("started: " + (started == null ? null : started.getAction()));
        System.out.println("dialog showing: " + (dialog != null && dialog.isShowing()));
    }

    private static int id(Context context, String name) {
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }

    private static void print(MainActivity activity, String name) {
        System.out.println(name + ": " + ((TextView) activity.findViewById(id(activity, name + "_text"))).getText());
    }
}
