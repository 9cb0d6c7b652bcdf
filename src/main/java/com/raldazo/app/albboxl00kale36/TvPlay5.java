/*
 * Hosts a full-screen WebView that loads a URL from the launching intent or from saved state, and
 * watches every resource and navigation it makes. URLs that match fixed patterns are handed to an
 * external player app through openExternalApp, with a store intent as the fallback when neither
 * player package is installed. The launched flag is shared between the WebView client callbacks
 * and onResume: the first hand-off sets it so later matches are ignored, and each resume clears
 * it. An interstitial ad is loaded in onCreate and reloaded after every close, and it is shown
 * when ready at start-up and before each hand-off.
 */
package com.raldazo.app.albboxl00kale36;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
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

import io.a.placeholders.Placeholders;

public class TvPlay5 extends Activity {
	public static final String lookupA = Placeholders.decode( 1652);
	public static final String lookupB = Placeholders.decode( 1653);
	public static final String lookupC = Placeholders.decode( 1654);
	public static final String lookupD = Placeholders.decode( 1655);
	public static final String lookupE = Placeholders.decode( 1656);
	public static final String lookupF = Placeholders.decode( 1657);
	public static final String lookupG = Placeholders.decode( 1658);
	String currentUrl;
	String homeUrl;
	/**
	 * Set by the first back press and cleared by a delayed runnable two seconds later; while it is
	 * true, the next back press finishes the activity.
	 */
	boolean exitPending = false;
	CountDownTimer countDownTimer = null;
	/**
	 * 0 means there has been no hand-off since the last onResume. openExternalApp sets it to 1,
	 * and both it and onLoadResource return early while it is nonzero, so a page loading many
	 * matching resources triggers at most one external launch per resume.
	 */
	int launched = 0;
	InterstitialAd interstitialAd;
	/**
	 * Applied to the WebView in onCreate before any page loads, so every request the page makes
	 * carries it.
	 */
	String userAgent = Placeholders.decode( 1620);
	private WebView webView;
	private String intentUrl;
	private String intentExtraUrl;

	// Dispatches a synthetic touch event of the given action at the centre of the screen.
	@SuppressWarnings("deprecation")
	private void sendTouch(int action) {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenHeight = dm.heightPixels;
		int screenWidth = dm.widthPixels;
		long downTime = SystemClock.uptimeMillis();
		// eventTime is set 100 ms after downTime, so each event reports a gesture that has lasted
		// 100 ms.
		long eventTime = SystemClock.uptimeMillis() + 100;
		// Integer division happens before widening to float, so an odd width such as 1081 gives x
		// = 540.0, not 540.5.
		float x = screenWidth / 2;
		float y = screenHeight / 2;
		int metaState = 0;
		MotionEvent motionEvent = MotionEvent.obtain(downTime, eventTime,
				action, x, y, metaState);
		// Going through dispatchTouchEvent delivers the event to this activity's window as a real
		// touch at the screen centre would be.
		dispatchTouchEvent(motionEvent);
	}

	/**
	 * Each call issues a fresh request; the listener set in onCreate calls this again after every
	 * close, so one ad is kept loading or ready.
	 */
	private void loadAd() {
		AdRequest adRequest = new AdRequest.Builder().build();
		interstitialAd.loadAd(adRequest);
	}

	public void showInterstitial() {
		// Shows only an ad that has already finished loading; it never waits for a load in
		// progress.
		if (interstitialAd.isLoaded()) {
			interstitialAd.show();
		}
	}

	// Opens the URL in the first installed external player, otherwise sends the user to the store.
	public void openExternalApp(String url) {
		if (launched == 0) {
			showInterstitial();
			// Set before any intent starts, so a resource callback arriving during the launch sees
			// it and returns.
			launched = 1;
			Intent firstPlayerIntent = new Intent(
					Placeholders.decode( 1629));
			firstPlayerIntent.setComponent(new ComponentName(Placeholders.decode( 1630),
					Placeholders.decode( 1631)));
			firstPlayerIntent.setData(Uri.parse(url));
			Intent secondPlayerIntent = new Intent(
					Placeholders.decode( 1632));
			intentExtraUrl = getIntent().getStringExtra(Placeholders.decode( 1633));
			firstPlayerIntent.putExtra(Placeholders.decode( 1634),
					Placeholders.decode( 1635));
			firstPlayerIntent.putExtra(Placeholders.decode( 1636), true);

			secondPlayerIntent.setComponent(new ComponentName(
					Placeholders.decode( 1637), Placeholders.decode( 1638)));
			secondPlayerIntent.setData(Uri.parse(url));
			secondPlayerIntent.putExtra(Placeholders.decode( 1639),
					Placeholders.decode( 1640));
			intentExtraUrl = getIntent().getStringExtra(Placeholders.decode( 1641));
			secondPlayerIntent.putExtra(Placeholders.decode( 1642), true);
			// The first player is preferred, and the second is tried only when the first package
			// is absent; both intents carry the same URL.
			if (isPackageInstalled(Placeholders.decode( 1643))) {
				startActivity(firstPlayerIntent);
			} else if (isPackageInstalled(Placeholders.decode( 1644))) {
				startActivity(secondPlayerIntent);
			} else {
				// Neither player package is present, so a fixed store URI is opened and two long
				// toasts are shown.
				Intent storeIntent = new Intent(
						Placeholders.decode( 1645));
				storeIntent.setData(Uri.parse(
						Placeholders.decode( 1646)));
				startActivity(storeIntent);
				Toast.makeText(
						getApplicationContext(), Placeholders.decode( 1647),
						Toast.LENGTH_LONG).show();
				Toast.makeText(getApplicationContext(),
						Placeholders.decode( 1648), Toast.LENGTH_LONG).show();
			}
		}
	}

	public void simulateTaps() {
		// Sends a down, two moves and an up at the centre, then a further down with no matching
		// up, all at the same point.
		sendTouch(MotionEvent.ACTION_DOWN);
		for (int x = 0; x < 2; x++) {
			sendTouch(MotionEvent.ACTION_MOVE);
		}
		sendTouch(MotionEvent.ACTION_UP);
		sendTouch(MotionEvent.ACTION_DOWN);
	}

	public boolean isPackageInstalled(String packageName) {
		PackageManager pm = getPackageManager();
		boolean installed = false;
		try {
			// getPackageInfo throws NameNotFoundException for an unknown package, which is how
			// absence is detected; any other exception propagates to the caller.
			pm.getPackageInfo(packageName,
					PackageManager.GET_META_DATA);
			installed = true;
		} catch (PackageManager.NameNotFoundException e) {
			installed = false;
		}
		return installed;
	}

	public String normalize(String keep) {
		// Returns its argument unchanged, so each pattern in onLoadResource is compared exactly as
		// decoded.
		return keep;
	}

	/**
	 * Has the single-View signature of a layout click handler; the view passed in is ignored.
	 */
	public void kliko(View view) {
		simulateTaps();
	}

	@Override
	@SuppressLint("SetJavaScriptEnabled")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow()
				.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
						WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_webbrowser);
		intentUrl = getIntent().getStringExtra(Placeholders.decode( 1621));

		// On a fresh start the URL comes from the intent extras, or is null if there are none;
		// after recreation it is read back from the key that onSaveInstanceState writes.
		currentUrl = savedInstanceState == null
				? getIntent().getExtras() == null ? null : getIntent()
						.getExtras().getString(Placeholders.decode( 1758))
				: (String) savedInstanceState.getSerializable(Placeholders.decode( 1623));

		homeUrl = Placeholders.decode( 1624);

		webView = (WebView) findViewById(R.id.webView1);
		webView.getSettings().setUserAgentString(userAgent);
		webView.getSettings().setDefaultTextEncodingName(Placeholders.decode( 1625));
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
		// Any exception while installing the client or starting the load is swallowed, so the ad
		// setup below still runs.
		try {
			webView.setWebViewClient(new WebViewClient() {

				String blockedUrlPart = Placeholders.decode( 1589);
				String blockedUrlPart2 = Placeholders.decode( 1590);

				// Resources matching any of these patterns are handed to an external app.
				@Override
				public void onLoadResource(WebView view, String url) {
					// These two patterns are compared case-insensitively, unlike the prefix,
					// substring and suffix patterns in the condition below, which are
					// case-sensitive.
					boolean hasBlockedPart = url.toLowerCase().contains(blockedUrlPart.toLowerCase());
					boolean hasBlockedPart2 = url.toLowerCase().contains(blockedUrlPart2.toLowerCase());
					if (hasBlockedPart ||
							url.startsWith(normalize(Placeholders.decode( 1591))) ||
							url.startsWith(normalize(Placeholders.decode( 1592))) ||
							url.startsWith(normalize(Placeholders.decode( 1593))) ||
							url.startsWith(normalize(Placeholders.decode( 1594))) ||
							url.contains(normalize(Placeholders.decode( 1595))) ||
							url.contains(normalize(Placeholders.decode( 1596))) ||
							url.contains(normalize(Placeholders.decode( 1597))) ||
							url.contains(normalize(Placeholders.decode( 1598))) ||
							url.contains(normalize(Placeholders.decode( 1599))) ||
							url.contains(normalize(Placeholders.decode( 1600))) ||
							url.contains(normalize(Placeholders.decode( 1601))) ||
							url.contains(normalize(Placeholders.decode( 1602))) ||
							url.contains(normalize(Placeholders.decode( 1603))) ||
							url.contains(normalize(Placeholders.decode( 1604))) ||
							url.contains(normalize(Placeholders.decode( 1605))) ||
							url.endsWith(normalize(Placeholders.decode( 1606))) ||
							hasBlockedPart2 ||
							url.endsWith(normalize(Placeholders.decode( 1607))) ||
							url.endsWith(normalize(Placeholders.decode( 1608))) ||
							url.endsWith(normalize(Placeholders.decode( 1609))) ||
							url.endsWith(normalize(Placeholders.decode( 1610)))) {

						// Resources containing this substring, and any match after a hand-off
						// since the last resume, are left to load normally.
						if (url.contains(Placeholders.decode( 1611)) || launched != 0)
							return;
						openExternalApp(url);
						// After the hand-off, the cache is cleared and the WebView steps back from
						// the page that requested the resource.
						webView.clearCache(true);
						webView.goBack();
					}
				}

				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
				}

				// Only pages on the start URL's host load inside the WebView.
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url)
				{ try{

					// URLs with these suffixes are handed off like matching resources, and the
					// method then reaches the final return true, so the WebView does not load them
					// itself.
					if(url.endsWith(Placeholders.decode( 1612)) ||
							url.endsWith(Placeholders.decode( 1613)) ||
							url.endsWith(Placeholders.decode( 1614)) ||
							url.endsWith(Placeholders.decode( 1615))) {
						openExternalApp(url);
						webView.clearCache(true);
						webView.goBack();
					} else {
						// Returning true cancels navigation to any other host, so a link from the
						// start host to a different domain is dropped. If either host is null, the
						// call throws, and the catch turns that into a cancelled load.
						if (!Uri.parse(url).getHost().equals(Uri.parse(currentUrl).getHost()))
						{
							return true;
						}
						return false;
					}
				}catch (Exception e) { }
				return true;
				}	});
			webView.loadUrl(currentUrl);
		} catch (Exception e) { }
		interstitialAd = new InterstitialAd(this);
		// The ad unit id comes from a string resource.
		interstitialAd.setAdUnitId(getResources().getString(R.string.rectangleAdId));
		interstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				loadAd();
			}
		});
		loadAd();
		showInterstitial();
	}

	// The first back press navigates back in the WebView; a second one within two seconds leaves.
	@Override
	public void onBackPressed() {
		if (exitPending) {
			super.onBackPressed();
		} else {
			// The first press always goes back in the WebView, even when it has no history, and
			// never leaves on its own.
			webView.goBack();
			exitPending = true;
			Toast.makeText(this, Placeholders.decode( 1649), Toast.LENGTH_SHORT).show();
			// The Handler is created on the UI thread, so the reset runs there two seconds later
			// and closes the window for a one-step exit.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					exitPending = false;
				}
			}, 2000);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Clearing launched on return, for example after the external player is closed, lets the
		// next matching URL trigger a hand-off again.
		launched = 0;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Written under the same key that onCreate reads back with getSerializable, which returns
		// the stored String.
		outState.putString(Placeholders.decode( 1623), currentUrl);
	}
}
