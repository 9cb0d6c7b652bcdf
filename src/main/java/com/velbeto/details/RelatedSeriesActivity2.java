/*
 * Shows a paged three-column grid of the series related to the one whose id comes in the launching
 * intent, and loads more pages from the API as the user scrolls. onCreate sets up the views and
 * the grid, then calls loadRelatedSeries once if the device is connected. After that, the scroll
 * listener increments page and calls it again after a one-second delay, until a reply brings an
 * empty array. Each successful reply appends Channel items to seriesList, which is shared with the
 * adapter. refreshList then either creates the adapter on the first load or notifies it of the
 * change.
 */
package com.velbeto.details;

import io.a.placeholders.Placeholders;

import static io.a.placeholders.Placeholders.decode;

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

import com.velbeto.adapter.TvSeriesLoadingAdapter;
import com.velbeto.model.Channel;
import com.velbeto.util.AdHelper;
import com.velbeto.util.ApiConfig;
import com.velbeto.util.EndlessScrollListener;
import com.velbeto.util.JsonBuilder;
import com.velbeto.util.NetworkUtil;
import com.velbeto.util.OnItemClickListener;
import com.velbeto.util.ThemeHelper;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.raldazo.app.albboxl00kale36.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class RelatedSeriesActivity2 extends AppCompatActivity {

    public RecyclerView recyclerView;
    private ProgressBar progressBar;
    private LinearLayout notFoundLayout;

    /**
     * Stays true until refreshList first installs the adapter. While it is true, each request's
     * start and success toggle the full-screen progress bar rather than the adapter's loading row.
     */
    boolean firstLoad = true;
    /**
     * Set once a page comes back with an empty array. From then on, the scroll listener only hides
     * the loading row and requests nothing more.
     */
    boolean reachedEnd = false;

    /**
     * The 1-based page number sent with each request. It is incremented before each extra load and
     * decremented again when that load fails.
     */
    private int page = 1;

    /**
     * The adapter holds this same list, so appending here and calling notifyDataSetChanged is how
     * new rows appear.
     */
    ArrayList<Channel> seriesList;
    TvSeriesLoadingAdapter adapter;
    String seriesId;

    /**
     * Loading hides both the grid and the not-found layout so only the spinner shows. Finishing
     * shows the grid but leaves the not-found layout as the callers set it.
     */
    private void setLoadingState(boolean isLoading) {
        if (isLoading) {
            progressBar.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            notFoundLayout.setVisibility(View.GONE);
        } else {
            progressBar.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds a JSON object from a JsonBuilder and adds the fixed keys plus seriesId and the
     * current page. JsonBuilder.encode turns it into one form parameter, which is posted to
     * ApiConfig.API_URL. The handler runs asynchronously, so page must already hold the wanted
     * value when this is called.
     */
    private void loadRelatedSeries() {
        com.loopj.android.http.AsyncHttpClient client = new com.loopj.android.http.AsyncHttpClient();
        com.loopj.android.http.RequestParams params = new com.loopj.android.http.RequestParams();
        Gson gson = new Gson();
        JsonObject jsonObject = (JsonObject) gson.toJsonTree(new JsonBuilder());
        jsonObject.addProperty(decode(596), decode(597));
        jsonObject.addProperty(decode(598), seriesId);
        jsonObject.addProperty(decode(599), decode(600));
        jsonObject.addProperty(decode(601), decode(602));
        jsonObject.addProperty(decode(603), page);
        params.put(decode(604), JsonBuilder.encode(jsonObject.toString()));
        client.post(ApiConfig.API_URL, params, new com.loopj.android.http.AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                if (firstLoad) {
                    setLoadingState(true);
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Only the first load uses the full-screen spinner; later pages rely on the
                // adapter's loading row.
                if (firstLoad) {
                    setLoadingState(false);
                }
                String response = new String(responseBody);
                // The size is taken before parsing so the catch below can tell whether this reply
                // added any items.
                int listed = seriesList.size();
                try {
                    JSONObject json = new JSONObject(response);
                    JSONArray jsonArray = json.getJSONArray(decode(589));

                    // An item that has the marker key shows the not-found layout instead of adding
                    // a row. Every other item becomes a Channel with an id, title and image.
                    if (jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = jsonArray.getJSONObject(i);
                            if (object.has(decode(590))) {
                                notFoundLayout.setVisibility(View.VISIBLE);
                            } else {
                                Channel channel = new Channel();
                                channel.setId(object.getString(decode(591)));
                                channel.setTitle(object.getString(decode(592)));
                                channel.setImage(object.getString(decode(593)));
                                seriesList.add(channel);
                            }
                        }
                    } else {
                        reachedEnd = true;
                        // The adapter is still null when the very first page is empty, because
                        // refreshList has not created it yet.
                        if (adapter != null) {
                            adapter.hideLoading();
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    // A reply that added nothing fails as a failed request does.
                    if (seriesList.size() == listed)
                        onFailure(statusCode, headers, responseBody, e);
                }

                // Runs even after a parse error. This way the not-found layout reflects an empty
                // list, and the adapter sees any items that were added before the error.
                refreshList();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                setLoadingState(false);
                // Pages already shown stay, with the page counter back on the failed page and the
                // loading row hidden. Only an empty list shows the not-found layout.
                if (seriesList.size() == 0) {
                    notFoundLayout.setVisibility(View.VISIBLE);
                } else {
                    // Rolling back lets the next onLoadMore, which increments first, retry the
                    // same page. For example, if page 3 fails, page drops to 2 and the next scroll
                    // sets it to 3 again.
                    page--;
                    adapter.hideLoading();
                }
            }
        });
    }

    /**
     * An empty list shows the not-found layout and returns before any adapter exists. firstLoad
     * then stays true, so the next load still uses the full-screen spinner.
     */
    private void refreshList() {

        if (seriesList.size() == 0) {
            notFoundLayout.setVisibility(View.VISIBLE);
            return;
        } else {
            notFoundLayout.setVisibility(View.GONE);
        }

        if (firstLoad) {
            firstLoad = false;
            adapter = new TvSeriesLoadingAdapter(this, seriesList);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }

        // The listener is set again on every refresh and reads seriesList at click time. It opens
        // SeriesDetailsActivity2 with the clicked item's id, and CLEAR_TOP clears anything stacked
        // above an existing copy of that screen.
        adapter.setListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                String id = seriesList.get(position).getId();
                Intent intent = new Intent(RelatedSeriesActivity2.this, SeriesDetailsActivity2.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra(decode(594), id);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with Calligraphy so the activity's views go through its font
        // handling.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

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

        // This id is sent unchanged in every page request.
        seriesId = getIntent().getStringExtra(decode(595));

        seriesList = new ArrayList<>();
        notFoundLayout = (LinearLayout) findViewById(R.id.lyt_not_found);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);

        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        recyclerView.setLayoutManager(layoutManager);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Items whose view type is 0 span all three columns; every other item takes one
                // column.
                if ((adapter.getItemViewType(position) == 0)) {
                    return 3;
                } else {
                    return 1;
                }
            }
        });

        if (NetworkUtil.isConnected(this)) {
            loadRelatedSeries();
        } else {
            // Offline, no request is made, so the grid stays empty and no later scroll can trigger
            // a load.
            Toast.makeText(this, getString(R.string.conne_msg1), Toast.LENGTH_SHORT).show();
        }

        recyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int currentPage, int totalItemsCount) {
                if (!reachedEnd) {
                    // The next page is requested one second later on the main thread. page is
                    // incremented inside the runnable, so it changes just before the request is
                    // built.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            page++;
                            loadRelatedSeries();
                        }
                    }, 1000);
                } else {
                    // After the end has been reached, scrolling only hides the loading row.
                    adapter.hideLoading();
                }
            }
        });
    }
}
