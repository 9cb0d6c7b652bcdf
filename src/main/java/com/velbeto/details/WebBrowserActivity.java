package com.velbeto.details;

import io.a.placeholders.Placeholders;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.raldazo.app.albboxl00kale36.R;

public class WebBrowserActivity extends Activity {
    String userAgent = Placeholders.decode(965);

    String baseUrl;
    String currentUrl;
    private WebView webView;
    InterstitialAd interstitialAd;
    boolean exitPending = false;
    CountDownTimer countDownTimer = null;

    public static final String TEXT_997 = Placeholders.decode(997);
    public static final String TEXT_998 = Placeholders.decode(998);
    public static final String TEXT_999 = Placeholders.decode(999);
    public static final String TEXT_1000 = Placeholders.decode(1000);
    public static final String TEXT_1001 = Placeholders.decode(1001);
    public static final String TEXT_1002 = Placeholders.decode(1002);
    public static final String TEXT_1003 = Placeholders.decode(1003);

    private String intentExtra;
    private String launchUrl;
    int launchGuard = 0;

    @SuppressLint("SetJavaScriptEnabled")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_webbrowser);

        launchUrl = getIntent().getStringExtra(Placeholders.decode(966));


        currentUrl = savedInstanceState == null
                ? (getIntent().getExtras() == null ? null : getIntent().getExtras().getString(Placeholders.decode(967)))
                : (String) savedInstanceState.getSerializable(Placeholders.decode(968));

        baseUrl = Placeholders.decode(969);
        webView = ((WebView) findViewById(R.id.webView1));

        webView.getSettings().setUserAgentString(userAgent);
        webView.getSettings().setDefaultTextEncodingName(Placeholders.decode(970));
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().supportZoom();
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setAppCacheEnabled(false);
        webView.setClickable(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.getSettings().setLightTouchEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setGeolocationEnabled(false);
        webView.setWebViewClient(new WebViewClient());

        try {
            webView.setWebViewClient(new WebViewClient() {
                String keyword = Placeholders.decode(934);
                String secondKeyword = Placeholders.decode(935);

                // Matching resources are handed to an external app and the page steps back.
                public void onLoadResource(WebView view, String url) {
                    boolean hasKeyword = url.toLowerCase().contains(keyword.toLowerCase());
                    boolean hasSecondKeyword = url.toLowerCase().contains(secondKeyword.toLowerCase());

                    if (hasKeyword ||
                            url.startsWith(passThrough(Placeholders.decode(936)))
                            || url.startsWith(passThrough(Placeholders.decode(937)))
                            || url.startsWith(passThrough(Placeholders.decode(938)))
                            || url.startsWith(passThrough(Placeholders.decode(939)))
                            || url.contains(passThrough(Placeholders.decode(940)))
                            || url.contains(passThrough(Placeholders.decode(941)))
                            || url.contains(passThrough(Placeholders.decode(942)))
                            || url.contains(passThrough(Placeholders.decode(943)))
                            || url.contains(passThrough(Placeholders.decode(944)))
                            || url.contains(passThrough(Placeholders.decode(945)))
                            || url.contains(passThrough(Placeholders.decode(946)))
                            || url.contains(passThrough(Placeholders.decode(947)))
                            || url.contains(passThrough(Placeholders.decode(948)))
                            || url.contains(passThrough(Placeholders.decode(949)))
                            || url.contains(passThrough(Placeholders.decode(950)))
                            || url.endsWith(passThrough(Placeholders.decode(951)))
                            || hasSecondKeyword
                            || url.endsWith(passThrough(Placeholders.decode(952)))
                            || url.endsWith(passThrough(Placeholders.decode(953)))
                            || url.endsWith(passThrough(Placeholders.decode(954)))
                            || url.endsWith(passThrough(Placeholders.decode(955)))
                            ) {
                        if (url.contains(Placeholders.decode(956)) || launchGuard != 0) return;
                        openExternalApp(url);
                        webView.clearCache(true);
                        webView.goBack();
                    }
                }

                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                }

                // Only links on the same host as the loaded page stay inside the WebView.
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    try {
                        if (url.endsWith(Placeholders.decode(957)) || url.endsWith(Placeholders.decode(958)) || url.endsWith(Placeholders.decode(959)) || url.endsWith(Placeholders.decode(960))) {
                            openExternalApp(url);

                            webView.clearCache(true);
                            webView.goBack();
                            return true;
                        } else {
                            return (!Uri.parse(url).getHost().equals(Uri.parse(currentUrl).getHost()));

                        }
                    } catch (Exception e) {
                        return true;
                    }
                }

            });
            webView.loadUrl(currentUrl);
        } catch (Exception e) {
        }

        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getResources().getString(R.string.rectangleAdId));

        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestAd();
            }
        });

        requestAd();
        showInterstitial();

    }

    // Dispatches a synthetic touch event at the centre of the screen.
    private void simulateTouch(int action) {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        int height = metrics.heightPixels;
        int width = metrics.widthPixels;

        dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis() + 100, action, width / 2, height / 2, 0));
    }

    private void requestAd() {
        interstitialAd.loadAd(new AdRequest.Builder().build());

    }

    public void showInterstitial() {
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }


    public void openExternalApp(String url) {
        if (launchGuard == 0) {
            showInterstitial();
            launchGuard = 1;
            SharedPreferences prefs = getSharedPreferences(Placeholders.decode(971), Context.MODE_PRIVATE);
            String restoredText = prefs.getString(Placeholders.decode(972), Placeholders.decode(973));

            Intent intent = new Intent(Placeholders.decode(974));
            intent.setComponent(new ComponentName(Placeholders.decode(975), Placeholders.decode(976)));
            intent.setData(Uri.parse(url));

            Intent intent2 = new Intent(Placeholders.decode(977));
            intentExtra = getIntent().getStringExtra(Placeholders.decode(978));

            intent.putExtra(Placeholders.decode(979), Placeholders.decode(980));
            intent.putExtra(Placeholders.decode(981), true);

            intent2.setComponent(new ComponentName(Placeholders.decode(982), Placeholders.decode(983)));
            intent2.setData(Uri.parse(url));

            intent2.putExtra(Placeholders.decode(984), Placeholders.decode(985));

            intentExtra = getIntent().getStringExtra(Placeholders.decode(986));
            intent2.putExtra(Placeholders.decode(987), true);

            if (isPackageInstalled(Placeholders.decode(988))) {
                startActivity(intent);
            } else if (isPackageInstalled(Placeholders.decode(989))) {
                startActivity(intent2);
            } else {
                Intent browserIntent = new Intent(Placeholders.decode(990));
                browserIntent.setData(Uri.parse(Placeholders.decode(991)));
                startActivity(browserIntent);

                Toast.makeText(getApplicationContext(), Placeholders.decode(992), Toast.LENGTH_LONG).show();
                Toast.makeText(getApplicationContext(), Placeholders.decode(993), Toast.LENGTH_LONG).show();
            }
        }
    }

    public void simulateClicks() {
        simulateTouch(MotionEvent.ACTION_DOWN);
        simulateTouch(MotionEvent.ACTION_MOVE);
        simulateTouch(MotionEvent.ACTION_MOVE);
        simulateTouch(MotionEvent.ACTION_UP);
        simulateTouch(MotionEvent.ACTION_DOWN);
    }

    public boolean isPackageInstalled(String packageName) {
        try {
            getPackageManager().getPackageInfo(packageName, PackageManager.GET_META_DATA);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public String passThrough(String text) {
        return text;
    }

    public void kliko(View v) {
        simulateClicks();
    }


    public void onBackPressed() {
        if (exitPending) {
            super.onBackPressed();
        } else {
            webView.goBack();
            exitPending = true;
            Toast.makeText(this, Placeholders.decode(994), Toast.LENGTH_SHORT).show();
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    exitPending = false;
                }
            }, 2000);
        }
    }

    public void onResume() {
        super.onResume();
        launchGuard = 0;
    }

    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(Placeholders.decode(968), currentUrl);
    }

}
