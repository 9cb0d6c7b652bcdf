/*
 * Shows a paged grid of series related to the one passed in the launching intent, fetching one
 * page at a time from the API and appending each page to a shared list. onCreate sets up the grid
 * and requests page 1 when a connection exists; the scroll listener then requests later pages
 * until a page comes back empty. Each response goes through onSuccess or onFailure and then into
 * showSeriesList, which creates the adapter on the first non-empty result and only refreshes it
 * afterwards. firstLoad, reachedEnd and page are shared by these callbacks and decide whether the
 * full-screen progress bar, the adapter's loading row or the not-found layout is shown.
 */
package com.raldazo.app.albboxl00kale36;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import cz.msebera.android.httpclient.Header;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.raldazo.app.adapter.TvSeriesLoadingAdapter;
import com.raldazo.app.model.Series;
import com.raldazo.app.util.AdHelper;
import com.raldazo.app.util.ApiConstants;
import com.raldazo.app.util.ApiRequest;
import com.raldazo.app.util.EndlessScrollListener;
import com.raldazo.app.util.NetworkUtil;
import com.raldazo.app.util.OnItemClickListener;
import com.raldazo.app.util.ThemeHelper;

import io.a.placeholders.Placeholders;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class RelatedAllSeriesActivity extends AppCompatActivity {

    public RecyclerView recyclerView;
    /**
     * Created only in showSeriesList, on the first non-empty result; null before that.
     */
    TvSeriesLoadingAdapter adapter;
    String seriesKey;
    ArrayList<Series> seriesList;
    /**
     * True until the adapter has been created; while true, each request shows the full-screen
     * progress bar instead of the adapter's loading row.
     */
    boolean firstLoad = true;
    /**
     * Set once a page returns an empty array; after that, scrolling to the end only hides the
     * loading row and sends no request.
     */
    boolean reachedEnd = false;
    private LinearLayout notFoundLayout;
    private ProgressBar progressBar;

    /**
     * The page sent with the next request; it starts at 1, goes up before each scroll-triggered
     * load and down again when a load fails.
     */
    private int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_related);
        ThemeHelper.apply(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.related_series));
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        AdHelper.showBanner(this, (LinearLayout) findViewById(R.id.adView));

        seriesKey = getIntent().getStringExtra(Placeholders.decode(1250));
        seriesList = new ArrayList<>();

        notFoundLayout = (LinearLayout) findViewById(R.id.lyt_not_found);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);

        // Three columns; the lookup below decides whether an item fills one column or all three.
        final GridLayoutManager manager = new GridLayoutManager(this, 3);
        recyclerView.setLayoutManager(manager);
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Reads the adapter set in showSeriesList; span sizes are only asked for while
                // that adapter's items are laid out.
                final int type = adapter.getItemViewType(position);
                // items of view type 0 take the whole row
                if (type != 0) {
                    return 1;
                }
                return 3;
            }
        });

        // Only the first page depends on this check; without a connection the list stays empty and
        // a toast is the only feedback.
        if (NetworkUtil.isConnected(RelatedAllSeriesActivity.this)) {
            loadSeries();
        } else {
            Toast.makeText(RelatedAllSeriesActivity.this, getString(R.string.conne_msg1), Toast.LENGTH_SHORT).show();
        }

        recyclerView.addOnScrollListener(new EndlessScrollListener(manager) {
            @Override
            public void onLoadMore(int current_page, int totalItemCount) {
                // The listener's own page argument is ignored, so the page field is the single
                // counter. The one-second delay posts the increment and the request together, so
                // page++ and loadSeries always run as a pair.
                if (!reachedEnd) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            page++;
                            loadSeries();
                        }
                    }, 1000);
                } else {
                    // Once the end is known no request is made, so the adapter's loading row is
                    // hidden here instead.
                    adapter.hideLoading();
                }
            }
        });
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * Switches between the full-screen progress bar and the list; hiding the bar leaves the
     * not-found layout as it is, so callers set that themselves.
     */
    private void showLoading(boolean show) {
        if (show) {
            progressBar.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            notFoundLayout.setVisibility(View.GONE);
        } else {
            progressBar.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    private void loadSeries() {

        // A new client per call. The whole request travels as one form parameter holding the
        // encoded JSON.
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();

        // Starts from the fields ApiRequest serialises to and adds the series key and page, so
        // successive requests differ only in their page number.
        JsonObject object = (JsonObject) new Gson().toJsonTree(new ApiRequest());
        object.addProperty(Placeholders.decode(1251), Placeholders.decode(1252));
        object.addProperty(Placeholders.decode(1253), seriesKey);
        object.addProperty(Placeholders.decode(1254), Placeholders.decode(1255));
        object.addProperty(Placeholders.decode(1256), Placeholders.decode(1257));
        object.addProperty(Placeholders.decode(1258), page);

        params.put(Placeholders.decode(1259), ApiRequest.encode(object.toString()));
        client.post(ApiConstants.API_URL, params, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                super.onStart();

                // Later pages keep the list on screen; only the first request swaps it for the
                // progress bar.
                if (firstLoad)
                    showLoading(true);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {

                if (firstLoad)
                    showLoading(false);

                String json = new String(response);
                JSONObject mainObject;
                // Size before this page is parsed, so the catch block can tell whether the page
                // added anything.
                int listed = seriesList.size();
                try {
                    mainObject = new JSONObject(json);
                    JSONArray jsonArray = mainObject.getJSONArray(Placeholders.decode(1244));

                    // Worked case: with 12 series listed, a page of 4 entries grows the list to 16
                    // and showSeriesList refreshes the adapter; an empty array adds nothing and
                    // marks the end instead.
                    if (jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = jsonArray.getJSONObject(i);

                            // An entry carrying this key adds nothing; the not-found layout it
                            // shows is hidden again by showSeriesList if the list already holds
                            // items.
                            if (object.has(Placeholders.decode(1245))) {
                                notFoundLayout.setVisibility(View.VISIBLE);
                            } else {
                                Series series = new Series();
                                series.setId(object.getString(Placeholders.decode(1246)));
                                series.setTitle(object.getString(Placeholders.decode(1247)));
                                series.setImage(object.getString(Placeholders.decode(1248)));

                                seriesList.add(series);
                            }
                        }
                    } else {
                        reachedEnd = true;

                        if (adapter != null)
                            adapter.hideLoading();
                    }

                } catch (JSONException e) {
                    // The list below is still refreshed with whatever was added before the parse
                    // error. A page that added nothing fails as a failed request does.
                    e.printStackTrace();
                    if (seriesList.size() == listed)
                        onFailure(statusCode, headers, response, e);
                }

                // Also runs after onFailure was called from the catch block; with an empty list it
                // simply shows the not-found layout again.
                showSeriesList();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // Pages already shown stay, with the page counter back on the failed page and the
                // loading row hidden. Only an empty list shows the not-found layout.
                showLoading(false);
                if (seriesList.size() == 0) {
                    notFoundLayout.setVisibility(View.VISIBLE);
                } else {
                    // Example: a failed page 3 leaves page at 2, so the next scroll-triggered load
                    // asks for 3 again. The list is non-empty here, so the adapter exists.
                    page--;
                    adapter.hideLoading();
                }
            }

        });
    }

    private void showSeriesList() {

        // With nothing listed the adapter is not created, so firstLoad stays true and the next
        // successful request still uses the full-screen progress bar.
        if (seriesList.size() == 0) {
            notFoundLayout.setVisibility(View.VISIBLE);
            return;
        } else {
            notFoundLayout.setVisibility(View.GONE);
        }

        if (firstLoad) {
            firstLoad = false;
            // Created once over seriesList; later pages are appended to that list and announced
            // with notifyDataSetChanged.
            adapter = new TvSeriesLoadingAdapter(RelatedAllSeriesActivity.this, seriesList);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }

        // Set again on every refresh; the click position indexes seriesList directly.
        // FLAG_ACTIVITY_CLEAR_TOP brings back an existing SeriesDetailsActivity in the task,
        // closing the activities above it, rather than stacking a new one.
        adapter.setClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {

                String seriesId = seriesList.get(position).getId();
                Intent intent = new Intent(RelatedAllSeriesActivity.this, SeriesDetailsActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra(Placeholders.decode(1159), seriesId);
                startActivity(intent);

            }
        });
    }
}
