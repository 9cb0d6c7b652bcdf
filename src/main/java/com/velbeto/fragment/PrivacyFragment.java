/*
 * Fetches a privacy policy from the API as HTML text and shows it in a transparent WebView.
 * loadPolicy posts a single request. Its handler stores the first array element's text in
 * policyHtml and calls renderPolicy, which wraps that text in a page whose text direction follows
 * the isRTL string resource. Without a connection, only a toast is shown.
 */
package com.velbeto.fragment;

import io.a.placeholders.Placeholders;

import static io.a.placeholders.Placeholders.decode;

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

import com.velbeto.util.ApiConfig;
import com.velbeto.util.JsonBuilder;
import com.velbeto.util.NetworkUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.raldazo.app.albboxl00kale36.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PrivacyFragment extends Fragment {

    WebView webView;
    String policyHtml;
    ProgressBar progressBar;

    private void loadPolicy() {
        AsyncHttpClient httpClient = new AsyncHttpClient();
        RequestParams requestParams = new RequestParams();

        Gson gson = new Gson();
        JsonObject jsonObject = (JsonObject) gson.toJsonTree(new JsonBuilder());

        // Only one key/value pair is added to the JsonBuilder fields; there is no paging.
        jsonObject.addProperty(decode(239), decode(240));

        requestParams.put(decode(241), JsonBuilder.encode(jsonObject.toString()));

        httpClient.post(ApiConfig.API_URL, requestParams, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                // The progress bar replaces the WebView until the request either succeeds or
                // fails.
                progressBar.setVisibility(View.VISIBLE);
                webView.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // A reply that arrives after the fragment is detached is dropped before it touches
                // views, since renderPolicy also needs getResources.
                if (!isAdded()) return;
                progressBar.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
                String result = new String(responseBody);

                try {
                    JSONObject jsonObject = new JSONObject(result);
                    JSONArray jsonArray = jsonObject.getJSONArray(decode(237));
                    // Only the first element is read; getJSONObject(0) throws on an empty array,
                    // and the catch only logs it.
                    JSONObject object = jsonArray.getJSONObject(0);
                    policyHtml = object.getString(decode(238));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs even when parsing failed, rendering whatever policyHtml holds at that
                // point.
                renderPolicy();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // On failure the WebView is shown again with whatever it last displayed, and no
                // message appears.
                progressBar.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
            }
        });
    }

    private void renderPolicy() {
        final String mimeType = decode(242);
        final String encoding = decode(243);
        // Boolean.parseBoolean ignores case, so only the text "true" selects the first direction
        // string, and any other value selects the second.
        String direction = decode(Boolean.parseBoolean(getResources().getString(R.string.isRTL)) ? 244 : 245);
        String page = decode(246) + direction + decode(247) + policyHtml + decode(248);
        // A null base URL means the page is rendered from the string alone.
        webView.loadDataWithBaseURL(null, page, mimeType, encoding, null);
    }

    public void showToast(String msg) {
        // requireActivity throws IllegalStateException if the fragment is not attached.
        Toast.makeText(requireActivity(), msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_privacy_policy, container, false);
        webView = (WebView) rootView.findViewById(R.id.webView);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
        // A transparent background lets the layout behind the WebView show through.
        webView.setBackgroundColor(Color.TRANSPARENT);

        if (NetworkUtil.isConnected(getActivity()))
            loadPolicy();
        else
            showToast(getString(R.string.conne_msg1));
        return rootView;
    }

}
