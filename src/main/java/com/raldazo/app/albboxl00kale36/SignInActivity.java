/*
 * Signs a user in. onCreate wires the views and a Saripaar Validator, and the login button runs
 * validation. A pass leads through a connectivity check to login(), which posts an encoded JSON
 * request. The reply handler writes the shared ApiConstants.successStatus plus either the message
 * or the user fields, and navigateAfterLogin() reads them to either show a toast or mark the user
 * logged in, save them and leave. The remember-me choice is stored through MyApplication before
 * the request is sent, and onCreate reads it back to prefill the form.
 */
package com.raldazo.app.albboxl00kale36;

import io.a.placeholders.Placeholders;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cz.msebera.android.httpclient.Header;

import cn.refactor.library.SmoothCheckBox;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.mobsandgeeks.saripaar.annotation.Email;
import com.mobsandgeeks.saripaar.annotation.NotEmpty;
import com.mobsandgeeks.saripaar.annotation.Password;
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

public class SignInActivity extends AppCompatActivity implements Validator.ValidationListener {

    /**
     * Turned on in onCreate when the launching intent carries a particular extra. It decides
     * whether a successful login returns to the caller or opens MainActivity.
     */
    boolean returnToPrevious = false;
    /**
     * login() and the response handler fill these, and navigateAfterLogin() reads them. message is
     * only assigned when a reply element has the error-style key, so otherwise it keeps whatever
     * it held before.
     */
    String email, password, message, userName, userId;
    /**
     * Saripaar reads these annotations when validate() runs, so both fields must pass their rules
     * before onValidationSucceeded is called.
     */
    @Email @NotEmpty EditText emailInput;
    @NotEmpty @Password EditText passwordInput;
    Button loginButton, skipButton;
    TextView forgotPasswordView, signUpView;
    ProgressDialog progressDialog;
    MyApplication application;

    SmoothCheckBox rememberCheckBox;
    private Validator validator;

    public void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * The validator calls this with every failing rule. EditText fields show the collated message
     * inline, and any other view falls back to a long toast.
     */
    @Override
    public void onValidationFailed(List<com.mobsandgeeks.saripaar.ValidationError> errors) {
        for (com.mobsandgeeks.saripaar.ValidationError error : errors) {
            View view = error.getView();
            String message = error.getCollatedErrorMessage(this);
            if (view instanceof EditText) {
                ((EditText) view).setError(message);
            } else {
                Toast.makeText(this, message, Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context with Calligraphy lets the activity's inflated text views
        // receive its font handling.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public void onValidationSucceeded() {
        // The request is only built when a connection exists. Offline, the user only sees the
        // connection toast.
        if (NetworkUtil.isConnected(this)) {
            login();
        } else showToast(getString(R.string.conne_msg1));
    }

    public void login() {

        email = emailInput.getText().toString();
        password = passwordInput.getText().toString();

        // The remember-me state and credentials are saved before the request is sent, so they are
        // stored even if the login then fails.
        if (rememberCheckBox.isChecked()) {
            application.setRememberMe(true);
            application.saveCredentials(email, password);
        } else {
            application.setRememberMe(false);
        }

        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();

        ApiRequest apiRequest = new ApiRequest();
        // The request starts from the Gson tree of a fresh ApiRequest so its default fields are
        // included. The action, email and password properties are added, and the whole JSON string
        // is encoded and sent as one form parameter.
        JsonObject jsonObject = (JsonObject) new Gson().toJsonTree(apiRequest);
        jsonObject.addProperty(Placeholders.decode(1469), Placeholders.decode(1470));
        jsonObject.addProperty(Placeholders.decode(1471), email);
        jsonObject.addProperty(Placeholders.decode(1472), password);
        params.put(Placeholders.decode(1473), ApiRequest.encode(jsonObject.toString()));

        client.post(ApiConstants.API_URL, params, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                super.onStart();
                // The dialog opens when the request starts and is dismissed in both onSuccess and
                // onFailure.
                showProgress();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                hideProgress();
                String resStr = new String(response);
                // Reset to 0 before parsing, so a reply that fails to parse or has an empty array
                // counts as a failed login.
                ApiConstants.successStatus = 0;

                try {
                    JSONObject jsonObject1 = new JSONObject(resStr);
                    JSONArray jsonArray = jsonObject1.getJSONArray(Placeholders.decode(1461));

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject responseObj = jsonArray.getJSONObject(i);

                        // Each element is either an error-style object with a message and a
                        // status, or a user object with a status, name and id. With several
                        // elements, the last one decides successStatus.
                        if (responseObj.has(Placeholders.decode(1462))) {
                            message = responseObj.getString(Placeholders.decode(1463));
                            ApiConstants.successStatus = responseObj.getInt(Placeholders.decode(1464));
                        } else {
                            ApiConstants.successStatus = responseObj.getInt(Placeholders.decode(1465));
                            userName = responseObj.getString(Placeholders.decode(1466));
                            userId = responseObj.getString(Placeholders.decode(1467));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // This runs even after a JSONException; successStatus may then still be 0, which
                // leads to the failure toast.
                navigateAfterLogin();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // On an HTTP failure only the dialog is closed; there is no toast and no
                // navigation.
                hideProgress();
            }
        });
    }

    public void navigateAfterLogin() {
        // 0 means failure. Any other value counts as success: a status of 1, for example, marks
        // the user logged in and stores userId, userName and the typed email.
        if (ApiConstants.successStatus == 0) {
            showToast(Placeholders.decode(1474) + message);

        } else {
            application.setLoggedIn(true);
            application.saveUser(userId, userName, email);
            // With the extra present, onBackPressed returns to the previous screen. Otherwise
            // MainActivity starts and finish() removes the form from the back stack.
            if (returnToPrevious) {
                onBackPressed();
            } else {
                startActivity(new Intent(SignInActivity.this, MainActivity.class));
                finish();
            }
        }
    }

    public void showProgress() {
        progressDialog.setMessage(getString(R.string.loading));
        progressDialog.setIndeterminate(false);
        // The dialog is cancelable, so back can dismiss it while the request keeps running; the
        // callbacks still fire later.
        progressDialog.setCancelable(true);
        progressDialog.show();
    }

    public void hideProgress() {
        progressDialog.dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_in);
        ThemeHelper.apply(this);
        // Only the presence of the extra matters; its value is never read.
        if (getIntent().hasExtra(Placeholders.decode(1468))) {
            returnToPrevious = true;
        }

        progressDialog = new ProgressDialog(this);
        application = MyApplication.getInstance();

        // Fetching elements
        emailInput = (EditText) findViewById(R.id.editText_email_login_activity);
        passwordInput = (EditText) findViewById(R.id.editText_password_login_activity);
        loginButton = (Button) findViewById(R.id.button_login_activity);
        skipButton = (Button) findViewById(R.id.button_skip_login_activity);
        forgotPasswordView = (TextView) findViewById(R.id.textView_forget_password_login);
        signUpView = (TextView) findViewById(R.id.textView_signup_login);
        rememberCheckBox = (SmoothCheckBox) findViewById(R.id.checkbox_login_activity);

        signUpView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SignInActivity.this, SignUpActivity.class);
                // CLEAR_TOP removes any activities above an existing SignUpActivity in the task
                // instead of stacking another copy.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SignInActivity.this, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                // finish() keeps back from MainActivity from returning to the sign-in form.
                finish();
            }
        });

        forgotPasswordView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SignInActivity.this, ForgotPasswordActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                validator.validate();
            }
        });

        // Saved credentials prefill the form, and the box is re-checked so the next login keeps
        // them saved.
        if (application.isRememberMe()) {
            rememberCheckBox.setChecked(true);
            emailInput.setText(application.getSavedEmail());
            passwordInput.setText(application.getSavedPassword());
        }

        // Validator(this) scans this activity's annotated fields. It is created after the
        // listeners, which is harmless because validate() only runs on a click, and a click cannot
        // arrive before onCreate returns.
        validator = new Validator(this);
        validator.setValidationListener(this);
    }
}
