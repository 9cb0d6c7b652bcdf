/*
 * Lists every series result for the search text carried by the starting intent, in a three-column
 * grid that loads further pages on scroll. onCreate reads the query and makes the first loadSeries
 * call. The scroll listener then raises page and calls loadSeries again after a one-second delay,
 * until a response holds an empty array. Each response is parsed into Series items appended to
 * series, and showSeries creates the adapter the first time the list has items and afterwards only
 * notifies it. firstLoad decides whether the full-screen spinner appears, reachedEnd stops paging,
 * and page is sent with every request.
 */
package com.raldazo.app.albboxl00kale36;

import io.a.placeholders.Placeholders;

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

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class SearchAllSeriesActivity extends AppCompatActivity {

    /**
     * Null until showSeries creates it on the first response that leaves series nonempty.
     */
    TvSeriesLoadingAdapter adapter;
    /**
     * Items from all pages accumulate here in order, and click positions index into this list.
     */
    ArrayList<Series> series;
    String query;

    /**
     * Stays true until the adapter is first created. While it is true, each request replaces the
     * grid with the spinner.
     */
    boolean firstLoad = true;
    /**
     * Set once by a response with an empty array and never reset, so later scrolls only hide the
     * loading row.
     */
    boolean reachedEnd = false;

    public RecyclerView recyclerView;

    private ProgressBar progressBar;
    private LinearLayout notFoundLayout;

    /**
     * One-based page sent with each request. It is raised before a scroll-triggered request and
     * lowered on failure: page 2 fails, page returns to 1, and the next scroll asks for 2 again.
     */
    private int page = 1;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the context with Calligraphy so its font handling applies to this activity's
        // views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar's up arrow acts as the back button.
        onBackPressed();
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_related);
        ThemeHelper.apply(this);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.search));
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        LinearLayout lytAd = (LinearLayout) findViewById(R.id.adView);
        AdHelper.showBanner(this, lytAd);

        // The horizontal search screen starts this activity with the query under this same key.
        query = getIntent().getStringExtra(Placeholders.decode(1331));

        series = new ArrayList<>();

        notFoundLayout = (LinearLayout) findViewById(R.id.lyt_not_found);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);

        // Three columns; the span lookup lets view type 0 rows take the full width.
        final GridLayoutManager manager = new GridLayoutManager(this, 3);
        recyclerView.setLayoutManager(manager);
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // View type 0 fills the whole row, other items take one column
                if (adapter.getItemViewType(position) != 0) {
                    return 1;
                } else {
                    return 3;
                }
            }
        });

        // Offline, no request is made and only the toast appears.
        if (NetworkUtil.isConnected(this)) {
            loadSeries();
        } else {
            Toast.makeText(this, getString(R.string.conne_msg1), Toast.LENGTH_SHORT).show();
        }

        recyclerView.addOnScrollListener(new EndlessScrollListener(manager) {
            @Override
            public void onLoadMore(int currentPage, int totalItemsCount) {
                if (!reachedEnd) {

                    // Incrementing inside the runnable means page changes only when the delayed
                    // request is actually sent.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            page++;
                            loadSeries();
                        }
                    }, 1000);

                } else {
                    // Past the end, load-more requests just hide the adapter's loading row.
                    adapter.hideLoading();
                }
            }
        });
    }

    /**
     * Passing true shows only the spinner. Passing false restores the grid but leaves the
     * not-found layout untouched.
     */
    private void setLoading(boolean loading) {
        if (loading) {
            progressBar.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            notFoundLayout.setVisibility(View.GONE);
        } else {
            progressBar.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The body is the Gson tree of a new ApiRequest, extended with a fixed key/value pair, the
     * query and page. It is serialised, encoded by ApiRequest.encode and posted as one form field.
     */
    private void loadSeries() {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();

        Gson gson = new Gson();
        JsonObject postObj = (JsonObject) gson.toJsonTree(new ApiRequest());

        postObj.addProperty(Placeholders.decode(1332), Placeholders.decode(1333));
        postObj.addProperty(Placeholders.decode(1334), query);
        postObj.addProperty(Placeholders.decode(1335), page);

        params.put(Placeholders.decode(1336), ApiRequest.encode(postObj.toString()));

        client.post(ApiConstants.API_URL, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                if (firstLoad)
                    setLoading(true);
            }

            @Override
            public void onSuccess(int responseCode, Header[] headers, byte[] responseBody) {
                if (firstLoad)
                    setLoading(false);

                String json = new String(responseBody);
                JSONObject rootObject;
                // Size before parsing. If it is unchanged after a parse error, the page counts as
                // failed; if some items were added, they are kept and shown.
                int listed = series.size();
                try {
                    rootObject = new JSONObject(json);

                    JSONArray jsonArray = rootObject.getJSONArray(Placeholders.decode(1325));
                    // An empty array means there are no more results, so paging stops here.
                    if (jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {

                            JSONObject object = jsonArray.getJSONObject(i);

                            // An element with this key is skipped as an item and only reveals the
                            // not-found layout. showSeries hides it again when the list is
                            // nonempty.
                            if (object.has(Placeholders.decode(1326))) {
                                notFoundLayout.setVisibility(View.VISIBLE);
                            } else {

                                Series item = new Series();
                                item.setId(object.getString(Placeholders.decode(1327)));
                                item.setTitle(object.getString(Placeholders.decode(1328)));
                                item.setImage(object.getString(Placeholders.decode(1329)));
                                series.add(item);

                            }
                        }
                    } else {
                        reachedEnd = true;
                        if (adapter != null)
                            adapter.hideLoading();
                    }
                } catch (JSONException e) {
                    // A malformed body or a missing field drops the rest of this page. Items added
                    // before it are still shown. A page that added none fails as a failed request
                    // does.
                    e.printStackTrace();
                    if (series.size() == listed)
                        onFailure(responseCode, headers, responseBody, e);
                }

                // Runs on both the parsed and the caught-error paths, so partial pages are
                // displayed too.
                showSeries();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // series is nonempty only after showSeries has run and created the adapter, so
                // hideLoading below has an adapter to act on.
                setLoading(false);
                // Pages already shown stay, with the page counter back on the failed page and the
                // loading row hidden. Only an empty list shows the not-found layout.
                if (series.size() == 0) {
                    notFoundLayout.setVisibility(View.VISIBLE);
                } else {
                    page--;
                    adapter.hideLoading();
                }
            }
        });
    }

    /**
     * On an empty list the not-found layout is shown and the method returns with no adapter. The
     * first nonempty call creates the adapter and clears firstLoad, and later calls redraw the
     * whole data set. A fresh click listener is attached each time.
     */
    private void showSeries() {

        if (series.size() == 0) {
            notFoundLayout.setVisibility(View.VISIBLE);
            return;
        } else {
            notFoundLayout.setVisibility(View.GONE);
        }

        if (firstLoad) {
            firstLoad = false;
            adapter = new TvSeriesLoadingAdapter(this, series);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }

        adapter.setClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                String seriesId = series.get(position).getId();
                Intent intent = new Intent(SearchAllSeriesActivity.this, SeriesDetailsActivity.class);
                // An existing SeriesDetailsActivity in the task is brought forward and the
                // activities above it are closed.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // Same extra key as the other screens use for a detail id.
                intent.putExtra(Placeholders.decode(1159), seriesId);
                startActivity(intent);
            }
        });
    }
}
