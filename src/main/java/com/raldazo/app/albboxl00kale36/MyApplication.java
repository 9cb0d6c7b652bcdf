/*
 * Acts as the application singleton: it records itself in a static instance, installs MultiDex,
 * and on create sets the default font, registers orientation rules by screen size and starts
 * OneSignal with a handler that turns notification taps into activity launches. It also wraps one
 * SharedPreferences file named by prefsName. Each accessor fetches that file again and reads or
 * writes a single key, and writes go through apply(), so they are saved asynchronously.
 * gridSpanCount is a static value that becomes 4 once an activity is created on a large screen.
 */
package com.raldazo.app.albboxl00kale36;

import io.a.placeholders.Placeholders;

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

import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

import static io.a.placeholders.Placeholders.decode;

public class MyApplication extends MultiDexApplication {

    private static MyApplication instance;
    public SharedPreferences prefs;
    /**
     * Starts at 3 and is set to 4 by onActivityCreated on large screens; nothing here sets it
     * back.
     */
    public static int gridSpanCount = 3;
    public String prefsName = decode(1163);

    public MyApplication() {
        // Setting the instance in the constructor makes getInstance usable before onCreate runs.
        // onCreate sets it again.
        instance = this;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex.install must run here, before any class from a secondary dex file is loaded.
        MultiDex.install(this);
    }

    public static synchronized MyApplication getInstance() {
        return instance;
    }

    /**
     * Writes under the same keys that getSavedEmail and getSavedPassword read.
     */
    public void saveCredentials(String email, String password) {
        prefs = getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(decode(1173), email);
        editor.putString(decode(1175), password);
        editor.apply();
    }

    /**
     * The id is written under the same key that getCountryCode reads.
     */
    public void saveUser(String id, String name, String email) {
        prefs = getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(decode(1180), id);
        editor.putString(decode(1182), name);
        editor.putString(decode(1184), email);
        editor.apply();
    }

    /**
     * Returns false until setLoggedIn(true) has been stored.
     */
    public boolean isLoggedIn() {
        prefs = getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        return prefs.getBoolean(decode(1168), false);
    }

    public void setIntroShown(boolean value) {
        prefs = getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(decode(1165), value);
        editor.apply();
    }

    public void setLoggedIn(boolean value) {
        prefs = getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(decode(1168), value);
        editor.apply();
    }

    public void setRememberMe(boolean value) {
        prefs = getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(decode(1170), value);
        editor.apply();
    }

    public boolean isRememberMe() {
        prefs = getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        return prefs.getBoolean(decode(1170), false);
    }

    public String getSavedEmail() {
        prefs = getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        return prefs.getString(decode(1173), decode(1174));
    }

    public void setNotificationsEnabled(boolean value) {
        prefs = getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(decode(1187), value);
        editor.apply();
    }

    public String getSavedPassword() {
        prefs = getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        return prefs.getString(decode(1175), decode(1176));
    }

    public String getCountryCode() {
        prefs = getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        return prefs.getString(decode(1180), decode(1181));
    }

    public String getUserName() {
        prefs = getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        return prefs.getString(decode(1182), decode(1183));
    }

    public String getUserEmail() {
        prefs = getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        return prefs.getString(decode(1184), decode(1185));
    }

    public boolean isNotificationsEnabled() {
        prefs = getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        // Defaults to true, so notifications count as enabled until setNotificationsEnabled(false)
        // is stored.
        return prefs.getBoolean(decode(1187), true);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // Masking screenLayout isolates the size class. Large screens get landscape and
                // four grid columns. Normal screens get landscape only for the two activities
                // matched by local class name and portrait for all others. Small screens get
                // portrait, and any other size class requests no orientation.
                if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE) {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    gridSpanCount = 4;
                } else if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
                    if (activity.getLocalClassName().equals(decode(1151)) || activity.getLocalClassName().equals(decode(1152))) {
                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    } else {
                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    }
                } else if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL)
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {

            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        });
        // Sets the app-wide default font and the attribute used to override it; views pick this up
        // only in contexts wrapped by CalligraphyContextWrapper.
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath(decode(1164))
                .setFontAttrId(R.attr.fontPath)
                .build());
        // The InFocusDisplayOption Notification setting shows notifications in the tray even while
        // the app is in the foreground.
        OneSignal.startInit(this)
                .setNotificationOpenedHandler(new NotificationOpenHandler())
                .inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification)
                .init();
        instance = this;
    }

    private class NotificationOpenHandler implements OneSignal.NotificationOpenedHandler {
        @Override
        public void notificationOpened(OSNotificationOpenResult result) {
            // When the payload has no additional data, the tap does nothing here.
            JSONObject data = result.notification.payload.additionalData;
            if (data != null) {
                String destination = data.optString(decode(1153), null);
                String contentId = data.optString(decode(1154), null);
                String contentType = data.optString(decode(1155), null);
                // A notification without a content id launches nothing.
                if (contentId != null) {
                    // A content id other than the one sentinel value opens a details screen. That
                    // sentinel value falls through to the destination handling below.
                    if (!contentId.equals(decode(1156))) {
                        Class<?> clazz;
                        // Any content type other than the two checked here, or none, falls through
                        // to TVDetailsActivity.
                        if (decode(1157).equals(contentType)) {
                            clazz = MovieDetailsActivity.class;
                        } else if (decode(1158).equals(contentType)) {
                            clazz = SeriesDetailsActivity.class;
                        } else {
                            clazz = TVDetailsActivity.class;
                        }
                        Intent intent = new Intent(MyApplication.this, clazz);
                        intent.putExtra(decode(1159), contentId);
                        intent.putExtra(decode(1160), true);
                        // FLAG_ACTIVITY_NEW_TASK is needed because the launch comes from the
                        // application context, not from an activity.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    } else {
                        // One specific destination value, or none, opens SplashActivity. Any other
                        // value is parsed as a URI for an implicit intent.
                        Intent intent = destination != null && !destination.equals(decode(1161)) ? new Intent(decode(1162), Uri.parse(destination)) : new Intent(MyApplication.this, SplashActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                }
            }
        }
    }
}
