package com.garvalix.routerpageconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockStatic;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.ads.AdView;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.MockedStatic;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

/** Each job of the app through its activities, with the Wi-Fi link on loopback addresses. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {
    /** WifiInfo gives the name of the network in quotes. */
    private static final String SSID = "\"HomeNet\"";
    /**
     * Must match the bytes withWlan0 gives wlan0, written as two-digit lowercase hex joined by
     * colons: 10 gives 0a, 27 gives 1b and 0xff gives ff.
     */
    private static final String MAC = "02:00:0a:1b:00:ff";

    /**
     * Set again before every test; tests reshape the network through connectivity and wifi.
     */
    private Application app;
    private ConnectivityManager connectivity;
    private WifiManager wifi;

    @Before
    public void connectWifi() throws Exception {
        app = RuntimeEnvironment.getApplication();
        connectivity = app.getSystemService(ConnectivityManager.class);
        wifi = app.getSystemService(WifiManager.class);
        // Both a connected active network and Wi-Fi being enabled are needed; other tests turn off
        // one or the other to reach each failure message.
        setNetworks(ConnectivityManager.TYPE_WIFI, true);
        wifi.setWifiEnabled(true);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("HomeNet");
        // Same address as dhcp.ipAddress, so MainActivity's phoneIp and Info's IP line both read
        // 127.0.0.5.
        shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.5"));
        shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
        // 2437 MHz is channel 6 by the 2.4 GHz rule (2437 - 2407) / 5, which
        // infoShowsTheLinkAndLease expects.
        shadowOf(info).setFrequency(2437);
        shadowOf(info).setLinkSpeed(72);
        shadowOf(info).setRssi(-55);
        shadowOf(wifi).setConnectionInfo(info);
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.gateway = ip(127, 0, 0, 1);
        dhcp.netmask = ip(255, 255, 255, 0);
        dhcp.dns1 = ip(127, 0, 0, 53);
        dhcp.dns2 = ip(127, 0, 0, 54);
        dhcp.ipAddress = ip(127, 0, 0, 5);
        shadowOf(wifi).setDhcpInfo(dhcp);
        // Without this grant MainActivity shows Build.MODEL instead of the SSID, as
        // launchWithoutLocationShowsTheModelUntilGranted checks.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /** DhcpInfo's packing: the first octet in the low byte. */
    private static int ip(int a, int b, int c, int d) {
        // Shifts bind tighter than |, so no parentheses are needed; ip(127, 0, 0, 1) is 127 | 1 <<
        // 24 = 0x0100007F. A last octet above 127 makes the int negative.
        return a | b << 8 | c << 16 | d << 24;
    }

    /** The active network is of the given type; the Wi-Fi network is connected only when it is that. */
    private void setNetworks(int activeType, boolean connected) {
        // The detailed state is always CONNECTED; only the isConnected flag follows the argument.
        NetworkInfo active = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                activeType, 0, true, connected);
        shadowOf(connectivity).setActiveNetworkInfo(active);
        // When another type is active, the Wi-Fi slot holds a disconnected Wi-Fi network, so
        // asking for Wi-Fi by type sees it down even though the phone is online.
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
                activeType == ConnectivityManager.TYPE_WIFI ? active : ShadowNetworkInfo.newInstance(
                        NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, false));
    }

    /** Gives the phone a "lo" and a "wlan0" interface, the latter with the MAC above. */
    private static MockedStatic<NetworkInterface> withWlan0() throws Exception {
        // lo comes first and has no hardware address set, so the mock answers null for it; the app
        // must pick wlan0 by name to show the MAC.
        NetworkInterface lo = mock(NetworkInterface.class);
        when(lo.getName()).thenReturn("lo");
        NetworkInterface wlan0 = mock(NetworkInterface.class);
        when(wlan0.getName()).thenReturn("wlan0");
        when(wlan0.getHardwareAddress()).thenReturn(new byte[] {2, 0, 10, 27, 0, (byte) 0xff});
        // The static mock stays active on this thread until closed; one left open would break the
        // next mockStatic of NetworkInterface.
        MockedStatic<NetworkInterface> interfaces = mockStatic(NetworkInterface.class);
        interfaces.when(NetworkInterface::getNetworkInterfaces)
                .thenAnswer(call -> Collections.enumeration(Arrays.asList(lo, wlan0)));
        return interfaces;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void click(Activity activity, String label) {
        ArrayList<View> found = new ArrayList<>();
        // Matches any view whose text contains the label, ignoring case; the first match in tree
        // order is clicked, and none makes get(0) throw.
        activity.getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    private static MainActivity launch() {
        // setup() carries the activity through create, start and resume, so its views are filled
        // before any assertion.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static Web openWeb() {
        // Opens Web directly with the same "link" extra that the Router Page button puts in its
        // intent.
        Intent link = new Intent(RuntimeEnvironment.getApplication(), Web.class)
                .putExtra("link", "http://127.0.0.1");
        return Robolectric.buildActivity(Web.class, link).setup().get();
    }

    @Test
    public void launchShowsTheWifiLink() throws Exception {
        try (MockedStatic<NetworkInterface> interfaces = withWlan0()) {
            MainActivity main = launch();
            assertEquals(SSID, text(main, R.id.routerName));
            assertEquals("127.0.0.5", text(main, R.id.phoneIp));
            assertEquals(MAC, text(main, R.id.macAddress));
        }
    }

    /**
     * The permission is asked for on launch; afterwards the shown name follows the grant result
     * passed in, since DENIED brings back the model while the permission is still granted.
     */
    @Test
    public void launchWithoutLocationShowsTheModelUntilGranted() {
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity main = launch();
        assertEquals(Build.MODEL, text(main, R.id.routerName));
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(main).getLastRequestedPermission()
                .requestedPermissions[0]);

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        main.onRequestPermissionsResult(1, new String[] {Manifest.permission.ACCESS_FINE_LOCATION},
                new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals(SSID, text(main, R.id.routerName));
        main.onRequestPermissionsResult(1, new String[] {Manifest.permission.ACCESS_FINE_LOCATION},
                new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals(Build.MODEL, text(main, R.id.routerName));
    }

    /**
     * The first launch has no active network; the second has active Wi-Fi that is disabled, which
     * also leaves phoneIp empty.
     */
    @Test
    public void launchWithoutWifiSaysSo() {
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertEquals("Wifi Not Connected", text(launch(), R.id.routerName));

        setNetworks(ConnectivityManager.TYPE_WIFI, true);
        wifi.setWifiEnabled(false);
        MainActivity main = launch();
        assertEquals("Wifi Not Connected", text(main, R.id.routerName));
        assertEquals("", text(main, R.id.phoneIp));
    }

    @Test
    public void routerPageButtonOpensTheGatewayPage() {
        MainActivity main = launch();
        click(main, "Router Page");
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(Web.class.getName(), started.getComponent().getClassName());
        assertEquals("http://127.0.0.1", started.getStringExtra("link"));

        // Wi-Fi off with a network still active gives the Wi-Fi toast.
        wifi.setWifiEnabled(false);
        click(main, "Router Page");
        assertEquals("No Wifi Connection Has Been Detected!", ShadowToast.getTextOfLatestToast());
        // With both missing, the internet message wins, so the network check comes before the
        // Wi-Fi check.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        click(main, "Router Page");
        assertEquals("No Internet Connection Has Been Detected!", ShadowToast.getTextOfLatestToast());
        // Null shows that neither failed click started an activity.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void routerInfoButtonOpensInfoOnlyOverWifi() {
        MainActivity main = launch();
        click(main, "Router Info");
        assertEquals(Info.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // Wi-Fi stays enabled, but with mobile active and the Wi-Fi slot disconnected, Info is
        // refused with the internet message.
        setNetworks(ConnectivityManager.TYPE_MOBILE, true);
        click(main, "Router Info");
        assertEquals("No Internet Connection Has Been Detected!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void infoShowsTheLinkAndLease() throws Exception {
        try (MockedStatic<NetworkInterface> interfaces = withWlan0()) {
            Info info = Robolectric.buildActivity(Info.class).setup().get();
            assertEquals("Getway: 127.0.0.1", text(info, R.id.getway));
            assertEquals("Subnet Mask: 255.255.255.0", text(info, R.id.subnetMask));
            assertEquals("DSN1: 127.0.0.53", text(info, R.id.dns1));
            assertEquals("DSN2: 127.0.0.54", text(info, R.id.dns2));
            assertEquals("IP: 127.0.0.5", text(info, R.id.ipAddress));
            assertEquals("Broadcast Address: 127.0.0.255", text(info, R.id.broadcast));
            assertEquals("Frequency: 2437MHz", text(info, R.id.frequency));
            assertEquals("Channel: 6", text(info, R.id.channel));
            assertEquals("Link Speed: 72Mbps", text(info, R.id.linkspeed));
            assertEquals("Signal: -55 dBm", text(info, R.id.signal));
            assertEquals("MAC Address: " + MAC, text(info, R.id.macAddress));
            assertEquals(SSID, text(info, R.id.routerName));
            // 2484 MHz has no (f - 2407) / 5 channel and is taken as 14; 5180 MHz gives (5180 -
            // 5000) / 5 = 36.
            assertEquals(14, info.ieee80211_frequency_to_channel(2484));
            assertEquals(36, info.ieee80211_frequency_to_channel(5180));
        }
    }

    @Test
    public void webLoadsTheRouterPageAsADesktop() {
        Web web = openWeb();
        WebView page = web.findViewById(R.id.webout);
        assertEquals("Router Setup", web.getSupportActionBar().getTitle());
        assertEquals("http://127.0.0.1", shadowOf(page).getLastLoadedUrl());
        assertTrue(page.getSettings().getJavaScriptEnabled());
        assertTrue(page.getSettings().getUserAgentString().contains("Windows NT"));

        WebViewClient client = shadowOf(page).getWebViewClient();
        // True means the client loads the URL itself, in the same WebView, as the next check
        // shows.
        assertTrue(client.shouldOverrideUrlLoading(page, "http://127.0.0.1/status.htm"));
        assertEquals("http://127.0.0.1/status.htm", shadowOf(page).getLastLoadedUrl());
        client.onLoadResource(page, "http://127.0.0.1/style.css");
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // A second resource load adds no dialog; only one ProgressDialog is ever shown.
        client.onLoadResource(page, "http://127.0.0.1/logo.gif");
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void webAnswersTheRoutersHttpAuthWithTheStoredPairOrAdmin() {
        HttpAuthHandler handler = mock(HttpAuthHandler.class);
        WebView page = openWeb().findViewById(R.id.webout);
        // With nothing stored under "router", the gateway host gets admin/admin.
        shadowOf(page).getWebViewClient().onReceivedHttpAuthRequest(page, handler, "127.0.0.1", "router");
        verify(handler).proceed("admin", "admin");

        // Written before the next Web opens, so the stored pair is present when that page asks.
        app.getSharedPreferences("router", 0).edit().putString("user", "root").putString("pass", "s3cret").commit();
        handler = mock(HttpAuthHandler.class);
        page = openWeb().findViewById(R.id.webout);
        shadowOf(page).getWebViewClient().onReceivedHttpAuthRequest(page, handler, "127.0.0.1", "router");
        verify(handler).proceed("root", "s3cret");

        handler = mock(HttpAuthHandler.class);
        // Only the gateway host gets the stored pair; any other host is cancelled.
        shadowOf(page).getWebViewClient().onReceivedHttpAuthRequest(page, handler, "127.0.0.2", "router");
        verify(handler).cancel();
        verify(handler, never()).proceed("root", "s3cret");
    }

    @Test
    public void settingsButtonsOpenWifiAndTethering() {
        MainActivity main = launch();
        click(main, "Wi-Fi Settings");
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
        click(main, "Hotspot");
        assertEquals("com.android.settings.TetherSettings",
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backAsksBeforeExiting() {
        MainActivity main = launch();
        main.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Exit App!", ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText());
        // The dialog cannot be cancelled, so only its buttons close it.
        assertFalse(shadowOf(dialog).isCancelable());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The button's dismiss is posted to the main looper and runs only once it is idled.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse(main.isFinishing());

        main.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.isFinishing());
    }

    @Test
    public void everySecondOpenOfInfoOrWebLoadsTheInterstitial() {
        SharedPreferences counter = app.getSharedPreferences("count", 0);
        MainActivity main = launch();
        Info info = Robolectric.buildActivity(Info.class).setup().get();
        // Opening Info moves the counter to 1 and creates no interstitial.
        assertEquals(1, counter.getInt("counts", 0));
        assertNull(info.mInterstitialAd);

        Web web = openWeb();
        // The next open, of Web, loads the interstitial and puts the counter back to 0.
        assertEquals(0, counter.getInt("counts", -1));
        // InterstitialAd reports its load by a post to the main looper, so isLoaded is true only
        // after idle.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(web.mInterstitialAd.isLoaded());

        for (Activity screen : new Activity[] {main, info, web}) {
            assertTrue(screen.findViewById(R.id.adView1) instanceof AdView);
        }
        assertTrue(main.findViewById(R.id.adView) instanceof AdView);
        assertTrue(info.findViewById(R.id.adView) instanceof AdView);
    }
}
