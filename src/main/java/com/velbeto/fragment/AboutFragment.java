/*
 * Shows an about screen. onCreateView binds the views and, if NetworkUtil reports a connection,
 * posts one request; the reply fills a single UserInfo, and showAboutInfo copies it into text
 * views, a Picasso-loaded logo and a WebView page. Around the request the progress bar and scroll
 * view swap visibility so only one is visible at a time. Without a connection only a toast appears
 * and no request is sent.
 */
package com.velbeto.fragment;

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

import com.velbeto.model.UserInfo;
import com.velbeto.util.ApiConfig;
import com.velbeto.util.JsonBuilder;
import com.velbeto.util.NetworkUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.raldazo.app.albboxl00kale36.R;
import com.squareup.picasso.Picasso;

import io.a.placeholders.Placeholders;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AboutFragment extends Fragment {


    /**
     * Bound in onCreateView before loadAboutInfo runs, because showAboutInfo writes to them as
     * soon as the reply arrives.
     */
    TextView appNameView, versionView, companyView, emailView, websiteView, contactView;
    ImageView logoView;
    WebView webView;
    /**
     * Created empty in onCreateView and filled field by field in onSuccess. Reads before that
     * return whatever a fresh UserInfo holds.
     */
    UserInfo aboutInfo;
    ScrollView scrollView;
    ProgressBar progressBar;


    /**
     * Sends one form parameter whose value is JsonBuilder.encode of the JSON text: the serialized
     * JsonBuilder fields plus one added method property. The cast relies on Gson turning the
     * builder into a JSON object.
     */
    private void loadAboutInfo() {

        AsyncHttpClient client = new AsyncHttpClient();
        String method = Placeholders.decode(9);
        String key = Placeholders.decode(10);

        RequestParams params = new RequestParams();
        JsonObject object = (JsonObject) new Gson().toJsonTree(new JsonBuilder());
        object.addProperty(method, key);
        params.put(Placeholders.decode(11), JsonBuilder.encode(object.toString()));

        client.post(ApiConfig.API_URL, params, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                super.onStart();
                progressBar.setVisibility(View.VISIBLE);
                scrollView.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // The reply can arrive after the fragment has been detached. Returning here keeps
                // showAboutInfo from calling getResources, which needs an attached fragment.
                if (!isAdded()) return;
                progressBar.setVisibility(View.GONE);
                scrollView.setVisibility(View.VISIBLE);

                String response = new String(responseBody);
                try {
                    JSONObject jObj = new JSONObject(response);
                    // Each array element overwrites every field, so with several elements the last
                    // one wins, and an empty array leaves aboutInfo as created. A missing key
                    // throws and skips the remaining setters, but showAboutInfo still runs with
                    // whatever was set.
                    JSONArray jArray = jObj.getJSONArray(Placeholders.decode(0));
                    for (int i = 0; i < jArray.length(); i++) {
                        JSONObject object = jArray.getJSONObject(i);
                        aboutInfo.setAppName(object.getString(Placeholders.decode(1)));
                        aboutInfo.setLogo(object.getString(Placeholders.decode(2)));
                        aboutInfo.setVersion(object.getString(Placeholders.decode(3)));
                        aboutInfo.setCompany(object.getString(Placeholders.decode(4)));
                        aboutInfo.setEmail(object.getString(Placeholders.decode(5)));
                        aboutInfo.setWebsite(object.getString(Placeholders.decode(6)));
                        aboutInfo.setContact(object.getString(Placeholders.decode(7)));
                        aboutInfo.setDescription(object.getString(Placeholders.decode(8)));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                showAboutInfo();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // On failure the scroll view is shown again, but nothing is written into the
                // views, so they keep their layout contents.
                progressBar.setVisibility(View.GONE);
                scrollView.setVisibility(View.VISIBLE);
            }


        });
    }


    /** Each view takes the field of its own name. */
    private void showAboutInfo() {

        appNameView.setText(aboutInfo.getAppName());
        versionView.setText(aboutInfo.getVersion());
        companyView.setText(aboutInfo.getCompany());
        emailView.setText(aboutInfo.getEmail());
        websiteView.setText(aboutInfo.getWebsite());
        contactView.setText(aboutInfo.getContact());
        // The logo path is the logo field appended directly to ApiConfig.IMAGE_URL, with no
        // separator added.
        Picasso.get()
                .load(ApiConfig.IMAGE_URL + aboutInfo.getLogo())
                .into(logoView);

        // The description is wrapped in fixed markup whose direction part depends on the isRTL
        // string resource. Boolean.parseBoolean treats only "true" (in any case) as true, so any
        // other value selects the second direction.
        String mimeType = Placeholders.decode(12);
        String encoding = Placeholders.decode(13);
        String htmlText = aboutInfo.getDescription();

        String direction;
        boolean isRtl = Boolean.parseBoolean(getResources().getString(R.string.isRTL));
        if (isRtl)
            direction = Placeholders.decode(14);
        else
            direction = Placeholders.decode(15);

        String page = Placeholders.decode(16) + direction + Placeholders.decode(17) + htmlText + Placeholders.decode(18);
        // With a null base URL the WebView loads the page under about:blank, so relative links in
        // the description have nothing to resolve against.
        webView.loadDataWithBaseURL(null, page, mimeType, encoding, null);


    }

    public void showToast(String msg) {
        // requireActivity throws if the fragment is not attached. It is called here only from
        // onCreateView, where the fragment is attached.
        Toast.makeText(requireActivity(), msg, Toast.LENGTH_LONG).show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_about_us, container, false);

        appNameView = (TextView) rootView.findViewById(R.id.text_app_name);
        versionView = (TextView) rootView.findViewById(R.id.text_version);
        companyView = (TextView) rootView.findViewById(R.id.text_company);
        emailView = (TextView) rootView.findViewById(R.id.text_email);
        websiteView = (TextView) rootView.findViewById(R.id.text_website);
        contactView = (TextView) rootView.findViewById(R.id.text_contact);
        logoView = (ImageView) rootView.findViewById(R.id.image_app_logo);
        webView = (WebView) rootView.findViewById(R.id.webView);
        aboutInfo = new UserInfo();
        scrollView = (ScrollView) rootView.findViewById(R.id.scrollView);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
        // Transparent so the layout behind it shows through the description page.
        webView.setBackgroundColor(android.graphics.Color.TRANSPARENT);

        if (NetworkUtil.isConnected(getActivity())) {
            loadAboutInfo();
        } else {
            showToast(getString(R.string.conne_msg1));
        }


        return rootView;
    }


}
