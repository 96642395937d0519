package com.garvalix.routerpageconfig;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.provider.Settings;
import android.text.format.Formatter;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

public class MainActivity extends AppCompatActivity {
    private AdView mAdView , mAdView1;
    InterstitialAd mInterstitialAd;
    /**
     * ip holds the gateway address formatted by the most recent openPage or openInfo call.
     */
    String ip, display;
    private TextView routerName, macAddress, phoneIp;
    WifiManager wifiManager;
    DhcpInfo dhcpInfo;
    WifiInfo connection;
    /**
     * Written only by checkInternet; null when the system reports no active network.
     */
    public NetworkInfo nInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        mAdView1 = findViewById(R.id.adView1);
        mAdView1.loadAd(adRequest);
        routerName = findViewById(R.id.routerName);
        phoneIp = findViewById(R.id.phoneIp);
        macAddress = findViewById(R.id.macAddress);

        // The status is decided once at creation; the views are not refreshed when the activity
        // returns to the foreground.
        checkInternet();
        // Any active network passes this first check, including mobile data; the Wi-Fi test below
        // then decides what is shown.
        if (nInfo == null || !nInfo.isConnected()) {
            display = "Wifi Not Connected";
            routerName.setText("Wifi Not Connected");

        } else {
            wifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
            connection = wifiManager.getConnectionInfo();
            dhcpInfo = wifiManager.getDhcpInfo();
            // This tests only that the Wi-Fi radio is on, so with mobile data active and Wi-Fi on
            // but not joined, this branch still runs.
            if (wifiManager.isWifiEnabled()) {
                tryToReadSSID();
                phoneIp.setText(Formatter.formatIpAddress(connection.getIpAddress()));
                macAddress.setText(MainActivity.getMacAddr());
            } else {
                display = "Wifi Not Connected";
                routerName.setText("Wifi Not Connected");

            }
        }

    }

    /**
     * Request code for the location permission; only a result carrying it retries the SSID read.
     */
    private static final int LOCATION = 1 ;
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        // grantResults is empty when the request is interrupted, so the length check guards index
        // 0.
        if (grantResults.length > 0 && grantResults[0]== PackageManager.PERMISSION_GRANTED && requestCode==LOCATION){
            tryToReadSSID();
        }
        else {
            routerName.setText(android.os.Build.MODEL);
        }

    }

    /**
     * Same logic as Info's copy: without permission it asks and shows the model; with it, the SSID
     * is written only once the supplicant state is COMPLETED.
     */
    private void tryToReadSSID(){
        if (ActivityCompat.checkSelfPermission(MainActivity.this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(MainActivity.this,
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

    public void openPage(View in) {
        checkInternet();
        if (nInfo == null || !nInfo.isConnected()) {
            Toast.makeText(getApplicationContext(), "No Internet Connection Has Been Detected!", Toast.LENGTH_LONG).show();
        } else {
            ConnectivityManager cm = (ConnectivityManager)
                    getSystemService(CONNECTIVITY_SERVICE);
            NetworkInfo mWifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            // wifiManager is still null when onCreate took the no-network branch.
            if (wifiManager == null) {
                wifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
            }
            if (wifiManager.isWifiEnabled() && mWifi.isConnected()) {
                wifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
                connection = wifiManager.getConnectionInfo();
                dhcpInfo = wifiManager.getDhcpInfo();
                // formatIpAddress expects the first octet in the low byte, the same order DhcpInfo
                // uses.
                ip = Formatter.formatIpAddress(dhcpInfo.gateway);
                String url = "http://" + ip;
                Intent intent = new Intent(this, Web.class);
                intent.putExtra("link", url);
                startActivity(intent);
            } else {
                Toast.makeText(getApplicationContext(), "No Wifi Connection Has Been Detected!", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Unlike openPage, the Wi-Fi connection is part of the first check, so with only mobile data
     * active the toast reports no internet rather than no Wi-Fi.
     */
    public void openInfo(View info) {
        checkInternet();
        ConnectivityManager cm = (ConnectivityManager)
                getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo mWifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (nInfo == null || !nInfo.isConnected() || !mWifi.isConnected()) {
            Toast.makeText(getApplicationContext(), "No Internet Connection Has Been Detected!", Toast.LENGTH_LONG).show();
        } else {

            if (wifiManager == null) {
                wifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
            }
            if (wifiManager.isWifiEnabled()) {
                wifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
                connection = wifiManager.getConnectionInfo();
                dhcpInfo = wifiManager.getDhcpInfo();
                ip = Formatter.formatIpAddress(dhcpInfo.gateway);
                String url = "http://" + ip;
                Intent intent = new Intent(this, Info.class);
                intent.putExtra("link", url);
                startActivity(intent);
            } else {
                Toast.makeText(getApplicationContext(), "No Wifi Connection Has Been Detected!", Toast.LENGTH_LONG).show();
            }
        }

    }

    /**
     * Opens the system Wi-Fi settings; the result code 0 is not read in this class.
     */
    public void openWifi(View wifi){
        startActivityForResult(new Intent(Settings.ACTION_WIFI_SETTINGS), 0);
    }
    /**
     * Targets a named activity in the Settings package; if the device has no such exported
     * activity, startActivity throws ActivityNotFoundException.
     */
    public void openHotSopt(View wifi){
        Intent intent = new Intent();
        intent.setClassName("com.android.settings", "com.android.settings.TetherSettings");
        startActivity(intent);
    }

    /**
     * Getting the connectivity service and reading it must happen before any check of nInfo;
     * getActiveNetworkInfo returns null when there is no default network.
     */
    public void checkInternet() {
        ConnectivityManager mgr = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        nInfo = mgr.getActiveNetworkInfo();
    }

    /**
     * Looks only at the interface named "wlan0". It returns "" when that interface is absent, has
     * no hardware address, or when enumeration throws. Each octet is written as two lowercase hex
     * digits, so byte 0x0A prints as "0a".
     */
    public static String getMacAddr() {
        try {
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : all) {
                // Interface names are compared case-insensitively, and the method returns on the
                // first match, so other interfaces are never read.
                if (!nif.getName().equalsIgnoreCase("wlan0")) continue;
                byte[] macBytes = nif.getHardwareAddress();
                if (macBytes == null) {
                    return "";
                }
                StringBuilder res1 = new StringBuilder();
                for (byte b : macBytes) {
                    // Masking with 0xFF turns the signed byte into 0 to 255, so byte -1 prints
                    // "ff" instead of a sign-extended value.
                    res1.append(String.format("%02x:", b & 0xFF));
                }
                // Removes the trailing colon; a zero-length address leaves the builder empty and
                // the guard skips the delete.
                if (res1.length() > 0) {
                    res1.deleteCharAt(res1.length() - 1);
                }
                return res1.toString();
            }
        } catch (Exception ex) {
        }
        // Reached when no interface is named wlan0 or when enumeration threw.
        return "";
    }


    /**
     * The superclass method is not called, so only the EXIT button finishes the activity.
     */
    public void onBackPressed() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Exit App!");
        builder.setMessage("Do You Want To Exit?");
        builder.setPositiveButton("EXIT", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {
                finish();
            }
        });
        // With cancel disabled, Back or a touch outside does not close the dialog; the user must
        // pick one of the two buttons.
        builder.setCancelable(false);
        builder.setNegativeButton("STAY", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

            }
        });
        builder.show();

    }
}
