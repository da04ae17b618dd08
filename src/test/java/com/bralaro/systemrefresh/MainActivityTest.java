/*
 * Robolectric tests of the dashboard. Each test builds a fresh MainActivity, fakes system services
 * through shadows and advances the main looper to fire the one-second refresh. It then checks text
 * fields, dialogs, toasts, started intents and played sounds. The helpers send synthetic touch
 * events to the corner images and read text fields by id.
 */
package com.bralaro.systemrefresh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * All twelve numeric fields, three per side.
     */
    private static final int[] SIDES = {R.id.Top2_text, R.id.Top5_text, R.id.Top8_text,
            R.id.Right2_text, R.id.Right5_text, R.id.Right8_text, R.id.Bottom2_text, R.id.Bottom5_text,
            R.id.Bottom8_text, R.id.Left2_text, R.id.Left5_text, R.id.Left8_text};
    /**
     * Text fields of the four corner buttons.
     */
    private static final int[] CORNERS = {R.id.LU2_text, R.id.RU2_text, R.id.LB2_text, R.id.RB2_text};

    private MainActivity activity;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private TextView field(int id) {
        return activity.findViewById(id);
    }

    private String text(int id) {
        return field(id).getText().toString();
    }

    private void touch(int id, int action, long downTime, long time, float y) {
        // x is always 0. Only y varies, which lets the gesture test build a drag.
        activity.findViewById(id).dispatchTouchEvent(MotionEvent.obtain(downTime, time, action, 0, y, 0));
    }

    private void tap(int id) {
        long now = SystemClock.uptimeMillis();
        // A single ACTION_DOWN is enough to fire a corner button in these tests.
        touch(id, MotionEvent.ACTION_DOWN, now, now, 0);
    }

    private void gateway(int address) {
        DhcpInfo dhcpInfo = new DhcpInfo();
        // The address is packed in DhcpInfo order, with the first octet in the lowest byte.
        dhcpInfo.gateway = address;
        shadowOf((WifiManager) activity.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcpInfo);
    }

    private static boolean dialogShowing() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing();
    }

    @Test
    public void startShowsPlaceholdersInTheSegmentFont() {
        // The expected size is 20 sp converted to pixels.
        float size = 20 * activity.getResources().getDisplayMetrics().scaledDensity;
        for (int id : SIDES) {
            // Before the first tick, every side field shows ---.-- in the 7bar.ttf face and every
            // corner field shows -----.
            assertEquals("---.--", text(id));
            assertEquals(size, field(id).getTextSize(), 0.01f);
            assertEquals("7bar.ttf", shadowOf(field(id).getTypeface()).getFontDescription().getFamilyName());
        }
        for (int id : CORNERS) {
            assertEquals("-----", text(id));
        }
    }

    @Test
    public void readingsRefreshEverySecond() {
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        // 2^29 bytes available of 2^31 total gives 0.50, 1.50 and 2.00 GB.
        memoryInfo.availMem = 1L << 29;
        memoryInfo.totalMem = 1L << 31;
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memoryInfo);
        // 2^20 blocks in total and 2^18 available give 4.00 GB total and 1.00 GB available,
        // leaving 3.00 GB used.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1 << 20, 0, 1 << 18);
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                        true, NetworkInfo.State.CONNECTED));
        Settings.System.putInt(activity.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 1);

        // Advancing one second fires the refresh posted in onCreate.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("0.50", text(R.id.Top2_text));
        assertEquals("1.50", text(R.id.Top5_text));
        assertEquals("2.00", text(R.id.Top8_text));
        assertEquals("1.00", text(R.id.Right2_text));
        assertEquals("3.00", text(R.id.Right5_text));
        assertEquals("4.00", text(R.id.Right8_text));
        assertEquals("WIFI", text(R.id.LU2_text));
        assertEquals("ON", text(R.id.RU2_text));
        assertEquals("ON", text(R.id.RB2_text));
    }

    @Test
    public void pingButtonShowsTheResponseTimeOfTheGateway() throws InterruptedException {
        gateway(0x0100007F); // 127.0.0.1
        tap(R.id.LU_image);
        // The tap only sets a flag. This tick starts the ping and opens the dialog.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(dialogShowing());
        // Polls for up to ten seconds. The real sleep lets the ping finish, then idling lets a
        // tick read the result and close the dialog.
        for (int i = 0; i < 10 && dialogShowing(); i++) {
            Thread.sleep(1000);
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        }
        assertFalse(dialogShowing());
        // A non-negative value is a real response time, not one of the negative failure codes.
        assertTrue(Float.parseFloat(text(R.id.Left2_text)) >= 0);
    }

    @Test
    public void cancellingThePingDialogClosesTheApp() {
        gateway(0); // "-"
        tap(R.id.LU_image);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Cancelling the ping's progress dialog is expected to finish the activity.
        ShadowDialog.getLatestDialog().cancel();
        // Runs any work the cancel posted before finishing is checked.
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void memoryButtonCleansUpBackgroundProcesses() {
        tap(R.id.RU_image);
        // The RU tap shows this toast and asks ActivityManager to kill the background processes of
        // this package.
        assertEquals("Cleanup Memory Process", ShadowToast.getTextOfLatestToast());
        assertEquals(activity.getPackageName(),
                shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).getBackgroundPackage());
    }

    private void assertTapOpens(int id, String toast, String action) {
        tap(id);
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        // getNextStartedActivity consumes the intent, so each call checks the intent that its own
        // tap started.
        assertEquals(action, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void storageButtonOpensStorageSettings() {
        assertTapOpens(R.id.LB_image, "Show Storage Detail", "android.settings.INTERNAL_STORAGE_SETTINGS");
    }

    @Test
    public void batteryButtonOpensBatteryUsage() {
        assertTapOpens(R.id.RB_image, "Show Battery Detail", "android.intent.action.POWER_USAGE_SUMMARY");
    }

    @Test
    public void tapsPlayTheEffectAndGesturesAreLogged() {
        long t = SystemClock.uptimeMillis();
        // Two short taps, the second 100 ms after the first, are expected to play the effect three
        // times.
        touch(R.id.RB_image, MotionEvent.ACTION_DOWN, t, t, 0);
        touch(R.id.RB_image, MotionEvent.ACTION_UP, t, t + 50, 0);
        touch(R.id.RB_image, MotionEvent.ACTION_DOWN, t + 100, t + 100, 0);
        touch(R.id.RB_image, MotionEvent.ACTION_UP, t + 100, t + 150, 0);
        assertEquals(3, shadowOf(SoundCommand.sp).getResourcePlaybacks(R.raw.tap).size());

        touch(R.id.RB_image, MotionEvent.ACTION_DOWN, t + 1000, t + 1000, 0);
        // Moving 400 pixels within 20 ms is fast enough for the gesture listener to log both
        // onScroll and onFling.
        touch(R.id.RB_image, MotionEvent.ACTION_MOVE, t + 1000, t + 1010, 200);
        touch(R.id.RB_image, MotionEvent.ACTION_UP, t + 1000, t + 1020, 400);
        List<String> logged = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SimpleOnGestureListener")) {
            logged.add(item.msg);
        }
        assertTrue(logged.contains("onScroll"));
        assertTrue(logged.contains("onFling"));
    }

    @Test
    public void valueTextShowsDashesForOverflow() {
        ViewManagerM viewManager = new ViewManagerM(activity);
        // 999.99 and 999.994 both show dashes, as does 1234. A negative value such as -5 is still
        // printed with two decimals.
        viewManager.setValueText(R.id.Top2_text, 999.99f);
        assertEquals("---.--", text(R.id.Top2_text));
        viewManager.setValueText(R.id.Top2_text, 999.994f);
        assertEquals("---.--", text(R.id.Top2_text));
        viewManager.setValueText(R.id.Top2_text, 1234f);
        assertEquals("---.--", text(R.id.Top2_text));
        viewManager.setValueText(R.id.Top2_text, -5f);
        assertEquals("-5.00", text(R.id.Top2_text));
    }
}
