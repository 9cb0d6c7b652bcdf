/*
 * Sets up process-wide behaviour and keeps the app's saved settings. A lifecycle callback sets the
 * screen orientation of each new activity from the screen size class, and it raises the shared
 * gridSpanCount on large screens. onCreate then sets the default font, starts OneSignal push with
 * a handler that sends a tapped notification to a details screen, a URL or the splash screen, and
 * finally stores the object in the static instance. The remaining methods read and write single
 * keys in the SharedPreferences file named by prefName. attachBaseContext runs before onCreate, so
 * MultiDex is installed before any of this runs.
 */
package com.velbeto.details;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;

import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OneSignal;
import com.raldazo.app.albboxl00kale36.R;

import org.json.JSONObject;

import io.a.placeholders.Placeholders;
import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

public class MainApplication extends MultiDexApplication {
    /**
     * Static and shared by every screen. It starts at 3 and is set to 4 when an activity is
     * created on a large screen; nothing in this class sets it back.
     */
    public static int gridSpanCount=3;
    public String prefName;
    public SharedPreferences prefs;
    /**
     * Assigned at the end of onCreate, so getInstance returns null until then.
     */
    private static MainApplication instance;

    public void onCreate() {
        super.onCreate();
        // Runs for every activity the process creates, so each activity gets its orientation
        // without code of its own. An xlarge or undefined screen size matches no branch and keeps
        // the default orientation.
        registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // The mask keeps only the size-class bits of screenLayout, so each branch compares
                // the size alone and ignores the other layout flags.
                if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE) {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    gridSpanCount = 4;
                } else if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
                    // getLocalClassName gives the activity's name relative to the app package. On
                    // a normal screen, only the two names from decode(496) and decode(497) get
                    // landscape; every other activity gets portrait.
                    if (activity.getLocalClassName().equals(Placeholders.decode(496)) || activity.getLocalClassName().equals(Placeholders.decode(497))) {
                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    } else {
                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    }
                } else if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL) {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            }

            public void onActivityStarted(Activity activity) {
            }

            public void onActivityResumed(Activity activity) {
            }

            public void onActivityPaused(Activity activity) {
            }

            public void onActivityStopped(Activity activity) {
            }

            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            public void onActivityDestroyed(Activity activity) {
            }
        });
        // This runs before any activity inflates views, so the default font applies everywhere.
        // R.attr.fontPath is the view attribute that lets a single view pick another font.
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder().setDefaultFontPath(Placeholders.decode(509)).setFontAttrId(R.attr.fontPath).build());
        // OSInFocusDisplayOption.Notification shows a pushed message as a system notification even
        // while the app is in the foreground. Taps on it reach NotificationClickHandler.
        OneSignal.startInit(this).setNotificationOpenedHandler(new NotificationClickHandler()).inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification).init();
        instance = this;
    }

    /**
     * Returns the object stored by onCreate. The lock covers only this read.
     */
    public static synchronized MainApplication getInstance() {
        return instance;
    }

    public void saveCredentials(String email, String password) {
        // Each accessor looks up the preferences again in MODE_PRIVATE. The field keeps only
        // the last lookup.
        this.prefs = getSharedPreferences(this.prefName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = this.prefs.edit();
        editor.putString(Placeholders.decode(516), email);
        editor.putString(Placeholders.decode(517), password);
        // apply changes the in-memory preferences at once and writes them to disk in the
        // background. Write errors are not reported to the caller.
        editor.apply();
    }

    public void saveUser(String userId, String name, String email) {
        this.prefs = getSharedPreferences(this.prefName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = this.prefs.edit();
        editor.putString(Placeholders.decode(522), userId);
        editor.putString(Placeholders.decode(523), name);
        editor.putString(Placeholders.decode(524), email);
        editor.apply();
    }

    public void setLoggedIn(boolean loggedIn) {
        this.prefs = getSharedPreferences(this.prefName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = this.prefs.edit();
        editor.putBoolean(Placeholders.decode(512), loggedIn);
        editor.apply();
    }

    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs before onCreate, so classes from secondary dex files can load by the time onCreate
        // starts.
        MultiDex.install(this);
    }

    public void setRememberMe(boolean rememberMe) {
        this.prefs = getSharedPreferences(this.prefName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = this.prefs.edit();
        editor.putBoolean(Placeholders.decode(514), rememberMe);
        editor.apply();
    }

    public boolean isAdsEnabled() {
        this.prefs = getSharedPreferences(this.prefName, Context.MODE_PRIVATE);
        // Returns false when the key has never been written.
        return this.prefs.getBoolean(Placeholders.decode(513), false);
    }

    public void setNotificationsEnabled(boolean notificationsEnabled) {
        this.prefs = getSharedPreferences(this.prefName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = this.prefs.edit();
        // This is the same key that isNotificationsEnabled reads.
        editor.putBoolean(Placeholders.decode(531), notificationsEnabled);
        editor.apply();
    }

    public boolean isRememberMe() {
        this.prefs = getSharedPreferences(this.prefName, Context.MODE_PRIVATE);
        return this.prefs.getBoolean(Placeholders.decode(515), false);
    }

    public String getSavedEmail() {
        this.prefs = getSharedPreferences(this.prefName, Context.MODE_PRIVATE);
        // If no value is stored, returns the string from decode(519) instead of null.
        return this.prefs.getString(Placeholders.decode(518), Placeholders.decode(519));
    }

    public String getSavedPassword() {
        this.prefs = getSharedPreferences(this.prefName, Context.MODE_PRIVATE);
        return this.prefs.getString(Placeholders.decode(520), Placeholders.decode(521));
    }

    public String getUserPhone() {
        this.prefs = getSharedPreferences(this.prefName, Context.MODE_PRIVATE);
        // Returns the value under decode(525), or the default from decode(526) when unset.
        return this.prefs.getString(Placeholders.decode(525), Placeholders.decode(526));
    }

    public String getName() {
        this.prefs = getSharedPreferences(this.prefName, Context.MODE_PRIVATE);
        return this.prefs.getString(Placeholders.decode(527), Placeholders.decode(528));
    }

    public String getEmail() {
        this.prefs = getSharedPreferences(this.prefName, Context.MODE_PRIVATE);
        return this.prefs.getString(Placeholders.decode(529), Placeholders.decode(530));
    }

    /** Logged in: the flag set on sign-in (the same key isAdsEnabled reads). */
    public boolean isLoggedIn() {
        return isAdsEnabled();
    }

    public boolean isNotificationsEnabled() {
        this.prefs = getSharedPreferences(this.prefName, Context.MODE_PRIVATE);
        // Defaults to true, so notifications count as on until setNotificationsEnabled(false)
        // stores otherwise.
        return this.prefs.getBoolean(Placeholders.decode(531), true);
    }

    private class NotificationClickHandler implements OneSignal.NotificationOpenedHandler {
        private NotificationClickHandler() {
        }

        public void notificationOpened(OSNotificationOpenResult result) {
            // additionalData is null when the notification carries no custom data. In that case
            // nothing is opened.
            JSONObject resultPayload = result.notification.payload.additionalData;
            if (resultPayload != null) {
                // optString with a null fallback returns null for an absent key, so each of these
                // three values can be null.
                String url = resultPayload.optString(Placeholders.decode(498), null);
                String id = resultPayload.optString(Placeholders.decode(499), null);
                String mediaType = resultPayload.optString(Placeholders.decode(500), null);
                // Without an id nothing opens, even if a url is present.
                if (id != null) {
                    // Any id other than the value from decode(501) opens a details screen. That
                    // special value takes the url or splash path below.
                    if (!id.equals(Placeholders.decode(501))) {
                        // Open the details screen that fits the media type
                        Class detailsActivity;
                        // The constant is on the left, so a null mediaType falls through safely.
                        // For example, a null or unknown mediaType opens TvDetailsActivity.
                        if (Placeholders.decode(502).equals(mediaType)) {
                            detailsActivity = MovieDetailsActivity2.class;
                        } else if (Placeholders.decode(503).equals(mediaType)) {
                            detailsActivity = SeriesDetailsActivity2.class;
                        } else {
                            detailsActivity = TvDetailsActivity.class;
                        }
                        Intent notifyIntent = new Intent(MainApplication.this, detailsActivity);
                        // The id goes in the extra under decode(504), and a boolean true goes
                        // under decode(505).
                        notifyIntent.putExtra(Placeholders.decode(504), id);
                        notifyIntent.putExtra(Placeholders.decode(505), true);
                        // FLAG_ACTIVITY_NEW_TASK is required when starting an activity from the
                        // Application context.
                        notifyIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        MainApplication.this.startActivity(notifyIntent);
                        // The return keeps the url and splash path below from also starting an
                        // activity.
                        return;
                    }
                    Intent intent;
                    // Any url other than the special value is opened with the intent action from
                    // 507. The special value, or no url, falls back to the splash screen.
                    if (url != null && !url.equals(Placeholders.decode(506))) {
                        intent = new Intent(Placeholders.decode(507), Uri.parse(url));
                    } else {
                        intent = new Intent(MainApplication.this, SplashActivity.class);
                    }
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    MainApplication.this.startActivity(intent);
                }
            }
        }
    }

}
