/*
 * Shows channel search results as a paged two-column grid, with the query taken from the launching
 * intent. onCreate sets up the grid and asks for page 1 when connected; the scroll listener asks
 * for each following page until one arrives empty. Responses are parsed into channelList, and
 * showChannelList builds the adapter on the first non-empty result and refreshes it afterwards.
 * The fields firstLoad, reachedEnd and page are shared by the scroll listener and the HTTP
 * callbacks, and they choose between the progress bar, the adapter's loading row and the not-found
 * layout.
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
import com.raldazo.app.adapter.TvShowAdapter;
import com.raldazo.app.model.TvShow;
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

public class SearchAllChannelActivity extends AppCompatActivity {

    public RecyclerView recyclerView;
    /**
     * Null until showChannelList first sees channels.
     */
    TvShowAdapter adapter;
    String query;
    ArrayList<TvShow> channelList;
    /**
     * Stays true until the adapter exists, and makes each request show the full-screen progress
     * bar.
     */
    boolean firstLoad = true;
    /**
     * Turned on by the first page that returns an empty array; from then on, scrolling to the end
     * only hides the loading row.
     */
    boolean reachedEnd = false;
    private LinearLayout notFoundLayout;
    private ProgressBar progressBar;

    /**
     * Page number sent with the next request; it starts at 1, increments before each
     * scroll-triggered load and decrements when a load fails.
     */
    private int page = 1;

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

        AdHelper.showBanner(this, (LinearLayout) findViewById(R.id.adView));

        query = getIntent().getStringExtra(Placeholders.decode(1305));
        channelList = new ArrayList<>();

        notFoundLayout = (LinearLayout) findViewById(R.id.lyt_not_found);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);

        // Two columns, so a full row is a span of 2 and any other item takes half of it.
        final GridLayoutManager manager = new GridLayoutManager(this, 2);
        recyclerView.setLayoutManager(manager);
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // items of view type 0 take the whole row
                if (adapter.getItemViewType(position) != 0) {
                    return 1;
                }
                return 2;
            }
        });

        // Only the first page needs this check; offline, the list stays empty and a toast is the
        // only feedback.
        if (NetworkUtil.isConnected(SearchAllChannelActivity.this)) {
            loadChannels();
        } else {
            Toast.makeText(SearchAllChannelActivity.this, getString(R.string.conne_msg1), Toast.LENGTH_SHORT).show();
        }

        recyclerView.addOnScrollListener(new EndlessScrollListener(manager) {
            @Override
            public void onLoadMore(int current_page, int totalItemCount) {
                // The page field, not current_page, is the counter used. The increment and the
                // request run together after a one-second delay.
                if (!reachedEnd) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            page++;
                            loadChannels();
                        }
                    }, 1000);
                } else {
                    // After the end is reached no more requests go out, so the loading row is
                    // hidden here.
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
     * Swaps the full-screen progress bar and the list; hiding the bar does not touch the not-found
     * layout.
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

    private void loadChannels() {

        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();

        // ApiRequest's serialised fields plus the query and page form the JSON. It is encoded into
        // a single form parameter and posted to ApiConstants.API_URL by a fresh client.
        JsonObject object = (JsonObject) new Gson().toJsonTree(new ApiRequest());
        object.addProperty(Placeholders.decode(1306), Placeholders.decode(1307));
        object.addProperty(Placeholders.decode(1308), query);
        object.addProperty(Placeholders.decode(1309), page);

        params.put(Placeholders.decode(1310), ApiRequest.encode(object.toString()));
        client.post(ApiConstants.API_URL, params, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                super.onStart();

                // Only the first request hides the list behind the progress bar; later pages load
                // with the list still on screen.
                if (firstLoad) {
                    showLoading(true);
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {

                if (firstLoad) {
                    showLoading(false);
                }

                String json = new String(response);
                JSONObject mainObject;
                // Count before parsing, compared in the catch block to see whether this page added
                // anything.
                int listed = channelList.size();
                try {
                    mainObject = new JSONObject(json);
                    JSONArray jsonArray = mainObject.getJSONArray(Placeholders.decode(1299));

                    // For example, with 8 channels listed, a page of 6 makes 14 and the adapter is
                    // refreshed; an empty array sets reachedEnd instead and adds nothing.
                    if (jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = jsonArray.getJSONObject(i);

                            // Entries with this key are not added; the not-found layout they show
                            // is hidden again by showChannelList when the list is not empty.
                            if (object.has(Placeholders.decode(1300))) {
                                notFoundLayout.setVisibility(View.VISIBLE);
                            } else {
                                TvShow channel = new TvShow();
                                channel.setId(object.getString(Placeholders.decode(1301)));
                                channel.setTitle(object.getString(Placeholders.decode(1302)));
                                channel.setImage(object.getString(Placeholders.decode(1303)));

                                channelList.add(channel);
                            }
                        }
                    } else {
                        reachedEnd = true;

                        if (adapter != null)
                            adapter.hideLoading();
                    }

                } catch (JSONException e) {
                    // The list is still refreshed with anything added before the parse error. A
                    // page that added nothing fails as a failed request does.
                    e.printStackTrace();
                    if (channelList.size() == listed)
                        onFailure(statusCode, headers, response, e);
                }

                // Also reached after the catch block has called onFailure; with no channels it
                // just shows the not-found layout again.
                showChannelList();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                // Pages already shown stay, with the page counter back on the failed page and the
                // loading row hidden. Only an empty list shows the not-found layout.
                showLoading(false);
                if (channelList.size() == 0) {
                    notFoundLayout.setVisibility(View.VISIBLE);
                } else {
                    // With 3 as the failed page, page drops to 2 and the next scroll load asks for
                    // 3 again. A non-empty list means the adapter has been created.
                    page--;
                    adapter.hideLoading();
                }
            }
        });
    }

    private void showChannelList() {

        // No adapter is made for an empty result, so firstLoad stays true and the next request
        // again uses the full-screen progress bar.
        if (channelList.size() == 0) {
            notFoundLayout.setVisibility(View.VISIBLE);
            return;
        } else {
            notFoundLayout.setVisibility(View.GONE);
        }

        if (firstLoad) {
            firstLoad = false;
            // Built once over channelList; later pages are appended to that list and shown through
            // notifyDataSetChanged.
            adapter = new TvShowAdapter(SearchAllChannelActivity.this, channelList);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }

        // Replaced on every refresh; the click position indexes channelList directly.
        // FLAG_ACTIVITY_CLEAR_TOP brings back an existing TVDetailsActivity in the task, closing
        // the activities above it, in place of a new one on top.
        adapter.setListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {

                String channelId = channelList.get(position).getId();
                Intent intent = new Intent(SearchAllChannelActivity.this, TVDetailsActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra(Placeholders.decode(1159), channelId);
                startActivity(intent);

            }
        });
    }
}
