/*
 * Shows movies for one category in a three-column grid, paged from the API, with a flag from the
 * fragment arguments choosing between two request forms. onCreateView reads the arguments, resets
 * the state, asks for the first page and attaches a scroll listener for the pages after it.
 * loadMovies posts the request, and its handler appends the parsed movies before calling
 * showMovies, which builds the adapter once and afterwards only notifies it. A tap opens the
 * details screen only when the package manager finds a launchable package under a decoded name;
 * otherwise a toast is shown.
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

public class MovieFragment extends Fragment {

    /**
     * Null until showMovies first gets a non-empty list; onSuccess checks for null before calling
     * hideLoading.
     */
    MovieRowAdapter adapter;
    public RecyclerView recyclerView;
    ArrayList<Movie> movies;
    private LinearLayout notFoundLayout;
    private ProgressBar progressBar;
    /**
     * Taken from the arguments; it stays null when there are no arguments or the key is absent,
     * and is sent as is in every request.
     */
    String category;
    /**
     * Picks one of the two request forms built in loadMovies; it stays true when the argument is
     * missing.
     */
    boolean ascending = true;
    /**
     * While true, onStart and onSuccess swap the grid and the progress bar; showMovies clears it
     * when it builds the adapter.
     */
    boolean firstLoad = true;
    boolean reachedEnd = false;
    /**
     * One-based page number; the scroll listener raises it before each further request, and
     * onFailure lowers it again when the failed request was not the first.
     */
    private int page = 1;

    private void loadMovies() {
        AsyncHttpClient httpClient = new AsyncHttpClient();
        RequestParams requestParams = new RequestParams();
        Gson gson = new Gson();
        // The request JSON starts as the fields of a new JsonBuilder turned into a tree, and the
        // pairs below are added to it.
        JsonObject jsonObject = (JsonObject) gson.toJsonTree(new JsonBuilder());


        // Both branches send the category and differ only in the decoded key/value pair and the
        // key under which the category goes.
        if (ascending) {
            jsonObject.addProperty(decode(229), decode(230));
            jsonObject.addProperty(decode(231), category);
        } else {
            jsonObject.addProperty(decode(232), decode(233));
            jsonObject.addProperty(decode(234), category);
        }
        jsonObject.addProperty(decode(235), page);

        // The JSON text, encoded by JsonBuilder.encode, is posted as a single form parameter.
        requestParams.put(decode(236), JsonBuilder.encode(jsonObject.toString()));

        httpClient.post(ApiConfig.API_URL, requestParams, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                // Only the first request hides the grid behind the progress bar.
                if (firstLoad)
                    showLoading(true);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if (firstLoad)
                    showLoading(false);
                String result = new String(responseBody);

                try {
                    JSONObject jsonObject = new JSONObject(result);
                    JSONArray jsonArray = jsonObject.getJSONArray(decode(217));

                    if (jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = jsonArray.getJSONObject(i);
                            // An element with this key adds no movie and only shows the not-found
                            // layout, which showMovies hides again if movies is non-empty.
                            if (object.has(decode(218))) {
                                notFoundLayout.setVisibility(View.VISIBLE);
                            } else {
                                // getString throws if any of the five fields is missing, which
                                // ends the loop and skips the rest of the page.
                                Movie movie = new Movie();
                                movie.setId(object.getString(decode(219)));
                                movie.setTitle(object.getString(decode(220)));
                                movie.setImage(object.getString(decode(221)));
                                movie.setLanguage(object.getString(decode(222)));
                                movie.setLanguageColor(object.getString(decode(223)));
                                movies.add(movie);
                            }
                        }
                    } else {
                        // An empty array is taken as the last page, and later scroll events only
                        // hide the loading row.
                        reachedEnd = true;
                        if (adapter != null)
                            adapter.hideLoading();
                    }
                    // Inside the try, so a reply that fails to parse skips showMovies; the
                    // exception is only logged, and onFailure is not called for it.
                    showMovies();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Hides the progress bar even when this was a later page, where it was not shown.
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
     * With movies present, the first call builds and attaches the adapter and later calls only
     * notify it; with none, only the not-found layout becomes visible.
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
            adapter.setListener(new OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    // getLaunchIntentForPackage returns null when no launchable package with that
                    // name is installed; in that case the tap only shows a toast.
                    if (getActivity().getPackageManager().getLaunchIntentForPackage(decode(224)) != null) {
                        String movieId = movies.get(position).getId();
                        Intent intent = new Intent(getActivity(), MovieDetailsActivity2.class);
                        intent.putExtra(decode(225), movieId);
                        startActivity(intent);
                    } else {
                        Toast.makeText(getActivity(), decode(226), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.row_recyclerview, container, false);
        // Without arguments, category stays null and ascending keeps its initial true.
        if (getArguments() != null) {
            category = getArguments().getString(decode(227));
            ascending = getArguments().getBoolean(decode(228), true);
        }
        // Reset because the view can be rebuilt on the same fragment instance, which would
        // otherwise keep the old list, page and flags.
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
        // Type 0 spans the three columns; every other type takes one, so three fit in a row.
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (adapter.getItemViewType(position) != 0) {
                    return 1;
                }
                return 3;
            }
        });

        // Without a connection only a toast appears, though the scroll listener is still attached.
        if (NetworkUtil.isConnected(getActivity()))
            loadMovies();
        else
            Toast.makeText(getActivity(), getString(R.string.conne_msg1), Toast.LENGTH_SHORT).show();

        recyclerView.addOnScrollListener(new EndlessScrollListener(manager) {
            @Override
            public void onLoadMore(int currentPage, int totalItemsCount) {
                if (!reachedEnd) {
                    // The next page is asked for one second later on this thread's looper; page is
                    // raised only when that task runs.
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
