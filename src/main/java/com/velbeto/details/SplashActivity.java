package com.velbeto.details;

import io.a.placeholders.Placeholders;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import cz.msebera.android.httpclient.Header;

import com.velbeto.util.ApiConfig;
import com.velbeto.util.JsonBuilder;
import com.velbeto.util.NetworkUtil;
import com.velbeto.util.ThemeHelper;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.raldazo.app.albboxl00kale36.R;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends android.support.v7.app.AppCompatActivity {

    private boolean backPressed;
    MainApplication session;

    private void openMainActivity() {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                if (!backPressed) {
                    Intent intent = new Intent(SplashActivity.this.getApplicationContext(), MainActivity2.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    SplashActivity.this.startActivity(intent);
                    SplashActivity.this.finish();
                }
            }
        }, 2000);
    }

    // Asks the server for the licence data; the main screen opens only if the returned package matches this app.
    private void checkLicense() {
        com.loopj.android.http.AsyncHttpClient client = new com.loopj.android.http.AsyncHttpClient();
        com.loopj.android.http.RequestParams params = new com.loopj.android.http.RequestParams();

        JsonObject jsObj = (JsonObject) new Gson().toJsonTree(new JsonBuilder());
        jsObj.addProperty(Placeholders.decode(840), Placeholders.decode(841));
        if (session.isAdsEnabled()) {
            jsObj.addProperty(Placeholders.decode(842), session.getUserPhone());
        } else {
            jsObj.addProperty(Placeholders.decode(843), Placeholders.decode(844));
        }
        params.put(Placeholders.decode(845), JsonBuilder.encode(jsObj.toString()));
        client.post(ApiConfig.API_URL, params, new com.loopj.android.http.AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String response = new String(responseBody);
                JSONObject obj;
                try {
                    obj = new JSONObject(response).getJSONArray(Placeholders.decode(831)).getJSONObject(0);
                    if (obj.has(Placeholders.decode(832))) {
                        Toast.makeText(SplashActivity.this, SplashActivity.this.getString(R.string.something_went), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    String remotePackage = obj.getString(Placeholders.decode(833));
                    ApiConfig.maintenanceMode = obj.getBoolean(Placeholders.decode(834));
                    ApiConfig.forceUpdate = obj.getBoolean(Placeholders.decode(835));
                    ApiConfig.latestVersion = obj.getString(Placeholders.decode(836));
                    ApiConfig.storeUrl = obj.getString(Placeholders.decode(837));
                    ApiConfig.supportEmail = obj.getString(Placeholders.decode(838));
                    ApiConfig.versionCode = obj.getInt(Placeholders.decode(839));
                    if (!remotePackage.isEmpty() && remotePackage.equals(SplashActivity.this.getPackageName())) {
                        openMainActivity();
                    } else {
                        showInvalidLicenseDialog();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            }
        });
    }

    private void showInvalidLicenseDialog() {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.invalid_license))
                .setMessage(getString(R.string.license_msg))
                .setCancelable(false)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        SplashActivity.this.finish();
                    }

                })
                .setIcon(R.mipmap.ic_launcher)
                .show();

    }

    @Override
    public void onBackPressed() {
        backPressed = true;
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        ThemeHelper.apply(this);
        session = MainApplication.getInstance();
        if (NetworkUtil.isConnected(this)) {
            checkLicense();
        } else {
            Toast.makeText(this, getString(R.string.conne_msg1), Toast.LENGTH_SHORT).show();
        }
    }

}
