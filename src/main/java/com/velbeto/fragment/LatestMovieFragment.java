/*
 * Shows movies in a three-column grid, fetched from the API one page at a time, and opens a
 * details screen for a tapped movie. onCreateView resets the state, asks for the first page and
 * attaches a scroll listener that asks for each later page. loadMovies posts the request, and its
 * handler appends the parsed movies to the shared list before calling showMovies. The request
 * handlers and the scroll listener share three fields: firstLoad decides whether the full-screen
 * progress bar is used, reachedEnd stops paging, and page is the page sent in the next request.
 */
package com.velbeto.fragment;

import io.a.placeholders.Placeholders;

import static io.a.placeholders.Placeholders.decode;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import cz.msebera.android.httpclient.Header;

import com.velbeto.adapter.MovieRowAdapter;
import com.velbeto.details.MovieDetailsActivity2;
import com.velbeto.model.Movie;
import com.velbeto.util.ApiConfig;
import com.velbeto.util.EndlessScrollListener;
import com.velbeto.util.JsonBuilder;
import com.velbeto.util.NetworkUtil;
import com.velbeto.util.OnItemClickListener;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.raldazo.app.albboxl00kale36.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LatestMovieFragment extends Fragment {

    /**
     * Stays null until showMovies first gets a non-empty list; onSuccess checks for null before
     * calling hideLoading.
     */
    MovieRowAdapter adapter;
    public RecyclerView recyclerView;
    /**
     * Every movie received so far, in page order; showMovies gives this list to the adapter, and
     * later pages are appended to it before the adapter is notified.
     */
    ArrayList<Movie> movies;
    private LinearLayout notFoundLayout;
    private ProgressBar progressBar;
    /**
     * Cleared once the adapter exists; after that, loading a page no longer swaps the grid for the
     * progress bar.
     */
    boolean firstLoad = true;
    /**
     * Set when a page comes back with an empty array, and never cleared until the view is rebuilt.
     */
    boolean reachedEnd = false;
    /**
     * Starts at 1 and is raised by the scroll listener before each further request.
     */
    private int page = 1;

    private void loadMovies() {
        AsyncHttpClient httpClient = new AsyncHttpClient();
        RequestParams requestParams = new RequestParams();
        Gson gson = new Gson();
        // The request JSON starts from a new JsonBuilder's fields and then gets this request's
        // key/value pair and the page number.
        JsonObject jsonObject = (JsonObject) gson.toJsonTree(new JsonBuilder());

        jsonObject.addProperty(decode(213), decode(214));
        jsonObject.addProperty(decode(215), page);

        // The JSON text, encoded by JsonBuilder.encode, is the only form parameter posted to
        // ApiConfig.API_URL.
        requestParams.put(decode(216), JsonBuilder.encode(jsonObject.toString()));

        httpClient.post(ApiConfig.API_URL, requestParams, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                // The grid is hidden behind the progress bar only for the first request.
                super.onStart();
                if (firstLoad)
                    showLoading(true);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if (firstLoad)
                    showLoading(false);
                String result = new String(responseBody);

                // Size before parsing, so the catch block can tell whether this reply added
                // anything.
                int listed = movies.size();
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    JSONArray jsonArray = jsonObject.getJSONArray(decode(205));

                    if (jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = jsonArray.getJSONObject(i);
                            // An element with this key adds no movie and only shows the not-found
                            // layout, which showMovies hides again if movies already holds items.
                            if (object.has(decode(206))) {
                                notFoundLayout.setVisibility(View.VISIBLE);
                            } else {
                                // Each of the five fields is read with getString, which throws if
                                // one is missing, so a single incomplete element drops the rest of
                                // the page.
                                Movie movie = new Movie();
                                movie.setId(object.getString(decode(207)));
                                movie.setTitle(object.getString(decode(208)));
                                movie.setImage(object.getString(decode(209)));
                                movie.setLanguage(object.getString(decode(210)));
                                movie.setLanguageColor(object.getString(decode(211)));
                                movies.add(movie);
                            }
                        }
                    } else {
                        // An empty array marks the end: later scroll events only hide the loading
                        // row.
                        reachedEnd = true;
                        if (adapter != null)
                            adapter.hideLoading();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A reply that added nothing fails as a failed request does.
                    if (movies.size() == listed)
                        onFailure(statusCode, headers, responseBody, e);
                }
                // Reached after a parse error as well, so movies added before the error are still
                // shown.
                showMovies();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                showLoading(false);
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

    /**
     * The first non-empty result creates the adapter, and later ones only notify it. The movie's
     * id is what the details screen receives.
     */
    private void showMovies() {
        if (movies.size() == 0) {
            notFoundLayout.setVisibility(View.VISIBLE);
        } else {
            notFoundLayout.setVisibility(View.GONE);
            if (firstLoad) {
                firstLoad = false;
                adapter = new MovieRowAdapter(getActivity(), movies);
                recyclerView.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }
            // Set again on every call; it reads movies at tap time, so the position always indexes
            // the current list.
            adapter.setListener(new OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    String movieId = movies.get(position).getId();
                    Intent intent = new Intent(getActivity(), MovieDetailsActivity2.class);
                    intent.putExtra(decode(212), movieId);
                    startActivity(intent);
                }
            });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.row_recyclerview, container, false);
        // All state is reset because the fragment instance can outlive its view, and a rebuilt
        // view would otherwise keep the old list, page and flags.
        movies = new ArrayList<>();
        firstLoad = true;
        reachedEnd = false;
        page = 1;
        notFoundLayout = (LinearLayout) rootView.findViewById(R.id.lyt_not_found);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);

        recyclerView.setHasFixedSize(true);
        final GridLayoutManager manager = new GridLayoutManager(getContext(), 3);
        recyclerView.setLayoutManager(manager);
        // A view type of 0 takes all three columns and fills a row; any other type takes one
        // column, so three share a row.
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (adapter.getItemViewType(position) != 0) {
                    return 1;
                }
                return 3;
            }
        });

        // With no connection only a toast appears and nothing is requested, but the scroll
        // listener below is still attached.
        if (NetworkUtil.isConnected(getActivity()))
            loadMovies();
        else
            Toast.makeText(getActivity(), getString(R.string.conne_msg1), Toast.LENGTH_SHORT).show();

        recyclerView.addOnScrollListener(new EndlessScrollListener(manager) {
            @Override
            public void onLoadMore(int currentPage, int totalItemsCount) {
                if (!reachedEnd) {
                    // The next request waits one second on this thread's looper, and the page
                    // number is raised only when it runs.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            page = page + 1;
                            loadMovies();
                        }
                    }, 1000);
                } else {
                    adapter.hideLoading();
                }

            }
        });
        return rootView;
    }

}
