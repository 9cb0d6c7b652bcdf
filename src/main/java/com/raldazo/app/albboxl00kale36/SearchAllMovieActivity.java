/*
 * Lists every movie result for the search text carried by the starting intent, in a three-column
 * grid that fetches more pages as the user scrolls. onCreate reads the query and makes the first
 * loadMovies call. The scroll listener then raises page and calls loadMovies again after a
 * one-second delay, until a response comes back with an empty array. Each response is parsed into
 * Movie items appended to movies, and showMovies builds the adapter on the first page that has
 * items and afterwards only notifies it. The callbacks share firstLoad, reachedEnd and page:
 * firstLoad decides whether the full-screen spinner appears, reachedEnd stops paging, and page
 * goes out with every request.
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
import com.raldazo.app.adapter.MovieLoadingAdapter;
import com.raldazo.app.model.Movie;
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

public class SearchAllMovieActivity extends AppCompatActivity {

    /**
     * Null until showMovies builds it on the first response that leaves movies nonempty.
     */
    MovieLoadingAdapter adapter;

    /**
     * Items from every page are appended here in arrival order, and click positions index straight
     * into this list.
     */
    ArrayList<Movie> movies;
    String query;

    /**
     * True until showMovies first builds the adapter. While it stays true, each request swaps the
     * grid for the spinner, so a first response with no items leaves it true and the next request
     * shows the spinner again.
     */
    boolean firstLoad = true;
    /**
     * Set once a response brings an empty array and never cleared, so no request follows it from
     * scrolling.
     */
    boolean reachedEnd = false;

    public RecyclerView recyclerView;

    private ProgressBar progressBar;
    private LinearLayout notFoundLayout;

    /**
     * One-based page number sent with each request. It is raised just before a scroll-triggered
     * request and lowered on failure, so the retry asks for the same page: page 3 fails, page goes
     * back to 2, and the next scroll raises it to 3 again.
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
        // The toolbar's up arrow behaves exactly like the back button.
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

        // The horizontal search screen starts this activity with the query under this same extra
        // key.
        query = getIntent().getStringExtra(Placeholders.decode(1319));

        movies = new ArrayList<>();

        notFoundLayout = (LinearLayout) findViewById(R.id.lyt_not_found);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);

        // Three columns; the span lookup below lets view type 0 rows cover all three.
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

        // With no connection no request is sent, so the screen shows only the toast.
        if (NetworkUtil.isConnected(this)) {
            loadMovies();
        } else {
            Toast.makeText(this, getString(R.string.conne_msg1), Toast.LENGTH_SHORT).show();
        }

        recyclerView.addOnScrollListener(new EndlessScrollListener(manager) {
            @Override
            public void onLoadMore(int currentPage, int totalItemsCount) {
                // page is raised inside the delayed runnable, so it changes only when the request
                // actually goes out one second later.
                if (!reachedEnd) {

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            page++;
                            loadMovies();
                        }
                    }, 1000);

                } else {
                    // After the end, each further load-more only hides the adapter's loading row.
                    adapter.hideLoading();
                }
            }
        });

    }

    /**
     * Passing true hides the grid and the not-found layout behind the spinner. Passing false shows
     * the grid again but leaves the not-found layout as it is, so callers set that themselves.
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
     * The body is the ApiRequest base fields turned into a JsonObject by Gson, plus a fixed
     * key/value pair, the query and the current page. The whole JSON string is encoded by
     * ApiRequest.encode and posted as a single form field.
     */
    private void loadMovies() {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();

        Gson gson = new Gson();
        JsonObject postObj = (JsonObject) gson.toJsonTree(new ApiRequest());

        postObj.addProperty(Placeholders.decode(1320), Placeholders.decode(1321));
        postObj.addProperty(Placeholders.decode(1322), query);
        postObj.addProperty(Placeholders.decode(1323), page);

        params.put(Placeholders.decode(1324), ApiRequest.encode(postObj.toString()));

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
                // Count before this page, so the catch can tell whether the page added anything.
                // With 40 movies listed, an error on the first element leaves 40 and counts as a
                // failure, while an error on the fifth leaves 44 and those items are shown.
                int listed = movies.size();
                try {
                    rootObject = new JSONObject(json);

                    JSONArray jsonArray = rootObject.getJSONArray(Placeholders.decode(1311));
                    // An empty array marks the end of results.
                    if (jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {

                            JSONObject object = jsonArray.getJSONObject(i);

                            // An element with this key adds no movie and only reveals the
                            // not-found layout. showMovies hides that layout again if the list
                            // already has items.
                            if (object.has(Placeholders.decode(1312))) {
                                notFoundLayout.setVisibility(View.VISIBLE);
                            } else {

                                Movie item = new Movie();
                                item.setId(object.getString(Placeholders.decode(1313)));
                                item.setTitle(object.getString(Placeholders.decode(1314)));
                                item.setImage(object.getString(Placeholders.decode(1315)));
                                item.setLanguageColor(object.getString(Placeholders.decode(1316)));
                                item.setLanguage(object.getString(Placeholders.decode(1317)));
                                movies.add(item);

                            }
                        }
                    } else {
                        reachedEnd = true;
                        if (adapter != null)
                            adapter.hideLoading();
                    }
                } catch (JSONException e) {
                    // A malformed body or a missing field drops the rest of this page. Movies
                    // already added stay and are still shown below. A page that added none fails
                    // as a failed request does.
                    e.printStackTrace();
                    if (movies.size() == listed)
                        onFailure(responseCode, headers, responseBody, e);
                }

                // Also runs after a caught parse error, so the items parsed before the error are
                // displayed.
                showMovies();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // movies becomes nonempty only in onSuccess, which always ends in showMovies, so
                // the adapter exists whenever the else branch below calls hideLoading.
                setLoading(false);
                // Pages already shown stay, with the page counter back on the failed page and the
                // loading row hidden. Only an empty list shows the not-found layout.
                if (movies.size() == 0) {
                    notFoundLayout.setVisibility(View.VISIBLE);
                } else {
                    page--;
                    adapter.hideLoading();
                }
            }
        });
    }

    /**
     * An empty list shows the not-found layout and returns before any adapter exists. The first
     * nonempty call creates the adapter and clears firstLoad, and later calls redraw the whole
     * data set. A new click listener is attached on every call.
     */
    private void showMovies() {

        if (movies.size() == 0) {
            notFoundLayout.setVisibility(View.VISIBLE);
            return;
        } else {
            notFoundLayout.setVisibility(View.GONE);
        }

        if (firstLoad) {
            firstLoad = false;
            adapter = new MovieLoadingAdapter(this, movies);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }

        adapter.setClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                String movieId = movies.get(position).getId();
                Intent intent = new Intent(SearchAllMovieActivity.this, MovieDetailsActivity.class);
                // FLAG_ACTIVITY_CLEAR_TOP reuses a MovieDetailsActivity already in the task and
                // closes the activities above it, rather than stacking another copy.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // The id goes under the same extra key that all three search screens use when
                // opening a detail screen.
                intent.putExtra(Placeholders.decode(1159), movieId);
                startActivity(intent);
            }
        });
    }
}
