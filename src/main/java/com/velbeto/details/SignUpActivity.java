/*
 * Registers a new account from a name, email, password and phone number, then sends the user to
 * SignInActivity. The submit button runs the Saripaar validator over the annotated fields. When
 * that passes and the device is connected, submitRegistration posts the request. The response
 * handler keeps the last item's message in errorMessage and its code in the static
 * ApiConfig.resultCode, and onRegisterResult branches on that code.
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

import com.velbeto.util.ApiConfig;
import com.velbeto.util.JsonBuilder;
import com.velbeto.util.NetworkUtil;
import com.velbeto.util.ThemeHelper;
import com.mobsandgeeks.saripaar.annotation.NotEmpty;
import com.mobsandgeeks.saripaar.annotation.Password;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.raldazo.app.albboxl00kale36.R;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class SignUpActivity extends AppCompatActivity implements com.mobsandgeeks.saripaar.Validator.ValidationListener {

    ProgressDialog progressDialog;

    @com.mobsandgeeks.saripaar.annotation.Email
    EditText emailField;

    @Password
    EditText passwordField;

    @NotEmpty
    EditText nameField;

    @com.mobsandgeeks.saripaar.annotation.Length
    EditText phoneField;

    Button submitButton;

    String errorMessage;
    String nameText;
    String emailText;
    String passwordText;
    String phoneText;
    TextView loginLink;
    private com.mobsandgeeks.saripaar.Validator validator;

    public void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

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
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public void onValidationSucceeded() {
        if (NetworkUtil.isConnected(this)) {
            submitRegistration();
        } else {
            showToast(getString(R.string.conne_msg1));
        }
    }

    /**
     * Reads all four fields at submit time and adds them under fixed keys to a JSON object built
     * from a JsonBuilder. The object is encoded into a single form parameter and posted to
     * ApiConfig.API_URL.
     */
    public void submitRegistration() {
        nameText = nameField.getText().toString();
        emailText = emailField.getText().toString();
        passwordText = passwordField.getText().toString();
        phoneText = phoneField.getText().toString();

        com.loopj.android.http.AsyncHttpClient client = new com.loopj.android.http.AsyncHttpClient();
        com.loopj.android.http.RequestParams params = new com.loopj.android.http.RequestParams();
        Gson gson = new Gson();
        JsonObject jsonObject = (JsonObject) gson.toJsonTree(new JsonBuilder());
        jsonObject.addProperty(decode(823), decode(824));
        jsonObject.addProperty(decode(825), nameText);
        jsonObject.addProperty(decode(826), emailText);
        jsonObject.addProperty(decode(827), passwordText);
        jsonObject.addProperty(decode(828), phoneText);
        params.put(decode(829), JsonBuilder.encode(jsonObject.toString()));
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
                // Reset before parsing, so a reply that fails to parse ends as a failed
                // registration.
                ApiConfig.resultCode = 0;
                try {

                    JSONObject json = new JSONObject(response);
                    JSONArray jsonArray = json.getJSONArray(decode(820));

                    // Every item is read the same way, so the last item's message and code win.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.getJSONObject(i);
                        errorMessage = object.getString(decode(821));
                        ApiConfig.resultCode = object.getInt(decode(822));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Called even after a JSON error, using whatever was read before it.
                onRegisterResult();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // A network failure only hides the dialog; no result handling runs.
                hideProgress();
            }
        });
    }

    /**
     * A code of 0 means registration failed: the email field's text is replaced, the field gets
     * focus, and the server message is shown. Any other code shows the message, opens
     * SignInActivity and finishes this screen.
     */
    public void onRegisterResult() {
        if (ApiConfig.resultCode == 0) {
            emailField.setText(decode(830));
            emailField.requestFocus();
            showToast(errorMessage);
        } else {
            showToast(errorMessage);
            Intent intent = new Intent(getApplicationContext(), SignInActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
    }

    /**
     * The dialog is cancelable, so it can be closed while the request is still running.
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
        setContentView(R.layout.activity_sign_up);
        ThemeHelper.apply(this);
        progressDialog = new ProgressDialog(this);

        nameField = (EditText) findViewById(R.id.editText_name_register);
        emailField = (EditText) findViewById(R.id.editText_email_register);
        passwordField = (EditText) findViewById(R.id.editText_password_register);
        phoneField = (EditText) findViewById(R.id.editText_phoneNo_register);
        submitButton = (Button) findViewById(R.id.button_submit);
        loginLink = (TextView) findViewById(R.id.textView_login_register);

        // Submitting only starts validation; the request itself is sent from
        // onValidationSucceeded.
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                validator.validate();
            }
        });

        loginLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unlike a successful registration, this path does not call finish().
                Intent intent = new Intent(getApplicationContext(), SignInActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        // Registers this activity as the listener that receives the validation outcome.
        validator = new com.mobsandgeeks.saripaar.Validator(this);
        validator.setValidationListener(this);
    }
}
