/*
 * Requests profile data using the value from app.getCountryCode(), fills the name, email and phone
 * fields, and on submit validates them with Saripaar and posts the edited values back. Both
 * requests turn a fresh ApiRequest into a JSON tree and add their properties. They then encode the
 * whole object into one form parameter and post it to ApiConstants.API_URL. The update reply sets
 * the message field and the static ApiConstants.resultCode. finishIfSaved then reads them to
 * choose between staying on screen and saving the user through MyApplication before closing. The
 * validator is built in onCreate and runs only when the submit button is pressed.
 */
package com.raldazo.app.albboxl00kale36;

import io.a.placeholders.Placeholders;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Toast;

import cz.msebera.android.httpclient.Header;

import com.loopj.android.http.RequestParams;
import com.mobsandgeeks.saripaar.annotation.Email;
import com.mobsandgeeks.saripaar.annotation.Length;
import com.mobsandgeeks.saripaar.annotation.NotEmpty;
import com.mobsandgeeks.saripaar.Validator;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.raldazo.app.util.ApiConstants;
import com.raldazo.app.util.ApiRequest;
import com.raldazo.app.util.NetworkUtil;
import com.raldazo.app.util.ThemeHelper;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class ProfileActivity extends AppCompatActivity implements Validator.ValidationListener {

    /**
     * Shown while the load request runs; lyt_not_found takes the place of the form scrollView when
     * that load fails or returns no rows.
     */
    ProgressBar progressBar;
    LinearLayout lyt_not_found;
    ScrollView scrollView;
    MyApplication app;

    @NotEmpty
    EditText nameField;
    @Email
    EditText emailField;
    /**
     * Has no Saripaar annotation, so the validator ignores it. onValidationSucceeded applies its
     * own length rule, and updateProfile sends a fixed value in its place when it is empty.
     */
    EditText passwordField;
    /**
     * The phone text must be 6 to 14 characters long, so an empty phone field blocks submission
     * while a 10-digit number passes.
     */
    @Length(min = 6, max = 14)
    EditText phoneNoField;
    Button submit;

    /**
     * Filled by updateProfile from the form and by the update reply; finishIfSaved reads name,
     * email and message after the request completes.
     */
    String name, email, password, phone_no, message;
    ProgressDialog pDialog;

    private Validator validator;

    /**
     * Fetches the stored profile into the form, which stays hidden behind the progress bar from
     * onStart until a reply arrives.
     */
    private void loadDetails() {
        com.loopj.android.http.AsyncHttpClient httpClient = new com.loopj.android.http.AsyncHttpClient();
        RequestParams params = new RequestParams();
        ApiRequest data = new ApiRequest();

        Gson gson = new Gson();
        JsonObject jsonObject = (JsonObject) gson.toJsonTree(data);
        jsonObject.addProperty(Placeholders.decode(1196), Placeholders.decode(1197));
        jsonObject.addProperty(Placeholders.decode(1198), app.getCountryCode());

        params.put(Placeholders.decode(1199), ApiRequest.encode(jsonObject.toString()));

        httpClient.post(ApiConstants.API_URL, params, new com.loopj.android.http.AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                super.onStart();
                progressBar.setVisibility(View.VISIBLE);
                scrollView.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                progressBar.setVisibility(View.GONE);
                scrollView.setVisibility(View.VISIBLE);

                // Decodes the reply with the platform default charset.
                String res = new String(bytes);
                try {
                    JSONObject mainJson = new JSONObject(res);
                    JSONArray jsonArray = mainJson.getJSONArray(Placeholders.decode(1188));

                    if(jsonArray.length() > 0) {
                        // Each element overwrites the same three fields, so when the array holds
                        // several rows the last row's values remain.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject objJson = jsonArray.getJSONObject(i);

                            nameField.setText(objJson.getString(Placeholders.decode(1189)));
                            emailField.setText(objJson.getString(Placeholders.decode(1190)));
                            phoneNoField.setText(objJson.getString(Placeholders.decode(1191)));
                        }
                    } else {
                        // An empty array hides the form entirely, so nothing can be edited on this
                        // screen.
                        progressBar.setVisibility(View.GONE);
                        scrollView.setVisibility(View.GONE);
                        lyt_not_found.setVisibility(View.VISIBLE);
                    }

                } catch (JSONException e) {
                    // A parse error leaves the form visible with whatever fields were set before
                    // the error.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                // A failed load hides the form, and nothing retries the request.
                progressBar.setVisibility(View.GONE);
                scrollView.setVisibility(View.GONE);
                lyt_not_found.setVisibility(View.VISIBLE);
            }
        });
    }

    public void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Saripaar passes one entry per failing view. The collated message joins every failed rule for
     * that view into one text.
     */
    @Override
    public void onValidationFailed(List<com.mobsandgeeks.saripaar.ValidationError> errors) {
        for (com.mobsandgeeks.saripaar.ValidationError error : errors) {
            View view = error.getView();
            String message = error.getCollatedErrorMessage(this);

            if (view instanceof EditText) {
                ((EditText) view).setError(message);
            } else {
                showToast(message);
            }
        }
    }

    /**
     * Wraps the context so Calligraphy can apply its fonts to this activity's views.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public void onValidationSucceeded() {
        // Runs only after all annotated fields pass. The network check comes before the password
        // rule, so when offline the toast appears even with a bad password. An empty password or a
        // 6-character one goes on to updateProfile; a 3-character one gets an inline error and
        // sends nothing.
        if (NetworkUtil.isConnected(ProfileActivity.this)) {
            password = passwordField.getText().toString();
            // a non-empty password shorter than 6 characters is rejected
            if (password.length() < 6 && password.length() >= 1)
                passwordField.setError(Placeholders.decode(1195));
            else
                updateProfile();
        } else {
            showToast(getString(R.string.conne_msg1));
        }
    }

    public void updateProfile() {
        // Copies all four fields into the shared fields; finishIfSaved later uses name and email
        // when saving the user.
        name = nameField.getText().toString();
        email = emailField.getText().toString();
        password = passwordField.getText().toString();
        phone_no = phoneNoField.getText().toString();

        com.loopj.android.http.AsyncHttpClient httpClient = new com.loopj.android.http.AsyncHttpClient();
        RequestParams params = new RequestParams();
        ApiRequest data = new ApiRequest();

        Gson gson = new Gson();
        JsonObject jsonObject = (JsonObject) gson.toJsonTree(data);
        jsonObject.addProperty(Placeholders.decode(1200), Placeholders.decode(1201));
        jsonObject.addProperty(Placeholders.decode(1202), app.getCountryCode());
        jsonObject.addProperty(Placeholders.decode(1203), name);
        jsonObject.addProperty(Placeholders.decode(1204), email);

        // An empty password field sends a fixed decoded value instead of the empty text.
        if(password.isEmpty()) {
            jsonObject.addProperty(Placeholders.decode(1205), Placeholders.decode(1206));
        } else {
            jsonObject.addProperty(Placeholders.decode(1207), password);
        }

        jsonObject.addProperty(Placeholders.decode(1208), phone_no);

        params.put(Placeholders.decode(1209), ApiRequest.encode(jsonObject.toString()));

        httpClient.post(ApiConstants.API_URL, params, new com.loopj.android.http.AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                super.onStart();
                showProgressDialog();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                hideProgressDialog();

                String res = new String(bytes);
                // Reset before parsing, so a reply without the expected array, or one that fails
                // to parse, counts as not saved.
                ApiConstants.resultCode = 0;
                try {
                    JSONObject mainJson = new JSONObject(res);
                    JSONArray jsonArray = mainJson.getJSONArray(Placeholders.decode(1192));

                    // With several rows, the message and code of the last row are the ones kept.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject objJson = jsonArray.getJSONObject(i);
                        message = objJson.getString(Placeholders.decode(1193));
                        ApiConstants.resultCode = objJson.getInt(Placeholders.decode(1194));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Runs after every successful HTTP reply, including one that failed to parse.
                finishIfSaved();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                // A failed request only closes the dialog: no message is shown and resultCode
                // keeps its previous value.
                hideProgressDialog();
            }
        });
    }

    /**
     * A resultCode of 0 shows the reply message and leaves the form open. Any other value, such as
     * 1, saves the country code, name and email through MyApplication, shows the message and
     * closes the screen.
     */
    public void finishIfSaved() {
        if (ApiConstants.resultCode == 0) {
            showToast(message);
        } else {
            app.saveUser(app.getCountryCode(), name, email);
            showToast(message);
            finish();
        }
    }

    /**
     * The dialog is cancelable, but dismissing it does not stop the request; its callbacks still
     * run.
     */
    public void showProgressDialog() {
        pDialog.setMessage(getString(R.string.loading));
        pDialog.setIndeterminate(false);
        pDialog.setCancelable(true);
        pDialog.show();
    }

    /**
     * Does nothing unless the dialog exists and is showing, so every callback can call it.
     */
    public void hideProgressDialog() {
        if (pDialog != null && pDialog.isShowing())
            pDialog.dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        ThemeHelper.apply(this);

        app = MyApplication.getInstance();

        // Views and pDialog are bound before loadDetails starts, because the request callbacks use
        // them.
        progressBar = (ProgressBar) findViewById(R.id.progressBar1);
        lyt_not_found = (LinearLayout) findViewById(R.id.lyt_not_found);
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        nameField = (EditText) findViewById(R.id.editText_name_register);
        emailField = (EditText) findViewById(R.id.editText_email_register);
        passwordField = (EditText) findViewById(R.id.editText_password_register);
        phoneNoField = (EditText) findViewById(R.id.editText_phoneNo_register);
        submit = (Button) findViewById(R.id.button_submit);

        pDialog = new ProgressDialog(this);

        // Without a connection only a toast appears; the form stays empty and no later load is
        // attempted.
        if (NetworkUtil.isConnected(this)) {
            loadDetails();
        } else {
            showToast(getString(R.string.conne_msg1));
        }

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validator.validate();
            }
        });

        // Built from this activity so Saripaar reads the annotations on its fields. The click
        // listener above uses it only after onCreate has returned.
        validator = new Validator(this);
        validator.setValidationListener(ProfileActivity.this);
    }
}
