/*
 * Signs a user in with email and password against the API and records the session in
 * MainApplication. The login button runs the Saripaar validator over the annotated fields. On
 * success, onValidationSucceeded checks connectivity and calls submitLogin, which saves or drops
 * the remember-me credentials, posts the request and parses the reply into fields that
 * onLoginResult reads. The outcome travels in the static ApiConfig.resultCode, which is reset to 0
 * before parsing: 0 means failure and any other value means a signed-in user. When the intent
 * carries the redirect extra, a successful sign-in goes back instead of opening MainActivity2.
 */
package com.velbeto.details;

import io.a.placeholders.Placeholders;

import static io.a.placeholders.Placeholders.decode;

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

import com.velbeto.util.ApiConfig;
import com.velbeto.util.JsonBuilder;
import com.velbeto.util.NetworkUtil;
import com.velbeto.util.ThemeHelper;
import com.mobsandgeeks.saripaar.annotation.NotEmpty;
import com.mobsandgeeks.saripaar.annotation.Password;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.raldazo.app.albboxl00kale36.ForgotPasswordActivity;
import com.raldazo.app.albboxl00kale36.R;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class SignInActivity extends AppCompatActivity implements com.mobsandgeeks.saripaar.Validator.ValidationListener {

    ProgressDialog progressDialog;
    String errorMessage;
    String userName;
    String userId;
    String emailText;
    String passwordText;
    /**
     * Set in onCreate when the intent has the redirect extra. After login it chooses between going
     * back and opening MainActivity2.
     */
    boolean fromRedirect = false;
    /**
     * The application-wide object that holds the remember-me flag, the saved credentials, the
     * logged-in state and the user.
     */
    MainApplication sessionManager;

    @com.mobsandgeeks.saripaar.annotation.Email
    @NotEmpty
    EditText emailField;

    @NotEmpty
    @Password
    EditText passwordField;

    Button loginButton;
    Button skipButton;
    TextView forgotPasswordView;
    TextView signUpView;
    SmoothCheckBox rememberCheckBox;
    private com.mobsandgeeks.saripaar.Validator validator;

    public void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onValidationFailed(List<com.mobsandgeeks.saripaar.ValidationError> errors) {
        // Each failing rule reports its view. Text fields show the message inline through
        // setError; any other view falls back to a long toast.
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
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public void onValidationSucceeded() {
        if (NetworkUtil.isConnected(this)) {
            submitLogin();
        } else {
            showToast(getString(R.string.conne_msg1));
        }
    }

    /**
     * The credentials are saved before the request is sent, so a ticked box keeps them even when
     * the login then fails.
     */
    public void submitLogin() {
        emailText = emailField.getText().toString();
        passwordText = passwordField.getText().toString();

        if (rememberCheckBox.isChecked()) {
            sessionManager.setRememberMe(true);
            sessionManager.saveCredentials(emailText, passwordText);
        } else {
            sessionManager.setRememberMe(false);
        }

        com.loopj.android.http.AsyncHttpClient client = new com.loopj.android.http.AsyncHttpClient();
        com.loopj.android.http.RequestParams params = new com.loopj.android.http.RequestParams();
        Gson gson = new Gson();
        JsonObject jsonObject = (JsonObject) gson.toJsonTree(new JsonBuilder());
        jsonObject.addProperty(decode(814), decode(815));
        jsonObject.addProperty(decode(816), emailText);
        jsonObject.addProperty(decode(817), passwordText);
        params.put(decode(818), JsonBuilder.encode(jsonObject.toString()));
        client.post(ApiConfig.API_URL, params, new com.loopj.android.http.AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                showProgress();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                hideProgress();
                String response = new String(responseBody);
                // Reset before parsing, so a reply that cannot be parsed or holds no items counts
                // as a failed login.
                ApiConfig.resultCode = 0;
                try {

                    JSONObject json = new JSONObject(response);
                    JSONArray jsonArray = json.getJSONArray(decode(806));

                    // Each item carries either an error message and code, or the user's code, name
                    // and id. When several items arrive, the last one decides the result.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.getJSONObject(i);
                        if (object.has(decode(807))) {
                            errorMessage = object.getString(decode(808));
                            ApiConfig.resultCode = object.getInt(decode(809));
                        } else {
                            ApiConfig.resultCode = object.getInt(decode(810));
                            userName = object.getString(decode(811));
                            userId = object.getString(decode(812));
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Called even after a JSON error, using whatever values were read before it.
                onLoginResult();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // A failed request only closes the dialog; no message is shown and onLoginResult
                // does not run.
                hideProgress();
            }
        });

    }

    /**
     * Only meaningful after onSuccess has parsed a reply, because it reads the fields that handler
     * filled. A code of 0 shows a toast made of a fixed prefix plus errorMessage. Any other code
     * marks the user logged in and saves the id, name and email, then either goes back or opens
     * MainActivity2 and finishes.
     */
    public void onLoginResult() {
        if (ApiConfig.resultCode == 0) {
            showToast(decode(819) + errorMessage);
        } else {
            sessionManager.setLoggedIn(true);
            sessionManager.saveUser(userId, userName, emailText);
            if (fromRedirect) {
                onBackPressed();
            } else {
                startActivity(new Intent(this, MainActivity2.class));
                finish();
            }
        }
    }

    /**
     * The dialog is cancelable, so the user can close it while the request keeps running.
     */
    public void showProgress() {
        progressDialog
                .setMessage(getString(R.string.loading));
        progressDialog.setIndeterminate(false);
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

        // Only the presence of the extra matters, not its value.
        if (getIntent().hasExtra(decode(813))) {
            fromRedirect = true;
        }

        progressDialog = new ProgressDialog(this);
        // sessionManager must be set before the remember-me check further down reads it.
        sessionManager = MainApplication.getInstance();
        emailField = (EditText) findViewById(R.id.editText_email_login_activity);
        passwordField = (EditText) findViewById(R.id.editText_password_login_activity);
        loginButton = (Button) findViewById(R.id.button_login_activity);
        skipButton = (Button) findViewById(R.id.button_skip_login_activity);
        forgotPasswordView = (TextView) findViewById(R.id.textView_forget_password_login);
        signUpView = (TextView) findViewById(R.id.textView_signup_login);
        rememberCheckBox = (SmoothCheckBox) findViewById(R.id.checkbox_login_activity);

        signUpView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SignInActivity.this, SignUpActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        // Opens MainActivity2 without signing in and removes this screen.
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SignInActivity.this, MainActivity2.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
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

        // Refills both fields with the saved credentials when remember-me was left on at the last
        // login.
        if (sessionManager.isRememberMe()) {
            rememberCheckBox.setChecked(true);
            emailField.setText(sessionManager.getSavedEmail());
            passwordField.setText(sessionManager.getSavedPassword());
        }

        // Registers this activity as the listener, so each validate() call ends in
        // onValidationSucceeded or onValidationFailed.
        validator = new com.mobsandgeeks.saripaar.Validator(this);
        validator.setValidationListener(this);

    }
}
