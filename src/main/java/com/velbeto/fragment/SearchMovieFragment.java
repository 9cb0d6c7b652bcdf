/*
 * Shows movie search results in a three-column grid, fetched one server page at a time. loadMovies
 * posts the query and the current page number and adds each parsed movie, with its language and
 * language colour, to movies. It then calls updateList, which builds the adapter once and only
 * notifies it afterwards. The network callbacks, onCreateView, setUserVisibleHint and the scroll
 * listener all share the state in visibleToUser, loaded, firstPage, noMoreData and page.
 * onCreateView resets that state for each view it builds. Each scroll to the end requests the next
 * page, until an empty reply sets noMoreData.
 */
package com.velbeto.fragment;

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
import com.velbeto.model.Movie;
import com.raldazo.app.albboxl00kale36.MovieDetailsActivity;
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
import io.a.placeholders.Placeholders;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Pages movie search results for the query argument. The first page is requested once, by
 * whichever of onCreateView and setUserVisibleHint first finds the fragment both visible and
 * created, and again for each view the fragment builds later.
 */
public class SearchMovieFragment extends Fragment {

    private static final String TAG = Placeholders.decode(296);

    String query;
    ArrayList<Movie> movies;
    public RecyclerView recyclerView;
    MovieRowAdapter adapter;
    /**
     * May be set by setUserVisibleHint before any view exists, and onCreateView checks it then.
     */
    boolean visibleToUser = false;
    /**
     * Records that a first load was tried for this view, including when the device was offline and
     * no request went out. This stops onCreateView and setUserVisibleHint from both loading.
     */
    boolean loaded = false;
    /**
     * True until updateList first finds movies. Until then, the request callbacks toggle the
     * full-screen progress bar, and updateList sets up a new adapter.
     */
    boolean firstPage = true;
    /**
     * Turned on by a reply with an empty result array. After that, scrolling to the end only hides
     * the adapter's loading indicator.
     */
    boolean noMoreData = false;
    private ProgressBar progressBar;
    private LinearLayout emptyLayout;

    /**
     * Page number sent to the server, starting at 1. It goes up before each scroll load and back
     * down when that load fails while movies are already listed.
     */
    private int page = 1;

    public SearchMovieFragment() {
        // Required empty public constructor
    }

    public static SearchMovieFragment newInstance(String query) {
        SearchMovieFragment fragment = new SearchMovieFragment();
        Bundle bundle = new Bundle();
        // The query is stored in the arguments bundle, and onCreateView takes it back out of
        // there.
        bundle.putString(Placeholders.decode(290), query);
        fragment.setArguments(bundle);
        return fragment;
    }


    private void loadMovies() {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        Gson gson = new Gson();
        JsonObject json = (JsonObject) gson.toJsonTree(new JsonBuilder());
        json.addProperty(Placeholders.decode(291), Placeholders.decode(292));
        json.addProperty(Placeholders.decode(293), query);
        // Carries page as it is when the request is built, for example 3 after two scroll loads.
        json.addProperty(Placeholders.decode(294), page);

        String data = json.toString();
        params.put(Placeholders.decode(295), JsonBuilder.encode(data));

        client.post(ApiConfig.API_URL, params, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                super.onStart();
                // The progress bar replaces the grid only for the first page. Later pages load
                // with the grid still visible.
                if (firstPage) {
                    showLoading(true);
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] body) {
                if (firstPage) {
                    showLoading(false);
                }

                String response = new String(body);
                // Records the count before parsing, so the catch can tell a reply that added
                // nothing from one that added some movies.
                int listed = movies.size();
                try {
                    JSONObject object = new JSONObject(response);
                    JSONArray array = object.getJSONArray(Placeholders.decode(280));
                    if (array.length() > 0) {
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject item = array.getJSONObject(i);
                            // An item with this key is not a movie. It makes the empty layout
                            // visible and is skipped, and updateList hides the layout again if
                            // movies is non-empty.
                            if (item.has(Placeholders.decode(281))) {
                                emptyLayout.setVisibility(View.VISIBLE);
                                continue;
                            }
                            // Items with this key are skipped and nothing on screen changes.
                            if (item.has(Placeholders.decode(282))) {
                                continue;
                            }

                            Movie movie = new Movie();
                            movie.setId(item.getString(Placeholders.decode(283)));
                            movie.setTitle(item.getString(Placeholders.decode(284)));
                            movie.setImage(item.getString(Placeholders.decode(285)));
                            // Language and its colour are read as strings. Any missing key throws
                            // and ends parsing of this reply.
                            movie.setLanguage(item.getString(Placeholders.decode(286)));
                            movie.setLanguageColor(item.getString(Placeholders.decode(287)));
                            movies.add(movie);
                        }
                    } else {
                        // An empty array stops further paging. updateList still runs, so an empty
                        // first page ends on the empty layout.
                        noMoreData = true;
                        // The adapter is still null if the first reply is already empty, because
                        // updateList has not created it yet.
                        if (adapter != null) {
                            adapter.hideLoading();
                        }
                    }
                } catch (JSONException e) {
                    // Movies parsed before the failing item stay in the list and are shown by
                    // updateList below.
                    e.printStackTrace();
                    // A reply that added nothing fails as a failed request does.
                    if (movies.size() == listed)
                        onFailure(statusCode, headers, body, e);
                }
                // Reached after the catch too, so the list refreshes even after onFailure was
                // called from there.
                updateList();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable error) {
                // Also called from onSuccess when a reply failed to parse and added nothing.
                showLoading(false);
                // Pages already shown stay, with the page counter back on the failed page and the
                // loading row hidden. Only an empty list shows the empty layout.
                if (movies.size() == 0) {
                    emptyLayout.setVisibility(View.VISIBLE);
                } else {
                    // Example: page had gone from 2 to 3 and the page-3 request failed, so page
                    // returns to 2. The next scroll load asks for page 3 again.
                    page--;
                    adapter.hideLoading();
                }
            }
        });
    }

    /**
     * true puts the progress bar in place of the grid and empty layout. false brings the grid back
     * but leaves the empty layout alone for updateList.
     */
    private void showLoading(boolean loading) {
        if (loading) {
            progressBar.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.GONE);
        } else {
            progressBar.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    private void updateList() {
        // With no movies, the adapter is left untouched and firstPage stays true. The next reply
        // therefore still uses the full-screen progress bar.
        if (movies.size() == 0) {
            emptyLayout.setVisibility(View.VISIBLE);
            return;
        }

        emptyLayout.setVisibility(View.GONE);

        if (firstPage) {
            // The adapter is made once per view from movies. Later pages are appended to movies
            // and the adapter is only notified.
            firstPage = false;
            adapter = new MovieRowAdapter(getActivity(), movies);
            recyclerView.setAdapter(adapter);
        }else {
            adapter.notifyDataSetChanged();
        }

        // The tap listener is set again after every update.
        adapter.setListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // The movie's id is passed as the id extra. The list is read at tap time,
                // so the position matches the current contents.
                String movieId = movies.get(position).getId();
                Intent intent = new Intent(getActivity(), MovieDetailsActivity.class);
                intent.putExtra(Placeholders.decode(1159), movieId);
                startActivity(intent);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.row_recyclerview, container, false);

        if (getArguments() != null) {
            query = getArguments().getString(Placeholders.decode(290));
        }

        // Every new view starts a new search, and clearing loaded lets a rebuilt view fetch page 1
        // again.
        movies = new ArrayList<>();
        loaded = false;
        firstPage = true;
        noMoreData = false;
        page = 1;
        emptyLayout = view.findViewById(R.id.lyt_not_found);
        progressBar = view.findViewById(R.id.progressBar);
        recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        int col = 3;
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), col);
        recyclerView.setLayoutManager(gridLayoutManager);

        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // A view-type-0 item takes the full row of three cells. Any other view type takes
                // one cell.
                if (adapter.getItemViewType(position) != 0) {
                    return 1;
                }
                return 3;
            }
        });

        // Covers a visibility hint that arrived before this view was created.
        if (visibleToUser && !loaded) {
            if (NetworkUtil.isConnected(getActivity())) {
                loadMovies();
            } else {
                Toast.makeText(getActivity(), getString(R.string.conne_msg1), Toast.LENGTH_SHORT).show();
            }
            // Set even without a network, so the offline toast appears once and this view does not
            // retry by itself.
            loaded = true;
        }

        recyclerView.addOnScrollListener(new EndlessScrollListener(gridLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                if (!noMoreData) {
                    // The next page is requested after one second. page is raised inside the
                    // delayed task, and the listener's own page argument goes unused.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            SearchMovieFragment.this.page += 1;
                            loadMovies();
                        }
                    }, 1000);
                } else {
                    // Once paging has ended, the loading indicator is hidden and no request is
                    // made.
                    adapter.hideLoading();
                }
            }
        });
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        this.visibleToUser = isVisibleToUser;
        // Loads only when the fragment is attached and has not loaded yet. Before attachment,
        // onCreateView acts on the stored visibleToUser.
        if (this.visibleToUser && this.isAdded() && !loaded) {
            if (NetworkUtil.isConnected(getActivity())) {
                loadMovies();
            } else {
                Toast.makeText(getActivity(), getString(R.string.conne_msg1), Toast.LENGTH_SHORT).show();
            }
            loaded = true;
        }
        super.setUserVisibleHint(isVisibleToUser);
    }
}
