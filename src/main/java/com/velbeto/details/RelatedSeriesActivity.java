/*
 * Shows a paged grid of related items for the category named in the launch intent, and opens
 * MovieDetailsActivity2 when an item is tapped. onCreate reads the category extras, builds a
 * three-column grid and calls loadMovies if online. Each reply adds Movie entries with a title,
 * image, language and language colour to movies, then showMovies creates the adapter once or
 * refreshes it. Scrolling to the end raises page after a one-second delay until an empty page sets
 * reachedEnd. A failed load moves page back so the same page is asked for again.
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

import com.velbeto.adapter.MovieRowAdapter;
import com.velbeto.model.Movie;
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
 * Three-column grid of related items for one category. Pages are fetched as the user scrolls and
 * pile up in movies.
 */
public class RelatedSeriesActivity extends AppCompatActivity {

    /**
     * Becomes true on the first empty page and is never cleared. After that, scrolling only hides
     * the loading row.
     */
    boolean reachedEnd = false;
    /**
     * Cleared only in showMovies once the list is non-empty. Until then, each request shows the
     * full-screen spinner.
     */
    boolean firstPage = true;
    ArrayList<Movie> movies;
    String categoryId;
    String categoryName;
    /**
     * The page number is sent under decode(587). It goes up before each scroll-triggered load and
     * back down on failure.
     */
    private int page = 1;
    public RecyclerView recyclerView;
    MovieRowAdapter adapter;
    private ProgressBar progressBar;
    private LinearLayout notFoundLayout;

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

    private void loadMovies() {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        Gson gson = new Gson();
        // The base request is the Gson tree of a new JsonBuilder. The properties added below are
        // sent along with whatever fields it serializes.
        JsonObject request = (JsonObject) gson.toJsonTree(new JsonBuilder());
        request.addProperty(Placeholders.decode(581), Placeholders.decode(582));
        request.addProperty(Placeholders.decode(583), categoryId);
        request.addProperty(Placeholders.decode(584), Placeholders.decode(585));
        request.addProperty(Placeholders.decode(586), categoryName);
        request.addProperty(Placeholders.decode(587), page);
        // The full request string is encoded and posted as the single form field decode(588).
        params.put(Placeholders.decode(588), JsonBuilder.encode(request.toString()));
        client.post(ApiConfig.API_URL, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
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
                // anything. For example, a malformed reply when 30 movies are listed leaves the
                // size at 30, so onFailure rolls page back.
                int listed = movies.size();
                try {
                    JSONObject jsonObject = new JSONObject(res);
                    // If the array key is missing, this throws. Nothing is added and the catch
                    // path runs.
                    JSONArray jsonArray = jsonObject.getJSONArray(Placeholders.decode(571));
                    if (jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject item = jsonArray.getJSONObject(i);


                            // An entry with the decode(572) key is a marker, not an item. It only
                            // shows the not-found view, which showMovies hides again if movies is
                            // not empty.
                            if (item.has(Placeholders.decode(572))) {
                                notFoundLayout.setVisibility(View.VISIBLE);
                            } else {

                                Movie movie = new Movie();
                                // The value stored as id is the one later passed to the details
                                // screen.
                                movie.setId(item.getString(Placeholders.decode(573)));
                                movie.setTitle(item.getString(Placeholders.decode(574)));
                                movie.setImage(item.getString(Placeholders.decode(575)));
                                // All five keys are read with getString, so a missing language or
                                // colour throws and drops this item and every item after it in the
                                // reply.
                                movie.setLanguage(item.getString(Placeholders.decode(576)));
                                movie.setLanguageColor(item.getString(Placeholders.decode(577)));

                                movies.add(movie);
                            }


                        }
                    } else {

                        reachedEnd = true;
                        // The adapter is still null if no earlier reply added a movie.
                        if (adapter != null) {
                            adapter.hideLoading();
                        }

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    // A reply that added nothing fails as a failed request does.
                    if (movies.size() == listed)
                        onFailure(statusCode, headers, response, e);
                }

                // This runs after both normal and handled-error replies, so the not-found view
                // always matches the list.
                showMovies();

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable throwable) {
                showLoading(false);
                // Pages already shown stay, with the page counter back on the failed page and the
                // loading row hidden. Only an empty list shows the not-found layout.
                if (movies.size() == 0) {
                    notFoundLayout.setVisibility(View.VISIBLE);
                } else {
                    page--;
                    // movies is non-empty only after showMovies has built the adapter, so adapter
                    // is set here.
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

    private void showMovies() {

        // With nothing listed, the adapter stays null and firstPage stays true.
        if (movies.size() == 0) {
            notFoundLayout.setVisibility(View.VISIBLE);
        } else {
            notFoundLayout.setVisibility(View.GONE);

            if (firstPage) {
                firstPage = false;
                adapter = new MovieRowAdapter(this, movies);
                recyclerView.setAdapter(adapter);
            } else {
                // Later pages are appended to movies, and the whole adapter is refreshed.
                adapter.notifyDataSetChanged();
            }

            adapter.setListener(new OnItemClickListener() {

                @Override
                public void onItemClick(int position) {
                    // The tapped position indexes movies, and its id is passed to
                    // MovieDetailsActivity2 under decode(578).
                    String movieId = movies.get(position).getId();
                    Intent intent = new Intent(RelatedSeriesActivity.this, MovieDetailsActivity2.class);
                    // FLAG_ACTIVITY_CLEAR_TOP reuses an instance of the details screen already in
                    // the task and closes the activities above it.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra(Placeholders.decode(578), movieId);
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
        // Both extras are null if the intent lacks them, and they are sent in the request
        // unchanged.
        categoryId = intent.getStringExtra(Placeholders.decode(579));
        categoryName = intent.getStringExtra(Placeholders.decode(580));

        movies = new ArrayList<>();
        notFoundLayout = (LinearLayout) findViewById(R.id.lyt_not_found);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        // Three columns. The loading row spans all three.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        recyclerView.setLayoutManager(layoutManager);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // View type 0 is the loading row and takes the full width
                if (adapter.getItemViewType(position) != 0) {
                    return 1;
                } else {
                    return 3;
                }
            }
        });

        if (NetworkUtil.isConnected(RelatedSeriesActivity.this)) {
            loadMovies();
        } else {
            // With no connection only a toast appears. Nothing is loaded and the spinner is never
            // shown.
            Toast.makeText(RelatedSeriesActivity.this, getString(R.string.conne_msg1), Toast.LENGTH_SHORT).show();
        }


        recyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager) {

            @Override
            public void onLoadMore(int currentPage, int totalItemsCount) {

                if (!reachedEnd) {
                    // Posted on the main thread with a 1000 ms delay. page is raised only when the
                    // delayed load actually starts.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            page++;
                            loadMovies();
                        }
                    }, 1000);
                } else {
                    // Once reachedEnd is set, this only removes the trailing loading row and sends
                    // no request.
                    adapter.hideLoading();
                }

            }
        });

    }

}
