/*
 * Asks for an email address and requests a password reset for it. The submit button runs the
 * Saripaar validator over the annotated email field: success calls sendResetRequest when online,
 * and failure marks each bad field. The response sets the shared ApiConstants.status and a server
 * message, and handleResult then either shows the message and clears the field or returns to
 * SignInActivity.
 */
package com.raldazo.app.albboxl00kale36;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cz.msebera.android.httpclient.Header;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.mobsandgeeks.saripaar.ValidationError;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.Email;
import com.mobsandgeeks.saripaar.annotation.NotEmpty;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.raldazo.app.util.ApiConstants;
import com.raldazo.app.util.ApiRequest;
import com.raldazo.app.util.NetworkUtil;
import com.raldazo.app.util.ThemeHelper;

import io.a.placeholders.Placeholders;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class ForgotPasswordActivity extends AppCompatActivity implements Validator.ValidationListener {
    String email;
    String serverMessage;
    ProgressDialog progressDialog;
    /**
     * Saripaar reads these annotations when validate runs, so the field must be assigned before
     * the first validation.
     */
    @Email
    @NotEmpty
    EditText emailField;
    Button submitButton;
    /**
     * Created after the click listener is attached, which works because validate is called only on
     * a later tap.
     */
    private Validator validator;

    public void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onValidationFailed(List<ValidationError> errors) {
        String message;
        for (ValidationError error : errors) {
            View view = error.getView();
            // Errors appear inline on text fields. Other views get a toast.
            message = error.getCollatedErrorMessage(this);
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
        // Network is checked only once the input is valid, so invalid input never gets here.
        if (NetworkUtil.isConnected(this)) {
            sendResetRequest();
        } else {
            showToast(getString(R.string.conne_msg1));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgotpassword);
        ThemeHelper.apply(this);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.button_text_forgot_password));
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        this.progressDialog = new ProgressDialog(this);
        this.emailField = (EditText) findViewById(R.id.editText_fp);
        this.submitButton = (Button) findViewById(R.id.button_fp);
        this.submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ForgotPasswordActivity.this.validator.validate();
            }
        });
        this.validator = new Validator(this);
        this.validator.setValidationListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    public void sendResetRequest() {
        this.email = this.emailField.getText().toString();
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        ApiRequest apiRequest = new ApiRequest();
        JsonObject jsonObject = (JsonObject) new Gson().toJsonTree(apiRequest);
        jsonObject.addProperty(Placeholders.decode(1036), Placeholders.decode(1037));
        jsonObject.addProperty(Placeholders.decode(1038), this.email);
        // As on the other screens, the JSON is sent encoded under a single parameter.
        params.put(Placeholders.decode(1039), ApiRequest.encode(jsonObject.toString()));
        client.post(ApiConstants.API_URL, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                ForgotPasswordActivity.this.showProgress();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                ForgotPasswordActivity.this.hideProgress();
                String result = new String(responseBody);
                // status is a static field shared across the app; resetting it keeps a value from
                // an earlier request out of handleResult.
                ApiConstants.status = 0;
                try {
                    JSONArray jsonArray = new JSONObject(result).getJSONArray(Placeholders.decode(1033));
                    // If the array holds several objects, the last one's message and status win.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        ForgotPasswordActivity.this.serverMessage = jsonObject.getString(Placeholders.decode(1034));
                        ApiConstants.status = jsonObject.getInt(Placeholders.decode(1035));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs even when parsing failed; the status is then 0, as reset above, and the
                // message is whatever was held before.
                ForgotPasswordActivity.this.handleResult();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // Failure only hides the dialog; handleResult is not called, so the screen stays
                // as it is.
                ForgotPasswordActivity.this.hideProgress();
            }
        });
    }

    public void handleResult() {
        // Status 0 keeps the user here to try again; any other value moves on to sign-in.
        if (ApiConstants.status == 0) {
            showToast(Placeholders.decode(1040) + this.serverMessage);
            // The field is emptied and refocused so a new address can be typed straight away.
            this.emailField.setText(Placeholders.decode(1041));
            this.emailField.requestFocus();
            return;
        }
        Intent intent = new Intent(this, SignInActivity.class);
        // Activities above an existing SignInActivity are closed.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        // finish removes this screen so that going back does not return to it.
        finish();
    }

    public void showProgress() {
        this.progressDialog.setMessage(getString(R.string.loading));
        this.progressDialog.setIndeterminate(false);
        this.progressDialog.setCancelable(true);
        this.progressDialog.show();
    }

    public void hideProgress() {
        // The dialog is created in onCreate, before any request can complete.
        this.progressDialog.dismiss();
    }
}
