/*
 * Fetches a privacy policy text from the API and shows it in a WebView. loadPrivacyPolicy posts
 * one encoded form field and hides the WebView behind the progress bar until a reply or failure
 * arrives. On success, the string field of the reply array's first element is stored in
 * privacyText. showPolicy then wraps that text in an HTML shell whose direction value depends on
 * the isRTL resource, and loads it.
 */
package com.raldazo.app.fragment;

import io.a.placeholders.Placeholders;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.Toast;

import cz.msebera.android.httpclient.Header;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.raldazo.app.albboxl00kale36.R;
import com.raldazo.app.util.ApiConstants;
import com.raldazo.app.util.ApiRequest;
import com.raldazo.app.util.NetworkUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PrivacyFragment extends Fragment {

    WebView webView;
    ProgressBar progressBar;

    /**
     * Filled only by a successful parse; showPolicy reads it afterwards.
     */
    String privacyText;

    private void loadPrivacyPolicy() {

        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();

        Gson gson = new Gson();

        ApiRequest apiRequest = new ApiRequest();

        // Gson turns the ApiRequest's fields into a JSON object so the action value can be added
        // before the text is encoded into one form parameter.
        JsonObject jsonObject = (JsonObject) gson.toJsonTree(apiRequest);
        jsonObject.addProperty(Placeholders.decode(1902), Placeholders.decode(1903));

        params.put(Placeholders.decode(1904), ApiRequest.encode(jsonObject.toString()));

        client.post(ApiConstants.API_URL, params, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                super.onStart();
                progressBar.setVisibility(View.VISIBLE);
                webView.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Stops once the fragment is detached, because showPolicy reads resources and that
                // needs an attached fragment.
                if (!isAdded()) return;

                progressBar.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);

                String response = new String(responseBody);

                JSONObject rootObject;

                try {
                    rootObject = new JSONObject(response);
                    JSONArray array = rootObject.getJSONArray(Placeholders.decode(1900));

                    // Only the first element is read; an empty array makes getJSONObject throw,
                    // which the catch block absorbs.
                    JSONObject objJson = array.getJSONObject(0);
                    privacyText = objJson.getString(Placeholders.decode(1901));

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Called even when parsing failed, so privacyText may still be unset at this
                // point.
                showPolicy();

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable throwable) {
                progressBar.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
            }
        });

    }

    private void showPolicy() {

        String mimeType = Placeholders.decode(1905);
        String encoding = Placeholders.decode(1906);
        String htmlString;
        htmlString = privacyText;

        // Boolean.parseBoolean yields true only for the text "true" in any letter case, so any
        // other resource value picks the second direction value.
        String direction = Boolean.parseBoolean(getResources().getString(R.string.isRTL)) ? Placeholders.decode(1907) : Placeholders.decode(1908);

        htmlString = Placeholders.decode(1909) + direction + Placeholders.decode(1910) + htmlString + Placeholders.decode(1911);

        // With a null base URL the page has no origin, and the mime type and encoding are passed
        // explicitly.
        webView.loadDataWithBaseURL(null, htmlString, mimeType, encoding, null);

    }

    public void showToast(String text) {
        Toast.makeText(requireActivity(), text, Toast.LENGTH_SHORT).show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_privacy_policy, container, false);

        webView = (WebView) view.findViewById(R.id.webView);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);

        // A transparent background lets the layout behind the WebView show through.
        webView.setBackgroundColor(Color.TRANSPARENT);

        // Offline, only the toast is shown; the WebView stays empty and visible.
        if (NetworkUtil.isConnected(getActivity())) {
            loadPrivacyPolicy();
        } else {
            showToast(getString(R.string.conne_msg1));
        }

        return view;
    }
}
