/*
 * Runs one search for the query from the starting intent and shows the results in three horizontal
 * rows, for movies, series and channels, each with a view-all link to a screen that pages through
 * that category. onCreate prepares the three lists and calls loadHome once. Its response holds a
 * data object with three arrays, parsed in the order series, movies, channels into three lists.
 * showSections then gives each nonempty row an adapter and hides each empty row. Nothing is paged
 * here, and any request failure or parse error replaces the whole scroll area with the not-found
 * layout.
 */
package com.raldazo.app.albboxl00kale36;

import io.a.placeholders.Placeholders;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cz.msebera.android.httpclient.Header;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.bosphere.fadingedgelayout.FadingEdgeLayout;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.raldazo.app.adapter.ChannelAdapter2;
import com.raldazo.app.adapter.MovieAdapter2;
import com.raldazo.app.adapter.SeriesCardAdapter;
import com.raldazo.app.model.Movie;
import com.raldazo.app.model.Series;
import com.raldazo.app.model.TvShow;
import com.raldazo.app.util.AdHelper;
import com.raldazo.app.util.ApiConstants;
import com.raldazo.app.util.ApiRequest;
import com.raldazo.app.util.NetworkUtil;
import com.raldazo.app.util.OnItemClickListener;
import com.raldazo.app.util.ThemeHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class SearchHorizontalActivity extends AppCompatActivity {

    /**
     * Passed unchanged to whichever view-all screen is opened.
     */
    String searchQuery;

    ProgressBar loadingBar;
    LinearLayout notFoundLayout;
    NestedScrollView scrollView;

    TextView movieViewAll;
    TextView seriesViewAll;
    TextView channelViewAll;

    RecyclerView movieList;
    RecyclerView seriesList;
    RecyclerView channelList;

    /**
     * Filled once, by the single response.
     */
    ArrayList<Movie> movies;
    ArrayList<Series> series;
    ArrayList<TvShow> tvShows;

    /**
     * Created only for nonempty lists; a row with no results keeps a null adapter.
     */
    MovieAdapter2 movieAdapter;
    SeriesCardAdapter seriesAdapter;
    ChannelAdapter2 tvShowAdapter;

    /**
     * Section containers, hidden when their list is empty.
     */
    LinearLayout movieLayout;
    LinearLayout seriesLayout;
    LinearLayout channelLayout;

    @Override
    protected void attachBaseContext(Context newBase) {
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
        setContentView(R.layout.activity_search_horizontal);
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

        // Each view-all target reads its query under its own key (1319 for movies, 1331 for
        // series, 1305 for channels), and this screen reads under 1358.
        searchQuery = getIntent().getStringExtra(Placeholders.decode(1358));

        FadingEdgeLayout fadingLayout1 = (FadingEdgeLayout) findViewById(R.id.feMovie);
        FadingEdgeLayout fadingLayout2 = (FadingEdgeLayout) findViewById(R.id.feSeries);
        FadingEdgeLayout fadingLayout3 = (FadingEdgeLayout) findViewById(R.id.feChannel);

        // Each row's fading edge is styled by the current theme.
        ThemeHelper.applyFadingEdge(this, fadingLayout1);
        ThemeHelper.applyFadingEdge(this, fadingLayout2);
        ThemeHelper.applyFadingEdge(this, fadingLayout3);

        movies = new ArrayList<>();
        series = new ArrayList<>();
        tvShows = new ArrayList<>();

        loadingBar = (ProgressBar) findViewById(R.id.progressBar1);
        notFoundLayout = (LinearLayout) findViewById(R.id.lyt_not_found);
        scrollView = (NestedScrollView) findViewById(R.id.nestedScrollView);

        movieViewAll = (TextView) findViewById(R.id.textLatestMovieViewAll);
        seriesViewAll = (TextView) findViewById(R.id.textTVSeriesViewAll);
        channelViewAll = (TextView) findViewById(R.id.textLatestChannelViewAll);

        movieLayout = (LinearLayout) findViewById(R.id.lytMovie);
        seriesLayout = (LinearLayout) findViewById(R.id.lytHomeTVSeries);
        channelLayout = (LinearLayout) findViewById(R.id.lytHomeLatestChannel);

        movieList = (RecyclerView) findViewById(R.id.rv_latest_movie);
        seriesList = (RecyclerView) findViewById(R.id.rv_tv_series);
        channelList = (RecyclerView) findViewById(R.id.rv_latest_channel);

        // Each row scrolls sideways with its own horizontal layout manager. Nested scrolling is
        // off so vertical drags go to the NestedScrollView, and the list is not focusable so it
        // does not take focus from it.
        movieList.setHasFixedSize(true);
        movieList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        movieList.setFocusable(false);
        movieList.setNestedScrollingEnabled(false);

        seriesList.setHasFixedSize(true);
        seriesList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        seriesList.setFocusable(false);
        seriesList.setNestedScrollingEnabled(false);

        channelList.setHasFixedSize(true);
        channelList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        channelList.setFocusable(false);
        channelList.setNestedScrollingEnabled(false);

        // Offline, only the toast shows; the spinner never appears and the rows keep their layout
        // visibility.
        if (NetworkUtil.isConnected(this)) {
            loadHome();
        } else {
            Toast.makeText(this, getString(R.string.conne_msg1), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds the body like the paging screens but without a page number: the ApiRequest base
     * fields, a fixed key/value pair and the query, encoded and posted as one form field.
     */
    private void loadHome() {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();

        Gson gson = new Gson();
        JsonObject postObj = (JsonObject) gson.toJsonTree(new ApiRequest());

        postObj.addProperty(Placeholders.decode(1359), Placeholders.decode(1360));
        postObj.addProperty(Placeholders.decode(1361), searchQuery);

        params.put(Placeholders.decode(1362), ApiRequest.encode(postObj.toString()));

        client.post(ApiConstants.API_URL, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                loadingBar.setVisibility(View.VISIBLE);
                scrollView.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(int responseCode, Header[] headers, byte[] responseBody) {
                loadingBar.setVisibility(View.GONE);
                scrollView.setVisibility(View.VISIBLE);

                String json = new String(responseBody);
                JSONObject rootObject;
                try {
                    rootObject = new JSONObject(json);

                    // All three arrays must be present. A missing one throws before showSections,
                    // so even arrays already parsed are never shown.
                    JSONObject dataObject = rootObject.getJSONObject(Placeholders.decode(1337));

                    JSONArray seriesArray = dataObject.getJSONArray(Placeholders.decode(1338));

                    // Series are parsed first. A missing field in any item aborts the whole parse
                    // into the catch.
                    for (int i = 0; i < seriesArray.length(); i++) {

                        JSONObject object = seriesArray.getJSONObject(i);

                        Series item = new Series();
                        item.setId(object.getString(Placeholders.decode(1339)));
                        item.setTitle(object.getString(Placeholders.decode(1340)));
                        item.setImage(object.getString(Placeholders.decode(1341)));
                        series.add(item);
                    }

                    JSONArray movieArray = dataObject.getJSONArray(Placeholders.decode(1342));

                    for (int i = 0; i < movieArray.length(); i++) {

                        JSONObject object = movieArray.getJSONObject(i);

                        Movie item = new Movie();
                        item.setId(object.getString(Placeholders.decode(1343)));
                        item.setTitle(object.getString(Placeholders.decode(1344)));
                        item.setImage(object.getString(Placeholders.decode(1345)));
                        item.setLanguageColor(object.getString(Placeholders.decode(1346)));
                        item.setLanguage(object.getString(Placeholders.decode(1347)));
                        movies.add(item);
                    }

                    JSONArray channelArray = dataObject.getJSONArray(Placeholders.decode(1348));

                    for (int i = 0; i < channelArray.length(); i++) {

                        JSONObject object = channelArray.getJSONObject(i);

                        TvShow item = new TvShow();
                        item.setId(object.getString(Placeholders.decode(1349)));
                        item.setTitle(object.getString(Placeholders.decode(1350)));
                        item.setImage(object.getString(Placeholders.decode(1351)));
                        tvShows.add(item);
                    }

                    // Runs only when all three arrays parse completely.
                    showSections();

                } catch (JSONException e) {
                    e.printStackTrace();
                    // The spinner is already hidden in onSuccess, so only the scroll area needs to
                    // be hidden here.
                    scrollView.setVisibility(View.GONE);
                    notFoundLayout.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                loadingBar.setVisibility(View.GONE);
                scrollView.setVisibility(View.GONE);
                notFoundLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Called once per successful response. The detail intents here set no CLEAR_TOP flag, so each
     * tap stacks a new detail screen.
     */
    private void showSections() {

        if (!movies.isEmpty()) {
            movieAdapter = new MovieAdapter2(this, movies);
            movieList.setAdapter(movieAdapter);
            movieAdapter.setClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    String movieId = movies.get(position).getId();
                    Intent intent = new Intent(SearchHorizontalActivity.this, MovieDetailsActivity.class);
                    intent.putExtra(Placeholders.decode(1159), movieId);
                    startActivity(intent);
                }
            });
        } else {
            movieLayout.setVisibility(View.GONE);
        }

        if (!series.isEmpty()) {
            seriesAdapter = new SeriesCardAdapter(this, series);
            seriesList.setAdapter(seriesAdapter);
            seriesAdapter.setClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    String seriesId = series.get(position).getId();
                    Intent intent = new Intent(SearchHorizontalActivity.this, SeriesDetailsActivity.class);
                    intent.putExtra(Placeholders.decode(1159), seriesId);
                    startActivity(intent);
                }
            });
        } else {
            seriesLayout.setVisibility(View.GONE);
        }

        if (!tvShows.isEmpty()) {
            tvShowAdapter = new ChannelAdapter2(this, tvShows);
            channelList.setAdapter(tvShowAdapter);
            tvShowAdapter.setClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    String channelId = tvShows.get(position).getId();
                    Intent intent = new Intent(SearchHorizontalActivity.this, TVDetailsActivity.class);
                    intent.putExtra(Placeholders.decode(1159), channelId);
                    startActivity(intent);
                }
            });
        } else {
            channelLayout.setVisibility(View.GONE);
        }

        // The view-all links are wired whether or not their row has results.
        movieViewAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SearchHorizontalActivity.this, SearchAllMovieActivity.class);
                // SearchAllMovieActivity reads the query under this same key in its onCreate.
                intent.putExtra(Placeholders.decode(1319), searchQuery);
                startActivity(intent);
            }
        });

        seriesViewAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SearchHorizontalActivity.this, SearchAllSeriesActivity.class);
                // SearchAllSeriesActivity reads the query under this same key.
                intent.putExtra(Placeholders.decode(1331), searchQuery);
                startActivity(intent);
            }
        });

        channelViewAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SearchHorizontalActivity.this, SearchAllChannelActivity.class);
                intent.putExtra(Placeholders.decode(1305), searchQuery);
                startActivity(intent);
            }
        });
    }
}
