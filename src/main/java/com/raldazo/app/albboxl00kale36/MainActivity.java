/*
 * Hosts the main screen: a toolbar, a navigation drawer and a fragment container whose content
 * drawer taps swap through replaceFragment, which also sets the toolbar title. onCreate wires
 * these up in order: it computes the signing-key hash into static fields, applies the theme, shows
 * a banner and loads the home category fragment. The banner methods and the countdown dialogs
 * share the static adTimer and adTimerTask and the instance dialog field, so closing an ad or
 * pressing the dialog's close button cancels the same timer. The "WithDetails" variants also start
 * TvPlay5 with a details string. Back presses close the drawer first, then pop fragments, and at
 * the root need a second press within two seconds to leave.
 */
package com.raldazo.app.albboxl00kale36;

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
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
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

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.raldazo.app.fragment.CategoryFragment;
import com.raldazo.app.fragment.GenreFragment;
import com.raldazo.app.fragment.SettingFragment;
import com.raldazo.app.util.AdHelper;
import com.raldazo.app.util.ApiConstants;
import com.raldazo.app.util.ThemeHelper;

import java.io.ByteArrayInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Timer;
import java.util.TimerTask;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

import static io.a.placeholders.Placeholders.decode;

public class MainActivity extends AppCompatActivity {

    Toolbar toolbar;
    NavigationView navigationView;
    private DrawerLayout drawerLayout;
    /**
     * Static, so it is shared across instances. Either banner listener sets it to true once an ad
     * arrives; nothing shown here resets it.
     */
    static boolean adLoaded;
    /**
     * The countdown task most recently built by a dialog method. It is static so that the banner
     * listeners' onAdClosed can cancel it.
     */
    static TimerTask adTimerTask;
    /**
     * Created in onCreate and cancelled in onDestroy or on close. A cancelled java.util.Timer
     * rejects any later schedule call with IllegalStateException.
     */
    public static Timer adTimer;
    AlertDialog.Builder dialogBuilder;
    AlertDialog dialog;
    /**
     * Seconds left in the current dialog countdown. Only the timer task changes it, and it does so
     * on the UI thread.
     */
    int countdown;
    MyApplication app;
    private FragmentManager fragmentManager;
    /**
     * Set by computeSignatureHash. The prefix is characters 2 to 25 of the hex string and the
     * suffix is characters 11 to 21, so the two overlap.
     */
    public static String signatureHash,signatureHashPrefix,signatureHashSuffix;
    public static Boolean adsEnabled = false;
    /**
     * Set by the first back press at the root and cleared 2000 ms later.
     */
    boolean backPressedOnce = false;


    // Hashes the public key of the app's signing certificate into hex strings
    private void computeSignatureHash() {
        PackageManager packageManager = getPackageManager();
        String packageName = this.getPackageName();
        int flags = PackageManager.GET_SIGNATURES;
        PackageInfo packageInfo = null;
        try {
            packageInfo = packageManager.getPackageInfo(packageName, flags);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Only the first signature is hashed; any others are ignored.
        Signature[] signatures = packageInfo.signatures;
        byte[] cert = signatures[0].toByteArray();
        ByteArrayInputStream input = new ByteArrayInputStream(cert);
        CertificateFactory cf = null;
        try {
            cf = CertificateFactory.getInstance(decode(1056));
        } catch (CertificateException e) {
            e.printStackTrace();
        }
        X509Certificate c = null;
        try {
            c = (X509Certificate) cf.generateCertificate(input);
        } catch (CertificateException e) {
            e.printStackTrace();
        }
        try {
            MessageDigest md = MessageDigest.getInstance(decode(1057));
            byte[] publicKey = md.digest(c.getPublicKey().getEncoded());
            StringBuffer hexString1 = new StringBuffer();
            // Masking with 0xFF turns a negative byte into 0 to 255, so -1 gives "ff" rather than
            // "ffffffff". A byte such as 0x0A gives "a", which gets a padding string in front so
            // the hex string keeps a fixed width per byte.
            for (int i = 0; i < publicKey.length; i++) {
                String appendString = Integer.toHexString(0xFF & publicKey[i]);
                if (appendString.length() == 1) hexString1.append(decode(1058));
                hexString1.append(appendString);
            }
            signatureHash = hexString1.toString();
            // substring(2,26) needs a string at least 26 characters long, or it throws
            // StringIndexOutOfBoundsException. That means a digest of at least 13 bytes at two
            // characters each.
            signatureHashPrefix = hexString1.substring(2,26);
            signatureHashSuffix = hexString1.substring(11,22);
        } catch (NoSuchAlgorithmException e1) {
            e1.printStackTrace();
        }

    }

    /**
     * When ApiConstants.showAds is set, builds an AdView with the given size and unit id, requests
     * an ad and adds the view to layout; otherwise the layout is hidden. Closing the ad dismisses
     * the given dialog, which may be null, and cancels the shared task and timer.
     */
    public void loadBannerAd(final Context context, AdSize adSize, String adId, final FrameLayout layout, final AlertDialog dialog) {
        if (ApiConstants.showAds) {
            AdView adView = new AdView(context);
            adView.setAdSize(adSize);
            adView.setAdUnitId(adId);
            adView.loadAd(new AdRequest.Builder().build());
            adView.setAdListener(new com.google.android.gms.ads.AdListener() {
                @Override
                public void onAdLoaded() {
                    adLoaded = true;
                    Log.d(decode(1049), adLoaded + decode(1050));
                    super.onAdLoaded();
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    getResources().getString(R.string.bannerAdId);
                }

                @Override
                public void onAdClosed() {
                    // The dialog parameter, not the dialog field, is checked here; it may be null
                    // when no countdown dialog belongs to this banner.
                    if (dialog != null && dialog.isShowing()) dialog.dismiss();
                    if (adTimerTask != null) adTimerTask.cancel();
                    if (adTimer != null) adTimer.cancel();
                    Toast.makeText(MainActivity.this, decode(1051), Toast.LENGTH_SHORT).show();
                    super.onAdClosed();
                }
            });
            layout.addView(adView);
        } else layout.setVisibility(View.GONE);
    }

    /**
     * Behaves like loadBannerAd, but closing the ad also opens TvPlay5 with details under the same
     * extra key that showCountdownDialogWithDetails uses.
     */
    public void loadBannerAdWithDetails(final Context context, AdSize adSize, String adId, final FrameLayout layout, final AlertDialog dialog, final String details) {
        if (ApiConstants.showAds) {
            AdView adView = new AdView(context);
            adView.setAdSize(adSize);
            adView.setAdUnitId(adId);
            adView.loadAd(new AdRequest.Builder().build());
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    adLoaded = true;
                    Log.d(decode(1052), adLoaded + decode(1053));
                    super.onAdLoaded();
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    getResources().getString(R.string.bannerAdId);
                }

                @Override
                public void onAdClosed() {
                    if (dialog != null && dialog.isShowing()) dialog.dismiss();
                    if (adTimerTask != null) adTimerTask.cancel();
                    if (adTimer != null) adTimer.cancel();
                    Toast.makeText(MainActivity.this, decode(1054), Toast.LENGTH_SHORT).show();
                    // The Intent is built from the passed context, while startActivity is called
                    // on this activity.
                    Intent intent = new Intent(context, TvPlay5.class);
                    intent.putExtra(decode(1758), details);
                    startActivity(intent);
                    super.onAdClosed();
                }
            });
            layout.addView(adView);
        } else layout.setVisibility(View.GONE);
    }

    public void replaceFragment(Fragment fragment, String title, FragmentManager fragmentManager) {
        int i = 0;
        // popBackStack is asynchronous, so the count does not change during the loop. With 3
        // entries, exactly 3 pops are queued, and they run before the replace committed below.
        while (i < fragmentManager.getBackStackEntryCount()) {
            fragmentManager.popBackStack();
            i++;
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // The title doubles as the fragment tag, which onBackPressed reads to restore the toolbar
        // title.
        transaction.replace(R.id.Container, fragment, title);
        transaction.commit();
        setToolbarTitle(title);
    }

    public void setToolbarTitle(String title) {
        // No title is set when getSupportActionBar() returns null.
        if (getSupportActionBar() != null) getSupportActionBar().setTitle(title);
    }

    /**
     * Shows a non-cancellable dialog whose countdown starts at adTimeout and ticks once a second
     * on the given Timer, with each update posted to the UI thread. adTimeout must parse as an
     * int, or Integer.valueOf throws NumberFormatException.
     */
    public void showCountdownDialog(final String adTimeout, final Timer timer) {
        final LayoutInflater inflater = LayoutInflater.from(MainActivity.this);
        final View alertDialogLayout = inflater.inflate(R.layout.ads_dialog, null);
        dialogBuilder.setView(alertDialogLayout);
        dialogBuilder.setCancelable(false);
        // The shared builder is reused, and each call overwrites the dialog field that the banner
        // listeners dismiss.
        dialog = dialogBuilder.create();
        TextView countDownText = alertDialogLayout.findViewById(R.id.countDownText);
        final TextView countDown = alertDialogLayout.findViewById(R.id.countDown);
        final ImageButton closeButton = alertDialogLayout.findViewById(R.id.closeBtn);
        closeButton.setVisibility(View.GONE);
        countDownText.setVisibility(View.VISIBLE);
        countDown.setVisibility(View.VISIBLE);
        // With adTimeout "3", ticks show 3, 2, 1 and 0, and countdown then reaches -1. Because the
        // close button is hidden, it appears and countdown becomes 15. That second run counts down
        // while hidden; at its next -1 the close button is visible, so the else branch hides it
        // again and restarts from 3.
        countdown = Integer.valueOf(adTimeout);
        adTimerTask = new TimerTask() {
            @Override
            public void run() {
                MainActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        countDown.setText(decode(1042) + countdown + decode(1043));
                        countdown--;
                        // When the countdown runs out, show the close button; otherwise start over
                        if (countdown < 0) {
                            if (dialog != null && dialog.isShowing() && closeButton.getVisibility() == View.GONE) {
                                countdown = 15;
                                countDownText.setText(decode(1044));
                                closeButton.setVisibility(View.VISIBLE);
                                countDownText.setVisibility(View.VISIBLE);
                                countDown.setVisibility(View.INVISIBLE);
                            } else {
                                countdown = Integer.valueOf(adTimeout);
                                closeButton.setVisibility(View.GONE);
                                countDownText.setVisibility(View.INVISIBLE);
                                countDown.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                });
            }
        };
        // Cancels both the task and the Timer passed in, so that Timer cannot be used to schedule
        // again.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                adTimerTask.cancel();
                timer.cancel();
            }
        });
        // The first tick comes after 1 s and then one comes every 1 s. dialog.show() follows, so
        // the dialog is already showing when the first tick runs.
        timer.scheduleAtFixedRate(adTimerTask, 1000, 1000);
        dialog.show();
    }

    /**
     * Same countdown as showCountdownDialog; only the close button's behaviour differs.
     */
    public void showCountdownDialogWithDetails(final String adTimeout, final Timer timer, final String details) {
        final LayoutInflater inflater = LayoutInflater.from(MainActivity.this);
        final View alertDialogLayout = inflater.inflate(R.layout.ads_dialog, null);
        dialogBuilder.setView(alertDialogLayout);
        dialogBuilder.setCancelable(false);
        dialog = dialogBuilder.create();
        TextView countDownText = alertDialogLayout.findViewById(R.id.countDownText);
        final TextView countDown = alertDialogLayout.findViewById(R.id.countDown);
        final ImageButton closeButton = alertDialogLayout.findViewById(R.id.closeBtn);
        closeButton.setVisibility(View.GONE);
        countDownText.setVisibility(View.VISIBLE);
        countDown.setVisibility(View.VISIBLE);
        countdown = Integer.valueOf(adTimeout);
        adTimerTask = new TimerTask() {
            @Override
            public void run() {
                MainActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        countDown.setText(decode(1045) + countdown + decode(1046));
                        countdown--;
                        // When the countdown runs out, show the close button; otherwise start over
                        if (countdown < 0) {
                            if (dialog != null && dialog.isShowing() && closeButton.getVisibility() == View.GONE) {
                                countdown = 15;
                                countDownText.setText(decode(1047));
                                closeButton.setVisibility(View.VISIBLE);
                                countDownText.setVisibility(View.VISIBLE);
                                countDown.setVisibility(View.INVISIBLE);
                            } else {
                                countdown = Integer.valueOf(adTimeout);
                                closeButton.setVisibility(View.GONE);
                                countDownText.setVisibility(View.INVISIBLE);
                                countDown.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                });
            }
        };
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                adTimerTask.cancel();
                timer.cancel();
                // TvPlay5 starts only after the dialog is dismissed and the timer is stopped, and
                // details travels as its extra.
                Intent intent = new Intent(MainActivity.this, TvPlay5.class);
                intent.putExtra(decode(1758), details);
                startActivity(intent);
            }
        });
        timer.scheduleAtFixedRate(adTimerTask, 1000, 1000);
        dialog.show();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets Calligraphy apply the fontPath attribute, set up in
        // MyApplication, to views inflated by this activity.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * Reads the name and email from MyApplication's preferences. When the user is not logged in,
     * or the drawer is missing, the header keeps whatever it already shows.
     */
    public void updateNavHeader() {
        if (app.isLoggedIn() && navigationView != null) {
            View headerLayout = navigationView.getHeaderView(0);
            TextView name = headerLayout.findViewById(R.id.nav_name);
            TextView email = headerLayout.findViewById(R.id.nav_email);
            name.setText(app.getUserName());
            email.setText(app.getUserEmail());
        }
    }

    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        } else if (fragmentManager.getBackStackEntryCount() != 0) {
            // The tag of the fragment at index count-1 of getFragments() becomes the title before
            // the pop runs. With one back stack entry, index 0 is read.
            setToolbarTitle(fragmentManager.getFragments().get(fragmentManager.getBackStackEntryCount() - 1).getTag());
            super.onBackPressed();
        } else {
            if (backPressedOnce) {
                super.onBackPressed();
                return;
            }
            this.backPressedOnce = true;
            Toast.makeText(this, getString(R.string.back_key), Toast.LENGTH_SHORT).show();
            // Posted on a main-thread Handler, so the flag is cleared on the UI thread after 2000
            // ms.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    backPressedOnce = false;
                }
            }, 2000);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Runs first, so the static hash fields are filled before the fragments created below can
        // use them.
        computeSignatureHash();
        ThemeHelper.apply(MainActivity.this);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        navigationView = findViewById(R.id.navigation_view);
        drawerLayout = findViewById(R.id.drawer_layout);
        fragmentManager = getSupportFragmentManager();
        app = MyApplication.getInstance();
        // Each creation replaces the static timer with a new one, so a timer cancelled by an
        // earlier close does not carry over.
        adTimer = new Timer();
        dialogBuilder = new AlertDialog.Builder(this);
        final LinearLayout adView = findViewById(R.id.adView);
        AdHelper.showBanner(this, adView);
        // Starts on the home category screen; the back stack is empty at this point, so nothing is
        // popped.
        replaceFragment(new CategoryFragment(), getString(R.string.menu_home), fragmentManager);
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {
                drawerLayout.closeDrawers();
                switch (menuItem.getItemId()) {
                    case R.id.menu_go_home:
                        replaceFragment(new CategoryFragment(), getString(R.string.menu_home), fragmentManager);
                        return true;

                    case R.id.menu_go_movie:
                        replaceFragment(new GenreFragment(), getString(R.string.menu_movie), fragmentManager);
                        return true;

                    case R.id.menu_go_setting:
                        replaceFragment(new SettingFragment(), getString(R.string.menu_setting), fragmentManager);
                        return true;
                }
                // Unknown items also consume the tap; the drawer is closed and no fragment
                // changes.
                return true;
            }
        });
        final ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close) {

            @Override
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);

            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);

            }
        };
        drawerLayout.addDrawerListener(drawerToggle);
        // syncState matches the toggle icon to the drawer state. The custom navigation icon is set
        // after it so that syncState does not override it.
        drawerToggle.syncState();
        toolbar.setNavigationIcon(R.drawable.ic_side_nav);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshing on every resume picks up a login or a profile change made on another screen.
        updateNavHeader();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown timer's thread, which would otherwise outlive this activity.
        if (adTimer != null) adTimer.cancel();
    }

}
