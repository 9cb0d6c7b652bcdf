/*
 * Shows a bottom sheet where the user types a report about one content item and posts it to the
 * API. onCreateView reads the content id and title from the arguments and wires the submit button.
 * On a non-empty message with a network connection, the button calls sendReport. sendReport posts
 * asynchronously, and its response handler drives the shared ProgressDialog through showProgress
 * and hideProgress. On a matching status it shows the server's text and clears the input.
 */
package com.velbeto.fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.design.widget.BottomSheetDialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cz.msebera.android.httpclient.Header;

import com.raldazo.app.albboxl00kale36.MyApplication;
import com.velbeto.util.ApiConfig;
import com.velbeto.util.JsonBuilder;
import com.velbeto.util.NetworkUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.raldazo.app.albboxl00kale36.R;
import io.a.placeholders.Placeholders;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReportFragment extends BottomSheetDialogFragment {

    /**
     * Both stay null when the fragment has no arguments bundle.
     */
    String contentId;
    String contentTitle;
    EditText messageInput;
    Button submitButton;
    /**
     * Application singleton. It is read only for getCountryCode(), whose value is sent with each
     * report.
     */
    MyApplication appSettings;
    /**
     * Created in onCreateView. showProgress uses it, so a report can only be sent once the view
     * exists.
     */
    ProgressDialog progressDialog;

    /**
     * Sends one report. The JsonBuilder fields plus content id, user id, message and title are
     * serialized to JSON, and the whole string is encoded into a single request parameter.
     */
    private void sendReport(String message) {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        Gson gson = new Gson();
        // The body starts from the fields of a new JsonBuilder as Gson serializes them, and the
        // report's own properties are added on top.
        JsonObject json = (JsonObject) gson.toJsonTree(new JsonBuilder());
        json.addProperty(Placeholders.decode(258), Placeholders.decode(259));
        json.addProperty(Placeholders.decode(260), contentId);
        json.addProperty(Placeholders.decode(261), appSettings.getCountryCode());
        json.addProperty(Placeholders.decode(262), message);
        json.addProperty(Placeholders.decode(263), contentTitle);

        String data = json.toString();
        // The whole JSON text is sent as one form parameter after JsonBuilder.encode.
        params.put(Placeholders.decode(264), JsonBuilder.encode(data));

        client.post(ApiConfig.API_URL, params, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                super.onStart();
                showProgress();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] body) {
                hideProgress();
                // The dialog is dismissed first. After that, a fragment no longer attached stops
                // here, because showToast calls requireActivity, which throws when detached.
                if (!isAdded()) return;
                String response = new String(body);
                try {
                    JSONObject object = new JSONObject(response);
                    JSONArray array = object.getJSONArray(Placeholders.decode(252));
                    // Only the first element is read. An empty array makes getJSONObject(0) throw
                    // JSONException, which is caught and printed like any other parse error.
                    object = array.getJSONObject(0);
                    String status = object.getString(Placeholders.decode(253));
                    // Any other status shows nothing and leaves the typed message in place.
                    if (status.equals(Placeholders.decode(254))) {
                        String result = object.getString(Placeholders.decode(255));
                        showToast(result);
                        messageInput.getText().clear();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable error) {
                // A failed request only closes the dialog. The message stays so the user can
                // submit again.
                hideProgress();
            }
        });
    }

    public void showProgress() {
        progressDialog.setMessage(getString(R.string.loading));
        progressDialog.setIndeterminate(false);
        // Cancelable, so the user can dismiss it with back. Nothing here ties that to the request,
        // which keeps running.
        progressDialog.setCancelable(true);
        progressDialog.show();
    }

    public void showToast(String msg) {
        Toast.makeText(requireActivity(), msg, Toast.LENGTH_SHORT).show();
    }

    public void hideProgress() {
        // The isShowing check means a second call, or a call after the user cancelled the dialog,
        // does nothing.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_report, container, false);
        if (getArguments() != null) {
            contentId = getArguments().getString(Placeholders.decode(256));
            contentTitle = getArguments().getString(Placeholders.decode(257));
        }

        appSettings = MyApplication.getInstance();
        messageInput = view.findViewById(R.id.et_report);
        submitButton = view.findViewById(R.id.button_report_submit);
        progressDialog = new ProgressDialog(getActivity());

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String message = messageInput.getText().toString();
                // An empty message does nothing and shows no toast. Text made only of spaces is
                // not empty and is sent.
                if (!message.isEmpty()) {
                    // Send Report
                    if (NetworkUtil.isConnected(requireActivity())) {
                        sendReport(message);
                    } else {
                        showToast(getString(R.string.conne_msg1));
                    }
                }
            }
        });
        return view;
    }
}
