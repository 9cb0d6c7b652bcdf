/*
 * Shows a three-column grid of movies for one category, loaded page by page in one of two request
 * forms chosen by isDefaultSort. loadMovies builds the request JSON with the action value,
 * category and page, encodes it into one form field and posts it. The reply's array becomes Movie
 * objects appended to movies, and updateList then creates or notifies the adapter that shares that
 * list. A scroll listener raises page and reloads one second later until an empty array sets
 * isLastPage. Tapping a movie opens its details only when a launch intent exists for one package;
 * otherwise a toast appears.
 */
package com.raldazo.app.fragment;

import io.a.placeholders.Placeholders;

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

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.raldazo.app.adapter.MovieLoadingAdapter;
import com.raldazo.app.albboxl00kale36.MovieDetailsActivity;
import com.raldazo.app.albboxl00kale36.R;
import com.raldazo.app.model.Movie;
import com.raldazo.app.util.ApiConstants;
import com.raldazo.app.util.ApiRequest;
import com.raldazo.app.util.EndlessScrollListener;
import com.raldazo.app.util.NetworkUtil;
import com.raldazo.app.util.OnItemClickListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MovieFragment extends Fragment {

    public RecyclerView recyclerView;
    ArrayList<Movie> movies;
    MovieLoadingAdapter adapter;
    private ProgressBar progressBar;
    private LinearLayout notFoundLayout;

    /**
     * Read from the fragment arguments in onCreateView and sent with every request, in both
     * request forms.
     */
    String category;
    /**
     * Chooses which of the two action values and category keys the request carries; true unless
     * the arguments say otherwise.
     */
    boolean isDefaultSort = true;
    /**
     * Cleared only in updateList once movies holds an item, so the progress bar keeps covering the
     * view until a page shows something.
     */
    boolean isFirstLoad = true;
    /**
     * Set when a page returns an empty array; after that, scrolling only hides the adapter's
     * loading indicator.
     */
    boolean isLastPage = false;
    /**
     * One-based page sent with each request; raised by the delayed scroll task and lowered by
     * onFailure after a failed later page.
     */
    private int page = 1;

    private void loadMovies() {

        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();

        Gson gson = new Gson();

        ApiRequest apiRequest = new ApiRequest();

        JsonObject jsonObject = (JsonObject) gson.toJsonTree(apiRequest);
        // Both branches send the category; only the action value and the key it goes under differ.
        if (isDefaultSort) {
            jsonObject.addProperty(Placeholders.decode(1892), Placeholders.decode(1893));
            jsonObject.addProperty(Placeholders.decode(1894), category);
        } else {
            jsonObject.addProperty(Placeholders.decode(1895), Placeholders.decode(1896));
            jsonObject.addProperty(Placeholders.decode(1897), category);
        }

        // The page is added after either branch, so every request carries it.
        jsonObject.addProperty(Placeholders.decode(1898), page);

        params.put(Placeholders.decode(1899), ApiRequest.encode(jsonObject.toString()));

        client.post(ApiConstants.API_URL, params, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                super.onStart();
                if(isFirstLoad) {
                    setLoading(true);
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                if(isFirstLoad) {
                    setLoading(false);
                }

                String response = new String(responseBody);

                JSONObject rootObject;

                try {
                    rootObject = new JSONObject(response);
                    JSONArray movieArray = rootObject.getJSONArray(Placeholders.decode(1880));

                    if (movieArray.length() > 0) {

                        for (int i = 0; i < movieArray.length(); i++) {

                            JSONObject movieJson = movieArray.getJSONObject(i);

                            // An entry with this key shows the not-found layout, which updateList
                            // hides again whenever movies is not empty.
                            if (movieJson.has(Placeholders.decode(1881))) {
                                notFoundLayout.setVisibility(View.VISIBLE);
                            } else {

                                Movie movie = new Movie();

                                // A missing field throws JSONException and ends the loop; movies
                                // added before it stay in the list.
                                movie.setId(movieJson.getString(Placeholders.decode(1882)));
                                movie.setTitle(movieJson.getString(Placeholders.decode(1883)));
                                movie.setImage(movieJson.getString(Placeholders.decode(1884)));
                                movie.setLanguage(movieJson.getString(Placeholders.decode(1885)));
                                movie.setLanguageColor(movieJson.getString(Placeholders.decode(1886)));

                                movies.add(movie);
                            }

                        }

                    }else {
                        // On the first page the adapter is still null, so only the flag is set,
                        // and updateList then shows the not-found layout.
                        isLastPage = true;
                        if(adapter != null){
                            adapter.hideLoading();
                        }
                    }

                    // Inside the try, so a parse error skips the refresh and onFailure is not
                    // called. Example: if the third of five entries lacks its image, two movies
                    // are appended, but the grid is not refreshed in this call, and on a first
                    // page no adapter is created.
                    updateList();

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable throwable) {
                setLoading(false);
                // Pages already shown stay, with the page counter back on the failed page and the
                // loading row hidden. Only an empty list shows the not-found layout.
                if (movies.size() == 0) {
                    notFoundLayout.setVisibility(View.VISIBLE);
                } else {
                    // Example: page 2 fails with items listed; page drops back to 1, and the next
                    // scroll raises it to 2 and requests it again.
                    page--;
                    adapter.hideLoading();
                }
            }
        });

    }

    private void setLoading(boolean isLoading) {

        if (isLoading) {

            progressBar.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            notFoundLayout.setVisibility(View.GONE);

        } else {

            progressBar.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);

        }
    }

    private void updateList() {

        // An empty list leaves the adapter neither created nor notified.
        if (movies.size() == 0) {

            notFoundLayout.setVisibility(View.VISIBLE);

        } else {

            notFoundLayout.setVisibility(View.GONE);

            if (isFirstLoad) {
                isFirstLoad = false;
                // The adapter shares the movies list, so later pages only need notifyDataSetChanged.
                adapter = new MovieLoadingAdapter(getActivity(), movies);
                recyclerView.setAdapter(adapter);
            }else{
                adapter.notifyDataSetChanged();
            }

            // Set again on each update; position indexes straight into movies, the list handed to
            // the adapter.
            adapter.setClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    // details open only when the required package is installed
                    if (getActivity().getPackageManager().getLaunchIntentForPackage(Placeholders.decode(1887)) != null) {
                        // The package check runs on every tap, so its result can change without
                        // reloading the list.
                        String id = movies.get(position).getId();
                        Intent intent = new Intent(getActivity(), MovieDetailsActivity.class);
                        intent.putExtra(Placeholders.decode(1159), id);
                        startActivity(intent);
                    } else {
                        Toast.makeText(getActivity(), Placeholders.decode(1889), Toast.LENGTH_SHORT).show();
                    }
                }
            });

        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.row_recyclerview, container, false);

        // Without an arguments bundle, category and isDefaultSort keep their current values; a
        // bundle without the boolean key falls back to the default sort.
        if (getArguments() != null) {
            category = getArguments().getString(Placeholders.decode(1890));
            isDefaultSort = getArguments().getBoolean(Placeholders.decode(1891), true);
        }

        // The fragment object can outlive its view, so every new view starts over with an empty
        // list, page 1 and reset flags.
        movies = new ArrayList<>();
        isFirstLoad = true;
        isLastPage = false;
        page = 1;
        notFoundLayout = rootView.findViewById(R.id.lyt_not_found);
        progressBar = rootView.findViewById(R.id.progressBar);
        recyclerView = rootView.findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);

        // Three spans per row; items whose view type is not 0 take one span each, so they sit
        // three across.
        final GridLayoutManager manager = new GridLayoutManager(getContext(), 3);
        recyclerView.setLayoutManager(manager);
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {

                // view type 0 takes the full row width
                if (adapter.getItemViewType(position) != 0) {
                    return 1;
                }
                return 3;
            }
        });

        // Offline, only a toast is shown and no first request is sent.
        if (NetworkUtil.isConnected(getActivity())) {
            loadMovies();
        } else {
            Toast.makeText(getActivity(), getString(R.string.conne_msg1), Toast.LENGTH_SHORT).show();
        }

        recyclerView.addOnScrollListener(new EndlessScrollListener(manager) {
            @Override
            public void onScrolled(int dx, int dy) {

                if (!isLastPage) {

                    // Each call schedules its own load one second later; page is raised only when
                    // that task runs, just before loadMovies reads it.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            page++;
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
