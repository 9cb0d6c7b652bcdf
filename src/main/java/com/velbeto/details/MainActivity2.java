/*
 * Runs the app's main screen: a toolbar and navigation drawer that swap home, genre and settings
 * fragments into one container, a banner strip, and modal ad dialogs that count down before they
 * can be closed. onCreate builds the views, stores a hex digest of the signing certificate's
 * public key in static fields, creates the shared timer and dialog builder, and shows the home
 * fragment. Each countdown method builds a dialog, ticks a task once a second on a Timer and loads
 * an ad into it. Closing the ad or pressing the close button stops the ticking, and the AndOpen
 * variants then open a URL in WebBrowserActivity.
 */
package com.velbeto.details;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velbeto.fragment.CategoryFragment;
import com.velbeto.fragment.GenreFragment;
import com.velbeto.fragment.SettingFragment;
import com.velbeto.util.AdHelper;
import com.velbeto.util.ApiConfig;
import com.velbeto.util.ThemeHelper;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.raldazo.app.albboxl00kale36.R;

import io.a.placeholders.Placeholders;

import java.io.ByteArrayInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Timer;
import java.util.TimerTask;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class MainActivity2 extends android.support.v7.app.AppCompatActivity {
    NavigationView navigationView;
    Toolbar toolbar;
    private DrawerLayout drawerLayout;
    private FragmentManager fragmentManager;
    /**
     * Static, so shared by every instance; this class only ever sets it to true, on any successful
     * ad load, and never resets it.
     */
    static boolean adLoaded = false;
    /**
     * True for two seconds after a first back press with nothing left to pop; a second press in
     * that window lets the activity finish.
     */
    boolean exitPending = false;
    MainApplication user;
    /**
     * Static timer created in onCreate; onAdClosed and onDestroy cancel it, and a cancelled Timer
     * rejects any further scheduling.
     */
    public static Timer adTimer;
    /**
     * Holds the most recent countdown task, replaced on each countdown call, so the ad listeners
     * can cancel whichever one is running.
     */
    static TimerTask countDownTask;
    /**
     * Reassigned on every countdown call; the listeners read this field when they run, so they act
     * on the newest dialog rather than the one that was current when they were created.
     */
    android.support.v7.app.AlertDialog adDialog;
    android.support.v7.app.AlertDialog.Builder dialogBuilder;
    public static Boolean flag = false;
    /** Set once a countdown ad has been shown (CategoryFragment), as in MainActivity. */
    public static Boolean adsEnabled = false;
    /**
     * Seconds left, shared by both countdown methods and changed only inside runOnUiThread, so
     * ticks never race each other.
     */
    int countDown;
    /**
     * Full hex digest of the signing certificate's public key, set by computeSignatureHash during
     * onCreate; the two fields below are fixed slices of it.
     */
    public static String certHash;
    public static String certHashPrefix;
    public static String certHashSuffix;


    /**
     * Reads the first signing certificate of this package, parses it with a CertificateFactory,
     * digests the encoded public key and writes the hex text to the static certHash fields; any
     * checked exception is only printed.
     */
    private void computeSignatureHash() {
        //Get Signature Certificate from APK
        PackageManager pm = getPackageManager();
        String packageName = getPackageName();
        int flags = PackageManager.GET_SIGNATURES;
        PackageInfo packageInfo = null;
        try {
            packageInfo = pm.getPackageInfo(packageName, flags);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        Signature[] signatures = packageInfo.signatures;
        // Only the first signature is used, even if the package has several.
        byte[] cert = signatures[0].toByteArray();

        //Generate Certificate Input Stream
        ByteArrayInputStream input = new ByteArrayInputStream(cert);
        CertificateFactory cf = null;
        try {
            cf = CertificateFactory.getInstance(Placeholders.decode(401));
        } catch (CertificateException e) {
            e.printStackTrace();
        }
        X509Certificate c = null;
        try {
            // The cast assumes the factory produces X.509 certificates; a different certificate
            // type would throw ClassCastException here.
            c = (X509Certificate) cf.generateCertificate(input);
        } catch (CertificateException e) {
            e.printStackTrace();
        }

        //Digest the certificate's public key and store it as hex
        try {
            MessageDigest md = MessageDigest.getInstance(Placeholders.decode(402));
            byte[] publicKey = md.digest(c.getPublicKey().getEncoded());
            StringBuffer hexString = new StringBuffer();
            for (byte b : publicKey) {
                // Masking with 0xFF turns the signed byte into 0 to 255 before conversion, so byte
                // -1 gives "ff" rather than "ffffffff".
                String appendString = Integer.toHexString(0xFF & b);
                // Values below 16 give one hex digit (10 gives "a"), so a padding string is added
                // first to keep two characters per byte.
                if (appendString.length() == 1)
                    hexString.append(Placeholders.decode(403));
                hexString.append(appendString);
            }

            certHash = hexString.toString();
            // Characters at indices 2 through 25, 24 in all; the hex text needs at least 26
            // characters (13 digest bytes) or substring throws StringIndexOutOfBoundsException.
            certHashPrefix = hexString.substring(2,26);
            // Characters at indices 11 through 21, 11 in all, which overlap the prefix slice.
            certHashSuffix = hexString.substring(11,22);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
    }

    //AdMob Banner Implementations
    public void loadBannerAd(final Context context, AdSize size, String adUnitId, final FrameLayout container, final android.support.v7.app.AlertDialog dialog){
        // With ads switched off, no AdView is created and the container is collapsed to GONE so it
        // takes no space.
        if(ApiConfig.showAds) {
            final AdView adView = new AdView(context);
            adView.setAdSize(size);
            adView.setAdUnitId(adUnitId);
            // The request is sent before the listener below is attached.
            adView.loadAd(new AdRequest.Builder().build());
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    adLoaded = true;
                    Log.d(Placeholders.decode(394), adLoaded + Placeholders.decode(395));
                    super.onAdLoaded();
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    //Retry with the banner ad unit, unless that unit is the one that failed
                    String adId = getResources().getString(R.string.bannerAdId);
                    // Retries once with the banner unit at BANNER size, adding a second AdView to
                    // the same container; when the banner unit itself fails, adId equals adUnitId
                    // and retrying stops, so a failing rectangle unit gives at most one retry.
                    if (!adId.equals(adUnitId))
                        loadBannerAd(context, AdSize.BANNER, adId, container, adDialog);
                }

                @Override
                public void onAdClosed() {
                    // Closing the ad also ends the countdown: the dialog is dismissed and the task
                    // and the static adTimer are cancelled, though not a timer the caller passed
                    // in.
                    if (dialog != null && dialog.isShowing())
                        dialog.dismiss();
                    if (countDownTask != null)
                        countDownTask.cancel();
                    if (adTimer != null)
                        adTimer.cancel();
                    Toast.makeText(MainActivity2.this, Placeholders.decode(396), Toast.LENGTH_SHORT).show();
                    super.onAdClosed();
                }
            });

            container.addView(adView);
        }else {
            container.setVisibility(View.GONE);
        }
    }

    public void loadBannerAdAndOpen(final Context context, AdSize size, String adUnitId, final FrameLayout container, final android.support.v7.app.AlertDialog dialog, final String url){
        if(ApiConfig.showAds) {
            final AdView adView = new AdView(context);
            adView.setAdSize(size);
            adView.setAdUnitId(adUnitId);
            adView.loadAd(new AdRequest.Builder().build());
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    adLoaded = true;
                    Log.d(Placeholders.decode(397), adLoaded + Placeholders.decode(398));
                    super.onAdLoaded();
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    //Retry with the banner ad unit
                    String adId = getResources().getString(R.string.bannerAdId);
                    // Falls back to loadBannerAd, not this method, so closing the retried ad stops
                    // the countdown but does not open the URL; there is no equality check, so
                    // every failure here triggers a retry.
                    loadBannerAd(context, AdSize.BANNER, adId, container, adDialog);
                }

                @Override
                public void onAdClosed() {
                    if (dialog != null && dialog.isShowing())
                        dialog.dismiss();
                    if (countDownTask != null)
                        countDownTask.cancel();
                    if (adTimer != null)
                        adTimer.cancel();
                    Toast.makeText(MainActivity2.this, Placeholders.decode(399), Toast.LENGTH_SHORT).show();
                    // The URL is opened only after the ad is closed, carried to WebBrowserActivity
                    // as a string extra.
                    Intent intent = new Intent(context, WebBrowserActivity.class);
                    intent.putExtra(Placeholders.decode(400), url);
                    startActivity(intent);
                    super.onAdClosed();
                }
            });

            container.addView(adView);
        }else {
            container.setVisibility(View.GONE);
        }
    }

    /**
     * Queues one pop for each back-stack entry and then replaces the container contents, so a
     * drawer choice always starts from an empty back stack.
     */
    public void replaceFragment(Fragment fragment, String title, FragmentManager fragmentManager) {
        for (int i = 0; i < fragmentManager.getBackStackEntryCount(); ++i) {
            fragmentManager.popBackStack();
        }
        FragmentTransaction tr = fragmentManager.beginTransaction();
        // The title is used as the fragment tag, which onBackPressed reads to restore the toolbar
        // title.
        tr.replace(R.id.Container, fragment, title);
        tr.commit();
        setActionBarTitle(title);
    }

    public void setActionBarTitle(String title) {
        if(getSupportActionBar() != null)
            getSupportActionBar().setTitle(title);
    }

    //Countdown AdDialog to sequentially notify the users when ad is closable
    public void showCountdownAd(final String timeAim, final Timer timer){
        View dialogView = LayoutInflater.from(this).inflate(R.layout.ads_dialog, null);

        dialogBuilder.setView(dialogView);
        dialogBuilder.setCancelable(false);
        adDialog = dialogBuilder.create();
        final TextView countDownText = (TextView) dialogView.findViewById(R.id.countDownText);
        final TextView countDownView = (TextView) dialogView.findViewById(R.id.countDown);
        final ImageButton closeButton = (ImageButton) dialogView.findViewById(R.id.closeBtn);
        closeButton.setVisibility(View.GONE);
        countDownText.setVisibility(View.VISIBLE);
        countDownView.setVisibility(View.VISIBLE);
        countDown = Integer.valueOf(timeAim);
        countDownTask = new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The number shown is the value before the decrement, so with timeAim "5"
                        // the ticks display 5, 4, 3, 2, 1, 0.
                        countDownView.setText(Placeholders.decode(387)+ countDown +Placeholders.decode(388));
                        countDown--;
                        // After the tick that shows 0, countDown reaches -1; in the first phase
                        // the close button appears and a 15-second second phase begins, and when
                        // that runs out the else branch hides the button and restarts from
                        // timeAim, so the cycle repeats while the task runs.
                        if (countDown < 0) {
                            if (adDialog != null && adDialog.isShowing() && closeButton.getVisibility() == View.GONE) {
                                countDown = 15;
                                countDownText.setText(Placeholders.decode(389));
                                closeButton.setVisibility(View.VISIBLE);
                                countDownText.setVisibility(View.VISIBLE);
                                countDownView.setVisibility(View.INVISIBLE);
                            } else {
                                countDown = Integer.valueOf(timeAim);
                                closeButton.setVisibility(View.GONE);
                                countDownText.setVisibility(View.INVISIBLE);
                                countDownView.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                });
            }
        };

        // Dismisses the dialog and stops both the task and the caller's timer, so the countdown
        // cannot tick again against a hidden dialog.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adDialog.dismiss();
                countDownTask.cancel();
                timer.cancel();
            }
        });
        // First tick one second after scheduling, then every second; the task posts to the UI
        // thread because Timer runs on its own background thread.
        timer.scheduleAtFixedRate(countDownTask, 1000, 1000);
        final String rectangleAdId = getResources().getString(R.string.rectangleAdId);
        FrameLayout adViewRectangle = (FrameLayout) dialogView.findViewById(R.id.adView);
        // Passes the newly created adDialog, so closing the rectangle ad dismisses this dialog.
        loadBannerAd(MainActivity2.this, AdSize.MEDIUM_RECTANGLE, rectangleAdId, adViewRectangle,adDialog);

        adDialog.show();
    }

    //Countdown AdDialog to sequentially notify the users when ad is closable and open url
    public void showCountdownAdAndOpen(final String timeAim, final Timer timer, String url){
        View dialogView = LayoutInflater.from(this).inflate(R.layout.ads_dialog, null);

        dialogBuilder.setView(dialogView);
        dialogBuilder.setCancelable(false);
        adDialog = dialogBuilder.create();
        final TextView countDownText = (TextView) dialogView.findViewById(R.id.countDownText);
        final TextView countDownView = (TextView) dialogView.findViewById(R.id.countDown);
        final ImageButton closeButton = (ImageButton) dialogView.findViewById(R.id.closeBtn);
        closeButton.setVisibility(View.GONE);
        countDownText.setVisibility(View.VISIBLE);
        countDownView.setVisibility(View.VISIBLE);
        countDown = Integer.valueOf(timeAim);
        countDownTask = new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        countDownView.setText(Placeholders.decode(390)+countDown+Placeholders.decode(391));
                        countDown--;
                        if (countDown < 0) {
                            if (adDialog != null && adDialog.isShowing() && closeButton.getVisibility() == View.GONE) {
                                countDown = 15;
                                countDownText.setText(Placeholders.decode(392));
                                closeButton.setVisibility(View.VISIBLE);
                                countDownText.setVisibility(View.VISIBLE);
                                countDownView.setVisibility(View.INVISIBLE);
                            } else {
                                countDown = Integer.valueOf(timeAim);
                                closeButton.setVisibility(View.GONE);
                                countDownText.setVisibility(View.INVISIBLE);
                                countDownView.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                });
            }
        };

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling before starting the browser keeps the task from touching this
                // dialog's views while the new activity opens.
                adDialog.dismiss();
                countDownTask.cancel();
                timer.cancel();

                Intent intent = new Intent(MainActivity2.this, WebBrowserActivity.class);
                intent.putExtra(Placeholders.decode(393), url);
                startActivity(intent);
            }
        });
        timer.scheduleAtFixedRate(countDownTask, 1000, 1000);

        final String rectangleAdId = getResources().getString(R.string.rectangleAdId);
        FrameLayout adViewRectangle = (FrameLayout) dialogView.findViewById(R.id.adView);
        loadBannerAdAndOpen(MainActivity2.this, AdSize.MEDIUM_RECTANGLE, rectangleAdId, adViewRectangle,adDialog,url);

        adDialog.show();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with the Calligraphy library so inflated views can pick up its
        // custom fonts.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    public void updateNavHeader() {
        // Fills the drawer header with the user's name and email only when a user is logged in;
        // onResume calls this, so the header reflects any login that happened elsewhere.
        if (user.isLoggedIn()&& navigationView != null) {
            View navHeader = navigationView.getHeaderView(0);
            TextView name_nav = (TextView) navHeader.findViewById(R.id.nav_name);
            TextView email_nav = (TextView) navHeader.findViewById(R.id.nav_email);

            name_nav.setText(user.getName());
            email_nav.setText(user.getEmail());
        }
    }

    @Override
    public void onBackPressed() {
        // A press while the drawer is open only closes the drawer.
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
            return;
        }

        if (fragmentManager.getBackStackEntryCount() != 0) {
            // Restores the toolbar title from the tag of the fragment at index (entry count - 1)
            // before the system pops that entry.
            setActionBarTitle(fragmentManager.getFragments()
                    .get(fragmentManager.getBackStackEntryCount()-1).getTag());
            super.onBackPressed();
            return;
        }

        if (exitPending) {
            super.onBackPressed();
        }else{
            exitPending = true;
            Toast.makeText(this, getString(R.string.back_key), Toast.LENGTH_SHORT).show();
            // Clears the pending flag after 2000 ms, so two presses must fall within two seconds
            // to exit.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    exitPending = false;
                }
            }, 2000);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before any findViewById below, or those calls return null.
        setContentView(R.layout.activity_main);

        computeSignatureHash();

        ThemeHelper.apply(this);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        navigationView = (NavigationView) findViewById(R.id.navigation_view);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        fragmentManager = getSupportFragmentManager();
        user = MainApplication.getInstance();
        // One shared timer for this activity; onDestroy cancels it.
        adTimer = new Timer();

        // Both countdown methods reuse this builder, so they must not run before onCreate reaches
        // this point.
        dialogBuilder = new android.support.v7.app.AlertDialog.Builder(this);

        AdHelper.showBanner(this, (LinearLayout) findViewById(R.id.adView));
        // Runs after fragmentManager is assigned, so the home fragment is shown with a cleared
        // back stack and its title set.
        replaceFragment(new CategoryFragment(), getString(R.string.menu_home), fragmentManager);

        navigationView.setNavigationItemSelectedListener(
                new NavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(MenuItem menuItem) {
                        // Closes the drawer first, so it is already shut when the chosen fragment
                        // appears.
                        drawerLayout.closeDrawers();
                        switch (menuItem.getItemId()) {
                            case R.id.menu_go_home:
                                replaceFragment(new CategoryFragment(),
                                        getString(R.string.menu_home), fragmentManager);
                                break;
                            case R.id.menu_go_movie:
                                replaceFragment(new GenreFragment(),
                                        getString(R.string.menu_movie), fragmentManager);
                                break;
                            case R.id.menu_go_setting:
                                replaceFragment(new SettingFragment(),
                                        getString(R.string.menu_setting), fragmentManager);
                                break;
                        }
                        return true;
                    }
                });

        android.support.v7.app.ActionBarDrawerToggle actionBarDrawerToggle = new android.support.v7.app.ActionBarDrawerToggle(
                this, drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close) {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }
        };

        drawerLayout.addDrawerListener(actionBarDrawerToggle);
        // Syncs the toggle icon with the drawer's current open or closed state; the
        // setNavigationIcon call after it then replaces that icon.
        actionBarDrawerToggle.syncState();
        toolbar.setNavigationIcon(R.drawable.ic_side_nav);
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateNavHeader();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown timer's thread, which would otherwise outlive this activity.
        if (adTimer != null)
            adTimer.cancel();
    }
}
