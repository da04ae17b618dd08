package com.bralaro.systemrefresh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import java.io.IOException;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class NetworkCommandTest {

    private final Application context = RuntimeEnvironment.getApplication();
    private final WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

    @Test
    public void addressesOfThisDeviceAndItsWifi() throws IOException {
        String ip = NetworkCommand.getIPAddress();
        // Octets 1 to 4, joined with dots, must rebuild the device's address, so octet numbering
        // starts at 1.
        assertEquals(ip, NetworkCommand.getAddressOctet(1) + "." + NetworkCommand.getAddressOctet(2) + "."
                + NetworkCommand.getAddressOctet(3) + "." + NetworkCommand.getAddressOctet(4));

        DhcpInfo dhcpInfo = new DhcpInfo();
        dhcpInfo.gateway = 0x0100007F;
        dhcpInfo.dns1 = 0x0300007F;
        shadowOf(wifi).setDhcpInfo(dhcpInfo);
        assertEquals("127.0.0.1", NetworkCommand.getGatewayDNS(context, 0));
        assertEquals("127.0.0.3", NetworkCommand.getGatewayDNS(context, 1));
        // Index 2 is expected to give "-", the same text that a zero gateway gives in the
        // dashboard test.
        assertEquals("-", NetworkCommand.getGatewayDNS(context, 2));
    }

    @Test
    public void pingOfThisMachineGivesItsTimeOnce() {
        NetworkCommand network = new NetworkCommand();
        // With no delay the ping starts at once, so the test does not wait.
        network.setDelayICMP(0);
        network.sendICMP("127.0.0.1", false);
        // The result flag is true once per result and false on the next call.
        assertTrue(network.getResultCode());
        assertFalse(network.getResultCode());
        assertTrue(network.getResponseTime() > 0);
        // proc is the finished ping process, and exit value 0 means the host answered.
        assertEquals(0, network.proc.exitValue());
    }

    @Test
    public void pingFailuresGiveTheirCodes() {
        NetworkCommand network = new NetworkCommand();
        network.setDelayICMP(0);
        // The unusable address "-" gives -1.
        network.sendICMP("-", false);
        assertEquals(-1, network.getResponseTime());
        // With the wait limit cut to 100, a ping to this machine is expected to give -9.
        network.setWaitLimit(100);
        network.sendICMP("127.0.0.1", false);
        assertEquals(-9, network.getResponseTime());
    }

    @Test
    public void airplaneModeIsWrittenAndBroadcast() {
        // Each call writes the setting and broadcasts ACTION_AIRPLANE_MODE_CHANGED with a "state"
        // extra. The getBooleanExtra defaults are the opposite of the expected values, so a
        // missing extra would fail.
        NetworkCommand.setAirplaneMode(context, true);
        assertTrue(NetworkCommand.getAirplaneMode(context));
        NetworkCommand.setAirplaneMode(context, false);
        assertFalse(NetworkCommand.getAirplaneMode(context));
        List<Intent> broadcasts = shadowOf(context).getBroadcastIntents();
        assertEquals(Intent.ACTION_AIRPLANE_MODE_CHANGED, broadcasts.get(0).getAction());
        assertTrue(broadcasts.get(0).getBooleanExtra("state", false));
        assertFalse(broadcasts.get(1).getBooleanExtra("state", true));
    }

    @Test
    public void mobileDataIsReadAndSetByReflection() {
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Maps the default data subscription to this manager so that the reading sees the data
        // flag set below.
        shadowOf(telephony).setTelephonyManagerForSubscriptionId(SubscriptionManager.getDefaultDataSubscriptionId(),
                telephony);
        shadowOf(telephony).setDataEnabled(true);
        assertTrue(NetworkCommand.getMobileDataEnabled(context));
        // Android 5 removed the setter, so the call fails and reports false.
        assertFalse(NetworkCommand.setMobileDataEnabled(context, false));
    }

    @Test
    public void wifiIsSwitchedOffAndOn() {
        // The return value is asserted to equal the new Wi-Fi state: false when turned off, true
        // when turned on.
        assertFalse(NetworkCommand.setWifiDataEnabled(context, false));
        assertFalse(NetworkCommand.getWifiDataEnabled(context));
        assertTrue(NetworkCommand.setWifiDataEnabled(context, true));
        assertTrue(NetworkCommand.getWifiDataEnabled(context));
    }

    @Test
    public void wifiInfoDescribesTheConnection() {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("home");
        shadowOf(info).setRssi(-73);
        shadowOf(wifi).setConnectionInfo(info);
        // getWifiRssi is expected to turn an RSSI of -73 into 20.
        assertEquals(20, NetworkCommand.getWifiRssi(context));
        String[] apInfo = NetworkCommand.getWifiInfo(context);
        // Entry 0 quotes the SSID, entry 3 gives the RSSI with a level out of 4 (five levels), and
        // entry 4 is the bare RSSI.
        assertEquals("SSID : \"home\"", apInfo[0]);
        assertEquals("RSSI : -73 / Level : " + WifiManager.calculateSignalLevel(-73, 5) + "/4", apInfo[3]);
        assertEquals("-73", apInfo[4]);
    }

    private NetworkCommand.NetworkStatus state(int type, int subtype) {
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                type < 0 ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, subtype,
                        true, NetworkInfo.State.CONNECTED));
        return NetworkCommand.getConnectedState(context);
    }

    @Test
    public void connectedStateByNetworkType() {
        assertEquals(NetworkCommand.NetworkStatus.WIFI, state(ConnectivityManager.TYPE_WIFI, 0));
        assertEquals(NetworkCommand.NetworkStatus.LTE,
                state(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE));
        // A UMTS subtype on TYPE_MOBILE_HIPRI counts as MOBILE, while LTE on TYPE_MOBILE gives
        // LTE.
        assertEquals(NetworkCommand.NetworkStatus.MOBILE,
                state(ConnectivityManager.TYPE_MOBILE_HIPRI, TelephonyManager.NETWORK_TYPE_UMTS));
        assertEquals(NetworkCommand.NetworkStatus.WIMAX, state(ConnectivityManager.TYPE_WIMAX, 0));
        assertEquals(NetworkCommand.NetworkStatus.OFF, state(-1, 0));
    }
}
