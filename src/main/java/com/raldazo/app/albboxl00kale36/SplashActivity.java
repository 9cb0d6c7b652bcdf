/*
 * Checks the app's license at startup. When online, onCreate calls checkLicense(), which posts an
 * encoded JSON request that includes a country code for logged-in users. The reply fills several
 * shared ApiConstants config fields. navigateToMain() opens MainActivity only if the returned
 * license string equals this app's package name; a blank or different value shows a non-cancelable
 * dialog whose button closes the activity. backPressed, set in onBackPressed, keeps the posted
 * navigation from launching MainActivity once the user has left.
 */
package com.raldazo.app.albboxl00kale36;

import io.a.placeholders.Placeholders;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import cz.msebera.android.httpclient.Header;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.raldazo.app.util.ApiConstants;
import com.raldazo.app.util.ApiRequest;
import com.raldazo.app.util.NetworkUtil;
import com.raldazo.app.util.ThemeHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends AppCompatActivity {

    /**
     * Set when back is pressed and checked inside the posted Runnable, so leaving the splash
     * cancels the pending launch.
     */
    private boolean backPressed;
    MyApplication application;

    private void navigateToMain() {

        // A zero delay still defers the launch to a later message on the handler's queue. That is
        // why the backPressed check sits inside run() rather than before posting.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Start main UI of the app

                if (!backPressed) {
                    Intent mainActivity = new Intent(getApplicationContext(),
                            MainActivity.class);
                    // CLEAR_TOP plus finish() keeps the splash screen out of the back stack behind
                    // MainActivity.
                    mainActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(mainActivity);
                    finish();
                }
            }
        }, 0 * 1000);
    }

    // Request license from server

    private void checkLicense() {
        AsyncHttpClient httpClient = new AsyncHttpClient();
        RequestParams requestParams = new RequestParams();

        ApiRequest apiRequest = new ApiRequest();
        JsonObject jsonObject = (JsonObject) new Gson().toJsonTree(apiRequest);
        jsonObject.addProperty(Placeholders.decode(1495), Placeholders.decode(1496));

        // Logged-in users send their stored country code. Everyone else sends a fixed
        // Placeholders.decode value under a different key.
        if (application.isLoggedIn()) {
            jsonObject.addProperty(Placeholders.decode(1497), application.getCountryCode());
        } else {
            jsonObject.addProperty(Placeholders.decode(1498), Placeholders.decode(1499));
        }

        requestParams.put(Placeholders.decode(1500), ApiRequest.encode(jsonObject.toString()));
        httpClient.post(ApiConstants.API_URL, requestParams, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                String resStr = new String(response);
                try {
                    JSONObject jsonObject2 = new JSONObject(resStr);
                    JSONArray jsonArray = jsonObject2.getJSONArray(Placeholders.decode(1486));
                    // Only the first array element is read. An empty array throws a JSONException,
                    // which is caught and logged, and the splash screen stays up with no
                    // navigation.
                    JSONObject jsonObject1 = jsonArray.getJSONObject(0);

                    // An error-style reply only shows a generic toast; nothing navigates, so the
                    // splash screen remains.
                    if (jsonObject1.has(Placeholders.decode(1487))) {
                        Toast.makeText(SplashActivity.this, getString(R.string.something_went), Toast.LENGTH_SHORT).show();

                    } else {
                        String licence = jsonObject1.getString(Placeholders.decode(1488));
                        // The config fields are written to ApiConstants before the license
                        // comparison, so they stay set even when the license is rejected. A
                        // missing key throws before the comparison is reached.
                        ApiConstants.configFlag = jsonObject1.getBoolean(Placeholders.decode(1489));
                        ApiConstants.secondConfigFlag = jsonObject1.getBoolean(Placeholders.decode(1490));
                        ApiConstants.configText = jsonObject1.getString(Placeholders.decode(1491));
                        ApiConstants.secondConfigText = jsonObject1.getString(Placeholders.decode(1492));
                        ApiConstants.thirdConfigText = jsonObject1.getString(Placeholders.decode(1493));
                        ApiConstants.configNumber = jsonObject1.getInt(Placeholders.decode(1494));

                        // Two cases show the dialog: a blank license, and a license that differs
                        // from getPackageName(), such as a string meant for another package.
                        if (!licence.isEmpty()) {
                            if (licence.equals(getPackageName())) {
                                navigateToMain();

                            } else {
                                showInvalidLicenseDialog();
                            }
                        } else
                            showInvalidLicenseDialog();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // A network failure is ignored; there is no toast and no retry, and the splash screen
            // stays.
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
            }
        });
    }

    private void showInvalidLicenseDialog() {
        // setCancelable(false) means back or an outside tap cannot dismiss the dialog. The only
        // way out is the positive button, which finishes the activity.
        new AlertDialog.Builder(this).setTitle(
                getString(R.string.invalid_license))
                .setMessage(getString(R.string.license_msg))
                .setCancelable(false)
                .setPositiveButton(android.R.string.yes,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(
                                    DialogInterface dialog, int which) {
                                finish();
                            }
                        }).setIcon(R.mipmap.ic_launcher).show();
    }

    @Override
    public void onBackPressed() {
        // The flag is set before super.onBackPressed() so a Runnable that runs afterwards sees it.
        backPressed = true;
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        ThemeHelper.apply(this);

        // MyApplication instance
        application = MyApplication.getInstance();

        // Offline, only a toast appears: no license request is sent and no navigation happens.
        if (NetworkUtil.isConnected(this)) {
            checkLicense();
        } else {
            Toast.makeText(this, getString(R.string.conne_msg1),
                    Toast.LENGTH_SHORT).show();
        }
    }
}
