/*
 * Shows details of the current Wi-Fi connection: the DHCP lease (gateway, netmask, two DNS
 * servers), the link's frequency, derived channel, speed and signal, the phone's IP and wlan0
 * hardware address, and a computed broadcast address. onCreate reads all of these once, so the
 * screen reflects the state at launch only. The SSID is shown only when fine-location permission
 * is held; until then, or if it is refused, the device model fills the name field, and a later
 * grant reaches onRequestPermissionsResult, which re-runs the read. A launch counter in the
 * "count" preferences, also used by Web, decides when an interstitial ad is requested.
 */
package com.garvalix.routerpageconfig;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.DhcpInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.format.Formatter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.IOException;
import java.net.InetAddress;

public class Info extends AppCompatActivity  {
    private AdView mAdView , mAdView1 ;
    InterstitialAd mInterstitialAd;
    SharedPreferences countSettings;
    SharedPreferences.Editor edit;
    TextView getway, ipAddress, macAddress, channel, subnetMask, dns1, dns2, frequency, hostName , linkSpeed , broadcast , signal;
    TextView routerName ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);

        mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        mAdView1 = findViewById(R.id.adView1);
        mAdView1.loadAd(adRequest);

        // Web reads and writes the same "counts" key, so openings of either screen add up.
        // Starting from 0, the first opening stores 1 and loads no interstitial; the second stores
        // 2, loads one and resets to 0, so every second opening requests an ad.
        countSettings = getSharedPreferences("count", Context.MODE_PRIVATE);
        int count = countSettings.getInt("counts", 0);
        count++;
        edit = countSettings.edit();
        edit.putInt("counts", count);
        // commit writes synchronously, so the incremented value is stored before the threshold
        // check and the reset below.
        edit.commit();
        if (count >= 2) {
            mInterstitialAd = new InterstitialAd(this);
            mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_full_screen));
            AdRequest adRequests = new AdRequest.Builder().build();
            mInterstitialAd.loadAd(adRequests);
            // showInterstitial runs from onAdLoaded, so the ad appears as soon as loading
            // finishes, on whatever this activity is showing then.
            mInterstitialAd.setAdListener(new AdListener() {
                public void onAdLoaded() {
                    showInterstitial();
                }
            });
            // Resetting to 0 puts the next interstitial two openings away again.
            SharedPreferences.Editor editor = countSettings.edit();
            editor.putInt("counts", 0); // value to store
            editor.commit();
        }


        getway = findViewById(R.id.getway);
        subnetMask = findViewById(R.id.subnetMask);
        dns1 = findViewById(R.id.dns1);
        dns2 = findViewById(R.id.dns2);
        frequency = findViewById(R.id.frequency);
        channel = findViewById(R.id.channel);

        macAddress = findViewById(R.id.macAddress);
        ipAddress = findViewById(R.id.ipAddress);
        broadcast = findViewById(R.id.broadcast);
        routerName = findViewById(R.id.routerName);
        linkSpeed = findViewById(R.id.linkspeed);
        signal =findViewById(R.id.signal);
        wifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
        // connection and dhcpInfo are snapshots taken once here; nothing later in this activity
        // refreshes them.
        connection = wifiManager.getConnectionInfo();


        dhcpInfo = wifiManager.getDhcpInfo();
        getway.setText("Getway: " +
                Formatter.formatIpAddress(dhcpInfo.gateway)
        );
        subnetMask.setText("Subnet Mask: " +
                Formatter.formatIpAddress(dhcpInfo.netmask)
        );
        dns1.setText("DSN1: " +
                Formatter.formatIpAddress(dhcpInfo.dns1)
        );
        dns2.setText("DSN2: " +
                Formatter.formatIpAddress(dhcpInfo.dns2)
        );
        frequency.setText("Frequency: " + connection.getFrequency() + "MHz");
        // The channel is derived from the same frequency in MHz through
        // ieee80211_frequency_to_channel.
        channel.setText("Channel: " + ieee80211_frequency_to_channel(connection.getFrequency()));
        ipAddress.setText("IP: " + Formatter.formatIpAddress(connection.getIpAddress())
        );
        // MainActivity.getMacAddr returns "" when no wlan0 address is found, in which case the
        // label ends right after the colon.
        macAddress.setText("MAC Address: " + MainActivity.getMacAddr()
        );
        linkSpeed.setText("Link Speed: " + connection.getLinkSpeed()+"Mbps");
        // If getBroadcastAddress throws, the stack trace is printed and the broadcast view keeps
        // its layout text.
        try {
            broadcast.setText("Broadcast Address: " + getBroadcastAddress());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Must come after routerName is looked up, because both branches of tryToReadSSID write to
        // that view.
        tryToReadSSID();
        int rssi = wifiManager.getConnectionInfo().getRssi();
        signal.setText( "Signal: " + rssi + " dBm");

    }

    WifiManager wifiManager;
    WifiInfo connection;
    DhcpInfo dhcpInfo;

    /**
     * Maps a centre frequency in MHz to an 802.11 channel number. 2484 is the one special case
     * (channel 14). Below it the 2.4 GHz plan applies: 2412 gives (2412-2407)/5 = 1, 2437 gives 6.
     * Anything above 2484 uses the 5 GHz formula: 5180/5 - 1000 = 36. Integer division truncates,
     * so an off-grid frequency rounds down to the lower channel.
     */
    int ieee80211_frequency_to_channel(int freq) {
        if (freq == 2484)
            return 14;
        if (freq < 2484)
            return (freq - 2407) / 5;
        return freq/5 - 1000;
    }

    /**
     * Request code for the location permission; onRequestPermissionsResult retries the SSID read
     * only when the result carries this code.
     */
    private static final int LOCATION = 1 ;
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        // grantResults is empty when the request is interrupted, so the length check comes before
        // reading index 0.
        if (grantResults.length > 0 && grantResults[0]== PackageManager.PERMISSION_GRANTED && requestCode==LOCATION){
            tryToReadSSID();
        }
        else {
            routerName.setText(android.os.Build.MODEL);
        }

    }

    /**
     * Without permission, the request is made asynchronously and the model name is shown
     * meanwhile. With permission, the SSID is written only when the supplicant state is COMPLETED
     * and getSSID is non-null; otherwise routerName keeps its current text.
     */
    private void tryToReadSSID(){
        if (ActivityCompat.checkSelfPermission(Info.this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(Info.this,
                    new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION},
                    LOCATION);
            routerName.setText(android.os.Build.MODEL);
        }
        else{
            WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            if(wifiInfo.getSupplicantState() == SupplicantState.COMPLETED) {
                String ssid = wifiInfo.getSSID();
                if (ssid != null) {
                    routerName.setText(ssid);
                }}}}
    private void showInterstitial() {
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }}

    /**
     * Sets every host bit of the lease's network to one. DhcpInfo keeps the first octet in the
     * lowest byte, so shifting by k*8 fills quads in address order.
     */
    private String getBroadcastAddress() throws IOException {
        WifiManager wifi = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
        DhcpInfo dhcp = wifi.getDhcpInfo();
        int broadcast = (dhcp.ipAddress & dhcp.netmask) | ~dhcp.netmask;
        byte[] quads = new byte[4];
        for (int k = 0; k < 4; k++)
            quads[k] = (byte) (broadcast >> (k * 8));
        return InetAddress.getByAddress(quads).toString().substring(1);
    }
}
