/*
 * Shows an about screen filled from the API. On view creation it checks connectivity, posts one
 * encoded request, copies the reply's fields into a single AboutInfo, and then fills the text
 * views, the logo image and a WebView. The progress bar and scroll view are swapped while the
 * request runs and swapped back on success or failure. Without a connection only a toast is shown,
 * and the views keep whatever the layout gives them.
 */
package com.raldazo.app.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cz.msebera.android.httpclient.Header;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.raldazo.app.albboxl00kale36.R;
import com.raldazo.app.model.AboutInfo;
import com.raldazo.app.util.ApiConstants;
import com.raldazo.app.util.ApiRequest;
import com.raldazo.app.util.NetworkUtil;
import com.squareup.picasso.Picasso;

import io.a.placeholders.Placeholders;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AboutFragment extends Fragment {

    TextView appName, version, company, email, website, contact;
    ImageView logo;

    ProgressBar progressBar;
    ScrollView scrollView;
    WebView webView;

    /**
     * Written by the response handler and read by populateViews; it is created fresh in each
     * onCreateView, so a recreated view starts with empty fields.
     */
    AboutInfo aboutInfo;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_about_us, container, false);

        appName = rootView.findViewById(R.id.text_app_name);
        version = rootView.findViewById(R.id.text_version);
        company = rootView.findViewById(R.id.text_company);
        email = rootView.findViewById(R.id.text_email);
        website = rootView.findViewById(R.id.text_website);
        contact = rootView.findViewById(R.id.text_contact);
        logo = rootView.findViewById(R.id.image_app_logo);
        webView = rootView.findViewById(R.id.webView);

        aboutInfo = new AboutInfo();

        scrollView = rootView.findViewById(R.id.scrollView);
        progressBar = rootView.findViewById(R.id.progressBar);

        // A transparent background lets the layout behind the WebView show through the description
        // HTML.
        webView.setBackgroundColor(Color.TRANSPARENT);

        // loadAboutData does no connectivity check of its own, so this gate is the only one.
        if (NetworkUtil.isConnected(getActivity())) {
            loadAboutData();
        } else {
            showToast(getString(R.string.conne_msg1));
        }

        return rootView;
    }

    private void loadAboutData() {

        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();

        // The body starts from the default ApiRequest fields serialized by Gson, gains one extra
        // property, and is sent as a single encoded form parameter.
        JsonObject paramObject = (JsonObject) new Gson().toJsonTree(new ApiRequest());
        paramObject.addProperty(Placeholders.decode(1668), Placeholders.decode(1669));
        params.put(Placeholders.decode(1670), ApiRequest.encode(paramObject.toString()));

        client.post(ApiConstants.API_URL, params, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                super.onStart();

                progressBar.setVisibility(View.VISIBLE);
                scrollView.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Returns early once the fragment is detached, because populateViews calls
                // getResources, which needs an attached fragment.
                if (!isAdded()) return;
                progressBar.setVisibility(View.GONE);
                scrollView.setVisibility(View.VISIBLE);

                String response = new String(responseBody);
                try {
                    JSONObject mainJson = new JSONObject(response);
                    JSONArray jsonArray = mainJson.getJSONArray(Placeholders.decode(1659));

                    // Each array element overwrites every field, so with several elements the last
                    // one wins; an empty array leaves the fields as they were.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject objJson = jsonArray.getJSONObject(i);

                        aboutInfo.setAppName(objJson.getString(Placeholders.decode(1660)));
                        aboutInfo.setLogo(objJson.getString(Placeholders.decode(1661)));
                        aboutInfo.setVersion(objJson.getString(Placeholders.decode(1662)));
                        aboutInfo.setCompany(objJson.getString(Placeholders.decode(1663)));
                        aboutInfo.setEmail(objJson.getString(Placeholders.decode(1664)));
                        aboutInfo.setWebsite(objJson.getString(Placeholders.decode(1665)));
                        aboutInfo.setContact(objJson.getString(Placeholders.decode(1666)));
                        aboutInfo.setDescription(objJson.getString(Placeholders.decode(1667)));
                    }
                } catch (JSONException e) {
                    // A parse error is only printed; populateViews still runs with whatever fields
                    // were set before it, possibly none.
                    e.printStackTrace();
                }
                populateViews();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Failure restores the content view but leaves the views unfilled.
                progressBar.setVisibility(View.GONE);
                scrollView.setVisibility(View.VISIBLE);
            }
        });
    }

    private void populateViews() {

        appName.setText(aboutInfo.getAppName());
        version.setText(aboutInfo.getVersion());
        company.setText(aboutInfo.getCompany());
        email.setText(aboutInfo.getEmail());
        website.setText(aboutInfo.getWebsite());
        contact.setText(aboutInfo.getContact());
        // The logo value is a path appended to API_URL.
        Picasso.get().load(ApiConstants.API_URL + aboutInfo.getLogo()).into(logo);

        String mimeType = Placeholders.decode(1671);
        String encoding = Placeholders.decode(1672);
        String htmlString = aboutInfo.getDescription();
        // The RTL flag comes from a string resource parsed as a boolean; any value other than
        // "true", ignoring case, picks the left-to-right piece.
        String direction = getResources().getString(R.string.isRTL);
        boolean isRTL = Boolean.parseBoolean(direction);

        String html = Placeholders.decode(isRTL ? 1673 : 1674);
        String beforeText = Placeholders.decode(1675);
        String afterText = Placeholders.decode(1676);
        String text = Placeholders.decode(1677);

        // The page is fixed prefix pieces, the direction piece, the server description and a fixed
        // suffix, joined in that order; with a null base URL, relative links have no base to
        // resolve against.
        webView.loadDataWithBaseURL(null, beforeText + html + afterText + htmlString + text, mimeType, encoding, null);
    }

    public void showToast(String msg) {
            // requireActivity throws if the fragment is not attached to an activity.
            Toast.makeText(requireActivity(), msg, Toast.LENGTH_LONG).show();
    }
}
