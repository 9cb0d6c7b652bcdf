/*
 * Shows a three-column grid of movies that grows one page at a time. loadMovies posts one form
 * field holding the encoded request JSON with the current page number. It parses the reply's array
 * into Movie objects carrying id, title, image, language and language color, and appends them to
 * movies. updateList creates the adapter over that same list on the first filled page and only
 * notifies it afterwards. A scroll listener raises page and calls loadMovies again after a
 * one-second delay until an empty array sets isLastPage. The progress bar covers the view for the
 * first request only.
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

public class LatestMovieFragment extends Fragment {

    public RecyclerView recyclerView;
    /**
     * Once the adapter exists it holds this list, so appends here reach the grid; the list is
     * replaced only in onCreateView.
     */
    ArrayList<Movie> movies;
    MovieLoadingAdapter adapter;
    private ProgressBar progressBar;
    private LinearLayout notFoundLayout;

    /**
     * Cleared only in updateList once the list holds a movie, so an empty first reply keeps the
     * full-screen progress for the next request.
     */
    boolean isFirstLoad = true;
    /**
     * Set when a page returns an empty array; after that, scrolling only hides the adapter's
     * loading indicator.
     */
    boolean isLastPage = false;
    /**
     * One-based page number sent with each request; the delayed scroll task raises it and
     * onFailure lowers it after a failed later page.
     */
    private int page = 1;

    private void loadMovies() {

        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();

        Gson gson = new Gson();

        ApiRequest apiRequest = new ApiRequest();

        // Gson turns the ApiRequest's fields into a JSON object so the action value and page can
        // be added before the whole text is encoded into one form parameter.
        JsonObject jsonObject = (JsonObject) gson.toJsonTree(apiRequest);
        jsonObject.addProperty(Placeholders.decode(1876), Placeholders.decode(1877));
        jsonObject.addProperty(Placeholders.decode(1878), page);

        params.put(Placeholders.decode(1879), ApiRequest.encode(jsonObject.toString()));

        client.post(ApiConstants.API_URL, params, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                super.onStart();
                if (isFirstLoad) {
                    setLoading(true);
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                if (isFirstLoad) {
                    setLoading(false);
                }

                String response = new String(responseBody);

                JSONObject rootObject;

                // Counted before parsing, so the catch block can tell whether this reply added any
                // movie.
                int listed = movies.size();
                try {
                    rootObject = new JSONObject(response);
                    JSONArray movieArray = rootObject.getJSONArray(Placeholders.decode(1868));

                    if (movieArray.length() > 0) {
                        for (int i = 0; i < movieArray.length(); i++) {

                            JSONObject movieJson = movieArray.getJSONObject(i);

                            // An entry with this key shows the not-found layout, but updateList
                            // hides it again whenever movies is not empty.
                            if (movieJson.has(Placeholders.decode(1869))) {

                                notFoundLayout.setVisibility(View.VISIBLE);

                            } else {

                                Movie movie = new Movie();

                                // Any missing field makes getString throw, which ends the loop
                                // while keeping the movies already added. Example: with six
                                // entries and the second missing its language, one movie is added,
                                // so onFailure is skipped and updateList shows it.
                                movie.setId(movieJson.getString(Placeholders.decode(1870)));
                                movie.setTitle(movieJson.getString(Placeholders.decode(1871)));
                                movie.setImage(movieJson.getString(Placeholders.decode(1872)));
                                movie.setLanguage(movieJson.getString(Placeholders.decode(1873)));
                                movie.setLanguageColor(movieJson.getString(Placeholders.decode(1874)));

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

                } catch (JSONException e) {
                    e.printStackTrace();
                    // A reply that added nothing fails as a failed request does.
                    if (movies.size() == listed)
                        onFailure(statusCode, headers, responseBody, e);
                }
                // Runs after both a parsed reply and a failed parse.
                updateList();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable throwable) {
                setLoading(false);
                // Pages already shown stay, with the page counter back on the failed page and the
                // loading row hidden. Only an empty list shows the not-found layout.
                if (movies.size() == 0) {
                    notFoundLayout.setVisibility(View.VISIBLE);
                } else {
                    // Example: page 4 fails while items are listed; page drops to 3, and the next
                    // scroll raises it to 4 and requests it again.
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

        // An empty list leaves the adapter uncreated and unnotified.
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

            // The listener is set again on each update; position indexes straight into movies, the
            // list handed to the adapter.
            adapter.setClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(int position) {

                    String id = movies.get(position).getId();

                    Intent intent = new Intent(getActivity(), MovieDetailsActivity.class);
                    // The movie id reaches the details screen as a string extra.
                    intent.putExtra(Placeholders.decode(1159), id);
                    startActivity(intent);

                }
            });
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.row_recyclerview, container, false);

        // The fragment object can outlive its view, so every new view starts over with an empty
        // list at page 1 and with both flags reset.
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

                }else {
                    adapter.hideLoading();
                }
            }
        });

        return rootView;
    }

}
