/*
 * Shows a paged grid of related items for the category named in the launch intent, and opens
 * TvDetailsActivity when an item is tapped. onCreate reads the category extras, builds a
 * two-column grid and calls loadChannels if the network is up. loadChannels posts one encoded JSON
 * request per page; onSuccess parses the items into channels and calls showChannels, which creates
 * the adapter on the first non-empty reply and refreshes it after that. EndlessScrollListener
 * raises page and loads again until an empty page sets reachedEnd. The fields firstPage, page and
 * reachedEnd are shared by the request callbacks, the scroll listener and showChannels.
 */
package com.velbeto.details;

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

import com.velbeto.adapter.TvItemAdapter;
import com.velbeto.model.Product;
import com.velbeto.util.AdHelper;
import com.velbeto.util.ApiConfig;
import com.velbeto.util.EndlessScrollListener;
import com.velbeto.util.JsonBuilder;
import com.velbeto.util.NetworkUtil;
import com.velbeto.util.OnItemClickListener;
import com.velbeto.util.ThemeHelper;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.raldazo.app.albboxl00kale36.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import io.a.placeholders.Placeholders;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Two-column grid of related items for one category. Pages are fetched as the user scrolls and
 * pile up in channels.
 */
public class RelatedMovieActivity extends AppCompatActivity {

    /**
     * Set by the first page that comes back with an empty array. Once it is true, scrolling only
     * hides the loading row and sends no more requests. Nothing resets it.
     */
    boolean reachedEnd = false;
    /**
     * Stays true until a reply adds at least one item. While it is true, every request shows the
     * full-screen spinner.
     */
    boolean firstPage = true;
    ArrayList<Product> channels;
    String categoryId;
    String categoryName;
    /**
     * The page number is sent under decode(569). It goes up before each scroll-triggered load and
     * back down when that load fails.
     */
    private int page = 1;
    public RecyclerView recyclerView;
    TvItemAdapter adapter;
    private ProgressBar progressBar;
    private LinearLayout notFoundLayout;

    /**
     * The false branch leaves notFoundLayout alone, because showChannels decides that state from the
     * whole list.
     */
    private void showLoading(boolean isLoading) {
        if (isLoading) {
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
        Gson gson = new Gson();
        // Starts from the Gson tree of a new JsonBuilder, so every field it serializes goes out
        // with each request. The cast requires it to serialize to a JSON object.
        JsonObject request = (JsonObject) gson.toJsonTree(new JsonBuilder());
        request.addProperty(Placeholders.decode(563), Placeholders.decode(564));
        request.addProperty(Placeholders.decode(565), categoryId);
        request.addProperty(Placeholders.decode(566), Placeholders.decode(567));
        request.addProperty(Placeholders.decode(568), categoryName);
        request.addProperty(Placeholders.decode(569), page);
        // The whole request is encoded by JsonBuilder.encode and sent as the single form field
        // decode(570).
        params.put(Placeholders.decode(570), JsonBuilder.encode(request.toString()));
        client.post(ApiConfig.API_URL, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                // Only the first page hides the grid behind the spinner. Later pages rely on the
                // adapter's loading row.
                if (firstPage) {
                    showLoading(true);
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                if (firstPage) {
                    showLoading(false);
                }
                String res = new String(response);
                // Remembers the list size so the catch block can tell whether this reply added
                // anything. For example, with 20 items listed, a page-3 reply that fails to parse
                // leaves the size at 20. onFailure then moves page back to 2, so the next scroll
                // asks for page 3 again.
                int listed = channels.size();
                try {
                    JSONObject jsonObject = new JSONObject(res);
                    // A missing key throws JSONException. Nothing is added and showChannels still
                    // runs.
                    JSONArray jsonArray = jsonObject.getJSONArray(Placeholders.decode(555));
                    if (jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject item = jsonArray.getJSONObject(i);

                            // A marker entry shows the not-found view but the loop goes on.
                            // showChannels hides that view again if the list is not empty.
                            if (item.has(Placeholders.decode(556))) {
                                notFoundLayout.setVisibility(View.VISIBLE);
                            } else {

                                Product product = new Product();
                                // getString throws for a missing key. Items added before the bad
                                // one stay in the list, and because the size then differs from
                                // listed, onFailure is not called.
                                product.setId(item.getString(Placeholders.decode(557)));
                                product.setTitle(item.getString(Placeholders.decode(558)));
                                product.setImage(item.getString(Placeholders.decode(559)));

                                channels.add(product);
                            }
                        }
                    } else {

                        reachedEnd = true;
                        // The adapter is still null if no earlier page ever added an item.
                        if (adapter != null) {
                            adapter.hideLoading();
                        }

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    // A reply that added nothing fails as a failed request does.
                    if (channels.size() == listed)
                        onFailure(statusCode, headers, response, e);
                }

                // This runs after a normal reply and also after a handled parse error, so the
                // not-found state always matches the list.
                showChannels();

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable throwable) {
                // Besides network errors, this is also called directly from onSuccess's catch
                // block with the JSONException.
                showLoading(false);
                // Pages already shown stay, with the page counter back on the failed page and the
                // loading row hidden. Only an empty list shows the not-found layout.
                if (channels.size() == 0) {
                    notFoundLayout.setVisibility(View.VISIBLE);
                } else {
                    // channels can only be non-empty after showChannels has created the adapter,
                    // so adapter is set here.
                    page--;
                    adapter.hideLoading();
                }

            }

        });
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets Calligraphy apply the configured font to views this
        // activity inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    private void showChannels() {

        // An empty list after a reply leaves the adapter null and firstPage true. The next load
        // shows the spinner again and creates the adapter then.
        if (channels.size() == 0) {
            notFoundLayout.setVisibility(View.VISIBLE);
        } else {
            notFoundLayout.setVisibility(View.GONE);

            if (firstPage) {
                firstPage = false;
                adapter = new TvItemAdapter(this, channels);
                recyclerView.setAdapter(adapter);
            } else {
                // Later pages are appended to channels, and the whole adapter is refreshed rather
                // than only the new range.
                adapter.notifyDataSetChanged();
            }

            // Set again after every load. Positions index straight into channels.
            adapter.setClickListener(new OnItemClickListener() {

                @Override
                public void onItemClick(int position) {
                    // The tapped position indexes channels, and the item's id is passed to
                    // TvDetailsActivity under decode(560).
                    String channelId = channels.get(position).getId();
                    Intent intent = new Intent(RelatedMovieActivity.this, TvDetailsActivity.class);
                    // FLAG_ACTIVITY_CLEAR_TOP means that if TvDetailsActivity is already in the
                    // task, the activities above it are closed instead of a new copy being stacked
                    // on top.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra(Placeholders.decode(560), channelId);
                    startActivity(intent);
                }
            });

        }
    }
    @Override
    public boolean onSupportNavigateUp() {
        // The Up arrow in the toolbar behaves like the Back button.
        onBackPressed();
        return true;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_related);
        ThemeHelper.apply(this);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.related_movie));
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        AdHelper.showBanner(this, (LinearLayout) findViewById(R.id.adView));
        final Intent intent = getIntent();
        // Both extras are null if the intent lacks them, and they are sent in the request as they
        // are.
        categoryId = intent.getStringExtra(Placeholders.decode(561));
        categoryName = intent.getStringExtra(Placeholders.decode(562));
        channels = new ArrayList<>();
        notFoundLayout = (LinearLayout) findViewById(R.id.lyt_not_found);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        // Two columns. getSpanSize below lets the loading row span both columns.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
        recyclerView.setLayoutManager(layoutManager);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            // No layout happens before showChannels sets the adapter, so adapter is not null when
            // this runs.
            @Override
            public int getSpanSize(int position) {
                // View type 0 is the loading row and takes the full width
                if (adapter.getItemViewType(position) != 0) {
                    return 1;
                } else {
                    return 2;
                }
            }
        });

        if (NetworkUtil.isConnected(RelatedMovieActivity.this)) {
            loadChannels();
        } else {
            // Without a connection only a toast appears. No request is made and the spinner is
            // never shown.
            Toast.makeText(RelatedMovieActivity.this, getString(R.string.conne_msg1), Toast.LENGTH_SHORT).show();
        }


        recyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager) {

            @Override
            public void onLoadMore(int currentPage, int totalItemsCount) {

                if (!reachedEnd) {
                    // The Handler is created on the main thread, so the load starts there about
                    // one second later. page is raised inside run, so it only changes when a
                    // request is actually sent.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            page++;
                            loadChannels();
                        }
                    }, 1000);
                } else {
                    // After the last page has arrived, this hides the loading row shown at the end
                    // of the list.
                    adapter.hideLoading();
                }

            }
        });


    }


}
