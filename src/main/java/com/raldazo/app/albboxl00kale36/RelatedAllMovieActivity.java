/*
 * Shows a paged three-column grid of movies related to the movie id and title passed in the launch
 * intent. loadMovies posts an encoded request carrying the current page. Each reply appends parsed
 * Movie items, including language and language colour, to the shared movies list. showResults
 * creates the adapter on the first non-empty reply and only notifies it on later ones. Scrolling
 * to the end raises page and loads again after one second until an empty page sets noMoreData.
 * firstLoad gates the full-screen progress bar, and a failed later page moves page back.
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

public class RelatedAllMovieActivity extends AppCompatActivity {

    public RecyclerView recyclerView;
    ArrayList<Movie> movies;

    MovieLoadingAdapter adapter;
    private ProgressBar progressBar;
    /**
     * True until a showResults call finds items. Until then each request takes over the screen
     * with the progress bar, and the adapter stays null if the first reply adds nothing.
     */
    boolean firstLoad = true;
    /**
     * Becomes true on the first empty page and stays true for the rest of the activity's life.
     */
    boolean noMoreData = false;
    /**
     * Page number for the next request: 1 at first, raised by the scroll listener and lowered
     * again when a request fails.
     */
    private int page = 1;
    String movieId, movieTitle;
    private LinearLayout lyt_not_found;

    /**
     * Showing the progress also hides lyt_not_found; hiding it leaves lyt_not_found as it was.
     */
    private void showLoading(boolean show) {
        if (show) {
            progressBar.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            lyt_not_found.setVisibility(View.GONE);
        } else {
            progressBar.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Requests one page of movies related to movieId and movieTitle and appends the results to
     * movies.
     */
    private void loadMovies() {
        com.loopj.android.http.AsyncHttpClient httpClient = new com.loopj.android.http.AsyncHttpClient();
        RequestParams params = new RequestParams();
        ApiRequest data = new ApiRequest();

        Gson gson = new Gson();
        JsonObject jsonObject = (JsonObject) gson.toJsonTree(data);
        jsonObject.addProperty(Placeholders.decode(1236), Placeholders.decode(1237));
        jsonObject.addProperty(Placeholders.decode(1238), movieId);
        jsonObject.addProperty(Placeholders.decode(1239), Placeholders.decode(1240));
        jsonObject.addProperty(Placeholders.decode(1241), movieTitle);
        // Uses the page field as it stands, so onLoadMore raises it before calling here.
        jsonObject.addProperty(Placeholders.decode(1242), page);

        params.put(Placeholders.decode(1243), ApiRequest.encode(jsonObject.toString()));

        httpClient.post(ApiConstants.API_URL, params, new com.loopj.android.http.AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                super.onStart();
                // After the first load, the grid stays visible and the adapter's loading row shows
                // progress.
                if (firstLoad)
                    showLoading(true);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                if (firstLoad)
                    showLoading(false);

                String res = new String(bytes);
                // Compared after a parse error to see whether any movie was appended before the
                // error.
                int listed = movies.size();
                try {
                    JSONObject mainJson = new JSONObject(res);
                    JSONArray jsonArray = mainJson.getJSONArray(Placeholders.decode(1226));

                    if (jsonArray.length() > 0) {
                        Movie movie;
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject objJson = jsonArray.getJSONObject(i);

                            // An element with this key is skipped and shows the not-found layout,
                            // which showResults hides again when movies is not empty.
                            if (objJson.has(Placeholders.decode(1227))) {
                                lyt_not_found.setVisibility(View.VISIBLE);
                            } else {
                                movie = new Movie();
                                movie.setId(objJson.getString(Placeholders.decode(1228)));
                                movie.setTitle(objJson.getString(Placeholders.decode(1229)));
                                movie.setImage(objJson.getString(Placeholders.decode(1230)));
                                // Each movie element must carry all five fields; a missing one
                                // throws JSONException and ends the loop.
                                movie.setLanguageColor(objJson.getString(Placeholders.decode(1231)));
                                movie.setLanguage(objJson.getString(Placeholders.decode(1232)));

                                movies.add(movie);
                            }
                        }

                    } else {
                        // An empty array marks the end of the results and hides the loading row
                        // when an adapter exists.
                        noMoreData = true;
                        if (adapter != null)
                            adapter.hideLoading();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    // A reply that added nothing fails as a failed request does.
                    if (movies.size() == listed)
                        onFailure(statusCode, headers, bytes, e);
                }

                // Also runs after the parse-error branch, so an empty list ends on the not-found
                // layout.
                showResults();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                // Makes the grid visible again even when movies is empty.
                showLoading(false);
                // Pages already shown stay, with the page counter back on the failed page and the
                // loading row hidden. Only an empty list shows the not-found layout.
                if (movies.size() == 0) {
                    lyt_not_found.setVisibility(View.VISIBLE);
                } else {
                    // For example, when page 4 fails, page returns to 3, so the next scroll load
                    // asks for 4 again.
                    page--;
                    adapter.hideLoading();
                }
            }
        });
    }

    /**
     * Shows the not-found layout and returns early while the list is empty, so no adapter exists
     * until the first item arrives. The first non-empty call creates the adapter over the shared
     * movies list; later calls only notify it. The click listener is replaced on every call.
     */
    private void showResults() {
        if(movies.size() == 0){
            lyt_not_found.setVisibility(View.VISIBLE);
            return;
        } else {
            lyt_not_found.setVisibility(View.GONE);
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
                // The adapter position is taken directly as an index into movies.
                String selectedMovieId = movies.get(position).getId();

                Intent intent = new Intent(RelatedAllMovieActivity.this, MovieDetailsActivity.class);
                // With CLEAR_TOP, an existing MovieDetailsActivity in the task is reused and the
                // activities above it are closed.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra(Placeholders.decode(1159), selectedMovieId);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar's up arrow behaves like the back button.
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

        Intent i = getIntent();
        // Both extras are passed unchanged into every page request.
        movieId = i.getStringExtra(Placeholders.decode(1234));
        movieTitle = i.getStringExtra(Placeholders.decode(1235));

        movies = new ArrayList<>();
        lyt_not_found = (LinearLayout) findViewById(R.id.lyt_not_found);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);

        // Three columns per row.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        recyclerView.setLayoutManager(layoutManager);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // view type 0 takes the whole row
                if (adapter.getItemViewType(position) != 0)
                    return 1;
                // Returning the full span count of 3 lets a view-type 0 item fill the row; any
                // other item takes one of the three columns.
                return 3;
            }
        });

        // When offline, a toast is the only result; nothing is requested and firstLoad stays true.
        if (NetworkUtil.isConnected(this)) {
            loadMovies();
        } else {
            Toast.makeText(this, getString(R.string.conne_msg1), Toast.LENGTH_SHORT).show();
        }

        recyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                // The listener's own page and count arguments are not used; the activity's page
                // field drives the request.
                if (!noMoreData) {
                    // The delayed task runs one second later on this thread's looper and raises
                    // page only then, just before loadMovies.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ++RelatedAllMovieActivity.this.page;
                            loadMovies();
                        }
                    }, 1000);
                } else {
                    // After the last page, each further scroll to the end only hides the loading
                    // row.
                    adapter.hideLoading();
                }
            }
        });
    }
}
