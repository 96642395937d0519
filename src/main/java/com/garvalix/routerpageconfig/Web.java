/*
 * Opens the URL from the "link" extra in a WebView with JavaScript, zoom controls and a replaced
 * user agent. The HTTP login pair is read once from the "router" preferences under "user" and
 * "pass", with "admin" as the default for each, and is used by the client that startWebView
 * installs. Openings are counted in the same "count" preferences as Info, and every second opening
 * of either screen loads an interstitial ad. A progress dialog appears when the first resource
 * starts loading.
 */
package com.garvalix.routerpageconfig;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.HttpAuthHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.ZoomControls;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Loads the router page passed in the "link" extra. HTTP authentication challenges from the
 * link's host are answered with the credentials stored in preferences.
 */
public class Web extends AppCompatActivity {

    private WebView webView;
    ZoomControls zoomControls;
    TextView mm;
    public NetworkInfo nInfo;
    private AdView mAdView;
    int zoomLevel = 1;
    InterstitialAd mInterstitialAd;
    SharedPreferences countSettings;
    SharedPreferences.Editor edit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);

        mAdView = findViewById(R.id.adView1);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        // Same key as Info, so openings of both screens share one count; the second opening loads
        // the interstitial and resets the count to 0.
        countSettings = getSharedPreferences("count", Context.MODE_PRIVATE);
        int count = countSettings.getInt("counts", 0);
        count++;
        edit = countSettings.edit();
        edit.putInt("counts", count);
        edit.commit();
        if (count >= 2) {
            mInterstitialAd = new InterstitialAd(this);
            mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_full_screen));
            AdRequest adRequests = new AdRequest.Builder().build();
            mInterstitialAd.loadAd(adRequests);
            mInterstitialAd.setAdListener(new AdListener() {
                public void onAdLoaded() {
                    showInterstitial();
                }
            });
            SharedPreferences.Editor editor = countSettings.edit();
            editor.putInt("counts", 0); // value to store
            editor.commit();
        }
        // getSupportActionBar returns null under a theme without an action bar, which would make
        // this call throw.
        getSupportActionBar().setTitle("Router Setup");
        sharedpreferences = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedpreferences.edit();
        // Read once here; both fields must be set before startWebView, because its auth callback
        // reads them.
        username = sharedpreferences.getString(Susername, "admin");
        password = sharedpreferences.getString(Spassword, "admin");
        editor.commit();
        webView = findViewById(R.id.webout);
        webView.getSettings().setJavaScriptEnabled(true);
        
       webView.getSettings().setBuiltInZoomControls(true);
         webView.getSettings().setSupportZoom(true);
        webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
        // 73 is a percentage, so the page first renders at 73 percent of its size.
        webView.setInitialScale(73);
        // A WebView holds one client at a time, and startWebView installs another, so that later
        // client handles navigation and authentication.
        webView.setWebViewClient(new MyWebViewClient());
        Intent intent = getIntent();
        String url = intent.getStringExtra("link");
        startWebView(url);


    }

    private void showInterstitial() {
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
    }


    public class MyWebViewClient extends WebViewClient {
        public boolean shouldOverloadUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }
    }

    SharedPreferences sharedpreferences;
    public static final String MyPREFERENCES = "router";
    public final static String Susername = "user";
    public final static String Spassword = "pass";
    String username;
    String password;

    /**
     * Installs the client, then loads url. The client's callbacks use this url parameter, not the
     * page currently shown, so the accepted auth host stays the one from the first link even after
     * in-page navigation.
     */
    private void startWebView(String url) {
        webView.setWebViewClient(new WebViewClient() {
            ProgressDialog progressDialog;

            // Loading the new URL here and returning true keeps every link inside this WebView
            // instead of handing it to another app.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);

                return true;
            }

            public void onLoadResource(final WebView view, final String url) {
                // The null check makes the dialog appear only on the first resource; later
                // resources do not open more dialogs.
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(Web.this);
                    progressDialog.setMessage("Loading...Double Tap to finish");
                    progressDialog.show();
                }
            }
            public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
                // Only the host of the opened link gets the stored pair; other hosts are refused.
                if (host.equals(Uri.parse(url).getHost())) {
                    handler.proceed(username, password);
                } else {
                    handler.cancel();
                }

            }});
        webView.getSettings().setJavaScriptEnabled(true);
        // Replaces the default user agent for every request made after this line, including the
        // load just below.
        webView.getSettings().setUserAgentString("Mozilla/5.0 (Windows NT x.y; Win64; x64; rv:10.0) Gecko/20100101 Firefox/10.0");
        webView.loadUrl(url);
    }


}
