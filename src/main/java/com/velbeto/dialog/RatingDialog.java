/*
 * Loads and submits a user's rating of one post by sending two requests to ApiConfig.API_URL. Each
 * request is a JSON object built from a new JsonBuilder, given a method_name, and encoded into a
 * single "data" parameter. onCreate binds the views, fetches the saved rating when online, and
 * wires the close and rate buttons. loadUserRating swaps the stars for a progress bar and
 * pre-fills them. submitRating shows a ProgressDialog, and on a "success" of "1" it reports the
 * new average to the listener and dismisses. Both replies are read from the first element of the
 * "LIVETV" array.
 */
package com.velbeto.dialog;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import cz.msebera.android.httpclient.Header;

import com.raldazo.app.albboxl00kale36.MyApplication;
import com.velbeto.util.ApiConfig;
import com.velbeto.util.JsonBuilder;
import com.velbeto.util.NetworkUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.github.ornolfr.ratingview.RatingView;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.raldazo.app.albboxl00kale36.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows and submits the current user's rating for postId, with the user identified by the
 * stored user id.
 */
public class RatingDialog extends BaseDialog {

    private Activity activity;
    private Button rateButton;
    private RatingView ratingView;
    private LinearLayout rateLayout;
    private ProgressDialog loadingDialog;
    private ImageView closeButton;
    private ProgressBar progressBar;
    private RatingListener listener;
    private String postId;
    private String rateType;
    private MyApplication userSession;

    /** One listener for every details screen: each overrides the callbacks it has. */
    public interface RatingListener {
        /**
         * Closing calls the three cancel-style callbacks in this order. Each one does nothing
         * unless the implementer overrides it, so a screen can override whichever of these names
         * it uses.
         */
        default void onClosed() {
            onRateCancelled();
            onRatingDismissed();
            onRatingCancelled();
        }

        /**
         * The server's new average goes to onRatingUpdated and then to setRatingText; both are
         * empty by default.
         */
        default void onRated(String rate) {
            onRatingUpdated(rate);
            setRatingText(rate);
        }

        default void onRatingUpdated(String rating) {
        }

        default void setRatingText(String rating) {
        }

        default void onRateCancelled() {
        }

        default void onRatingDismissed() {
        }

        default void onRatingCancelled() {
        }
    }

    /**
     * Package-private, so instances are created through RatingDialogHelper.show, which also sets
     * the listener.
     */
    RatingDialog(Activity activity, String postId, String rateType) {
        super(activity, R.style.Theme_AppCompat_Translucent);
        this.activity = activity;
        this.postId = postId;
        this.rateType = rateType;
    }

    private void loadUserRating() {

        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();

        Gson gson = new Gson();
        JsonBuilder mainObject = new JsonBuilder();
        // Request fields start from the JSON tree of a fresh JsonBuilder, so whatever fields it
        // serializes are sent along with the ones added here.
        JsonObject object = (JsonObject) gson.toJsonTree(mainObject);
        object.addProperty("method_name", "my_rating");
        object.addProperty("post_id", postId);
        // userSession is assigned in onCreate, so this request can only be built after onCreate
        // has run.
        object.addProperty("user_id", userSession.getCountryCode());
        object.addProperty("type", rateType);
        params.put("data", JsonBuilder.encode(object.toString()));

        client.post(ApiConfig.API_URL, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                // Hides the stars while fetching so the user cannot rate before the saved value
                // appears; success and failure both show them again.
                rateLayout.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {

                rateLayout.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);

                String resp = new String(response);
                try {
                    JSONObject obj = new JSONObject(resp);
                    // Expects a reply such as {"LIVETV":[{"success":"1","user_rate":"4"}]}, which
                    // sets the stars to 4.0. A missing key or a malformed body throws
                    // JSONException, which is only logged, and the stars keep their current value.
                    JSONObject dataObj = obj.getJSONArray("LIVETV").getJSONObject(0);
                    if (dataObj.getString("success").equals("1")) {
                        ratingView.setRating(Float.parseFloat(dataObj.getString("user_rate")));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // On a network failure the stars come back with their default rating and no
                // message is shown.
                rateLayout.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
            }
        });

    }

    private void showLoading() {
        // loadingDialog is created in onCreate, so this must not run before it. Being cancelable
        // lets back close the spinner while the request carries on.
        loadingDialog.setMessage(activity.getString(R.string.loading));
        loadingDialog.setIndeterminate(false);
        loadingDialog.setCancelable(true);
        loadingDialog.show();
    }

    private void hideLoading() {
        // The guard makes a call with no dialog created, or with the dialog already closed, do
        // nothing.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    public void setListener(RatingListener listener) {
        this.listener = listener;
    }

    // show toast
    public void showToast(String message) {
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Sends the chosen rating as a string such as "3.5", together with the post id, the type and
     * the stored user value.
     */
    private void submitRating(String ratingValue) {

        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();

        Gson gson = new Gson();
        JsonBuilder mainObject = new JsonBuilder();
        JsonObject object = (JsonObject) gson.toJsonTree(mainObject);
        object.addProperty("method_name", "user_rating");
        object.addProperty("post_id", postId);
        object.addProperty("user_id", userSession.getCountryCode());
        object.addProperty("rate", ratingValue);
        object.addProperty("type", rateType);
        params.put("data", JsonBuilder.encode(object.toString()));

        client.post(ApiConfig.API_URL, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                showLoading();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {

                hideLoading();

                String resp = new String(response);
                try {
                    JSONObject obj = new JSONObject(resp);
                    JSONObject dataObj = obj.getJSONArray("LIVETV").getJSONObject(0);

                    // Only a success of "1" closes the dialog; any other value leaves it open
                    // without a message. The listener is called without a null check, so
                    // setListener must have been called first. rate_avg is the average the server
                    // reports after this rating.
                    if (dataObj.getString("success").equals("1")) {
                        showToast(dataObj.getString("msg"));
                        listener.onRated(dataObj.getString("rate_avg"));
                        dismiss();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // On failure only the spinner is hidden, and the dialog stays open so the user can
                // try again.
                hideLoading();
            }
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The views and userSession are bound here, and both request methods rely on them.
        setContentView(R.layout.dialog_rating);
        progressBar = findViewById(R.id.progressBar);
        closeButton = findViewById(R.id.imageView_close_rating);
        rateLayout = findViewById(R.id.lytRate);
        rateButton = findViewById(R.id.button_rate_dialog);
        ratingView = findViewById(R.id.ratingView);
        loadingDialog = new ProgressDialog(activity);
        userSession = MyApplication.getInstance();
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RatingDialog.this.dismiss();
                // The listener must be set before the close button is used, since it is called
                // without a null check.
                listener.onClosed();
            }
        });

        // When offline, the saved rating is not fetched and a toast explains why; the stars keep
        // their default.
        if (NetworkUtil.isConnected(activity)) {
            loadUserRating();
        } else {
            showToast(activity.getString(R.string.conne_msg1));
        }

        rateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getRating returns a float, so an untouched view gives "0.0" and the click is
                // ignored; a rating of 3.5 is sent as "3.5".
                String rating = String.valueOf(ratingView.getRating());
                if (!rating.equals("0.0")) {
                    if (NetworkUtil.isConnected(activity)) {
                        submitRating(rating);
                    } else {
                        showToast(activity.getString(R.string.conne_msg1));
                    }
                }
            }
        });
    }
}
