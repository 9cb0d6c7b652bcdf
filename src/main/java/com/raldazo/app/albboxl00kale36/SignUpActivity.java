/*
 * Registers a new account. The submit button runs Saripaar validation on the annotated fields, and
 * a pass leads through a connectivity check to register(). register() posts an encoded JSON
 * request carrying the name, email, password and phone. The reply handler stores the last message
 * and status in responseMessage and the shared ApiConstants.successStatus. navigateAfterRegister()
 * reads them to either keep the user on the form, with the email field reset and focused, or show
 * a toast and go to SignInActivity.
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

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.mobsandgeeks.saripaar.annotation.Email;
import com.mobsandgeeks.saripaar.annotation.Length;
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

public class SignUpActivity extends AppCompatActivity implements Validator.ValidationListener {

    /**
     * Only the name field carries NotEmpty; the email and password fields rely on their Email and
     * Password rules alone.
     */
    @NotEmpty EditText nameInput;
    @Email EditText emailInput;
    @Password EditText passwordInput;
    /**
     * The phone entry must be 6 to 14 characters long. A 5-character entry, for example, fails and
     * shows an inline error.
     */
    @Length(min = 6, max = 14) EditText phoneInput;
    Button submitButton;
    TextView loginLinkView;
    ProgressDialog progressDialog;

    String name, email, password, phone, responseMessage;

    private Validator validator;

    public void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * The validator calls this with every failing rule. EditText fields get the message inline,
     * and other views get a long toast.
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
        // Calligraphy wraps the base context so the layout's text views receive its font handling.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public void onValidationSucceeded() {
        // Without a connection, nothing is sent and only the connection toast is shown.
        if (NetworkUtil.isConnected(this)) {
            register();
        } else showToast(getString(R.string.conne_msg1));
    }

    public void register() {

        // The fields are read when register() runs, after validation passed, so the values sent
        // are the ones that were validated.
        name = nameInput.getText().toString();
        email = emailInput.getText().toString();
        password = passwordInput.getText().toString();
        phone = phoneInput.getText().toString();

        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();

        ApiRequest apiRequest = new ApiRequest();
        // As in sign-in, the request starts from the ApiRequest tree. An action pair and the four
        // fields are added, and the encoded JSON string becomes the single form parameter.
        JsonObject jsonObject = (JsonObject) new Gson().toJsonTree(apiRequest);
        jsonObject.addProperty(Placeholders.decode(1478), Placeholders.decode(1479));
        jsonObject.addProperty(Placeholders.decode(1480), name);
        jsonObject.addProperty(Placeholders.decode(1481), email);
        jsonObject.addProperty(Placeholders.decode(1482), password);
        jsonObject.addProperty(Placeholders.decode(1483), phone);
        params.put(Placeholders.decode(1484), ApiRequest.encode(jsonObject.toString()));

        client.post(ApiConstants.API_URL, params, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                super.onStart();
                showProgress();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                hideProgress();
                String resStr = new String(response);
                // Reset to 0 first, so a parse error or an empty array is treated as a failed
                // registration.
                ApiConstants.successStatus = 0;

                try {
                    JSONObject jsonObject1 = new JSONObject(resStr);
                    JSONArray jsonArray = jsonObject1.getJSONArray(Placeholders.decode(1475));

                    // Each element overwrites both the message and the status, so the last element
                    // decides the outcome.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject responseObj = jsonArray.getJSONObject(i);
                        responseMessage = responseObj.getString(Placeholders.decode(1476));
                        ApiConstants.successStatus = responseObj.getInt(Placeholders.decode(1477));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // This also runs after a JSONException, leaving whatever status the parsing had
                // reached.
                navigateAfterRegister();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // On an HTTP failure the dialog closes and nothing else happens.
                hideProgress();
            }
        });
    }

    public void navigateAfterRegister() {
        // A status of 0 keeps the user on the form. The email field is set to a value from
        // Placeholders.decode and focused so it can be retyped.
        if (ApiConstants.successStatus == 0) {
            emailInput.setText(Placeholders.decode(1485));
            emailInput.requestFocus();
            showToast(responseMessage);
        } else {
            showToast(responseMessage);
            // Any non-zero status toasts the server message, then opens SignInActivity with
            // CLEAR_TOP and finishes this form.
            Intent signInIntent = new Intent(getApplicationContext(), SignInActivity.class);
            signInIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(signInIntent);
            finish();
        }
    }

    public void showProgress() {
        progressDialog.setMessage(getString(R.string.loading));
        progressDialog.setIndeterminate(false);
        // The dialog is cancelable, so back can close it while the request continues.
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

        // Fetching elements
        nameInput = (EditText) findViewById(R.id.editText_name_register);
        emailInput = (EditText) findViewById(R.id.editText_email_register);
        passwordInput = (EditText) findViewById(R.id.editText_password_register);
        phoneInput = (EditText) findViewById(R.id.editText_phoneNo_register);
        submitButton = (Button) findViewById(R.id.button_submit);
        loginLinkView = (TextView) findViewById(R.id.textView_login_register);

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                validator.validate();
            }
        });

        // This link does not call finish(). If SignInActivity already sits below this activity,
        // CLEAR_TOP removes this form from the task anyway.
        loginLinkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent signInIntent = new Intent(getApplicationContext(), SignInActivity.class);
                signInIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(signInIntent);
            }
        });

        // The validator scans this activity's annotated fields; it is only used by the submit
        // click handler.
        validator = new Validator(this);
        validator.setValidationListener(this);
    }
}
