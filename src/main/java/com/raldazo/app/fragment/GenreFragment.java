/*
 * Shows movie genres in a three-column grid, fetched page by page from the API. onCreateView
 * builds the views and sends the first request; the scroll listener then raises page and requests
 * again after one second, until an empty page sets reachedEnd. Each reply appends Genre objects to
 * the shared genres list, and bindGenres creates the adapter on the first non-empty bind or
 * notifies it afterwards. A tap hides this fragment, pushes a MovieFragment with the genre id onto
 * the back stack and sets the toolbar title.
 */
package com.raldazo.app.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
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
import com.raldazo.app.adapter.MovieGenreAdapter;
import com.raldazo.app.albboxl00kale36.MainActivity;
import com.raldazo.app.albboxl00kale36.R;
import com.raldazo.app.model.Genre;
import com.raldazo.app.util.ApiConstants;
import com.raldazo.app.util.ApiRequest;
import com.raldazo.app.util.EndlessScrollListener;
import com.raldazo.app.util.NetworkUtil;
import com.raldazo.app.util.OnItemClickListener;

import io.a.placeholders.Placeholders;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Paged three-column grid of movie genres, the sibling tab of LanguageFragment. A tap opens
 * MovieFragment with the genre id and the genre sort (the second request kind of MovieFragment).
 */
public class GenreFragment extends Fragment {

    public RecyclerView recyclerView;
    MovieGenreAdapter genreAdapter;
    ArrayList<Genre> genres;

    /**
     * True until the first non-empty bind creates the adapter; while it is true a request toggles
     * the progress bar and bindGenres creates rather than notifies.
     */
    boolean firstLoad = true;
    /**
     * Set once a page returns an empty array; after that, scrolling only hides the loading footer.
     */
    boolean reachedEnd = false;
    /**
     * Page number sent with each request, starting at 1 and raised just before each follow-up
     * load.
     */
    private int page = 1;

    private ProgressBar progressBar;
    private LinearLayout notFoundLayout;

    private void loadGenres() {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();

        // The body begins as the JSON tree of a new ApiRequest, gains two properties (one of them
        // the current page) and is sent encoded as a single form parameter.
        JsonObject jsonObject = (JsonObject) new Gson().toJsonTree(new ApiRequest());
        jsonObject.addProperty(Placeholders.decode(1801), Placeholders.decode(1802));
        jsonObject.addProperty(Placeholders.decode(1803), page);
        params.put(Placeholders.decode(1804), ApiRequest.encode(jsonObject.toString()));

        client.post(ApiConstants.API_URL, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                // Only the first load hides the grid behind the progress bar; later pages leave
                // the grid on screen.
                if (firstLoad) showLoading(true);
            }

            @Override
            public void onSuccess(int code, Header[] headers, byte[] result) {
                if (firstLoad) showLoading(false);
                try {
                    // The reply must be a JSON object with an array under the key
                    // Placeholders.decode(1796) returns; anything else throws JSONException, which
                    // is printed, and bindGenres still runs.
                    JSONArray jsonArray = new JSONObject(new String(result)).getJSONArray(Placeholders.decode(1796));
                    if (jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject genreJson = jsonArray.getJSONObject(i);
                            // An entry carrying this key is a no-results marker.
                            if (genreJson.has(Placeholders.decode(1797))) {
                                // The marker adds no genre; if earlier pages filled the list,
                                // bindGenres hides this layout again straight away.
                                notFoundLayout.setVisibility(View.VISIBLE);
                            } else {
                                // getString throws when a key is missing, which abandons the rest
                                // of the page; genres already added from it stay in the list.
                                Genre genre = new Genre();
                                genre.setId(genreJson.getString(Placeholders.decode(1798)));
                                genre.setTitle(genreJson.getString(Placeholders.decode(1799)));
                                genre.setImage(genreJson.getString(Placeholders.decode(1800)));
                                genres.add(genre);
                            }
                        }
                    } else {
                        // An empty page means no more data.
                        reachedEnd = true;
                        // Null check needed because an empty first page arrives before bindGenres
                        // has made any adapter.
                        if (genreAdapter != null)
                            genreAdapter.hideLoading();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs on every success, the empty-page case included, so an empty first reply
                // leaves genres empty and shows the not-found layout.
                bindGenres();
            }

            @Override
            public void onFailure(int code, Header[] headers, byte[] result, Throwable error) {
                // Runs whatever firstLoad is, so a failed later page shows the not-found layout
                // alongside the grid.
                showLoading(false);
                notFoundLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Progress bar and grid are never shown together; showing progress also clears the not-found
     * layout, while hiding it leaves that layout as it was.
     */
    private void showLoading(boolean show) {
        progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
        recyclerView.setVisibility(show ? View.GONE : View.VISIBLE);
        if (show) notFoundLayout.setVisibility(View.GONE);
    }

    private void bindGenres() {
        // Reached with an empty list after an empty first page or a first page that failed to
        // parse.
        if (genres.size() == 0) {
            notFoundLayout.setVisibility(View.VISIBLE);
            return;
        }
        notFoundLayout.setVisibility(View.GONE);
        // Only the first bind creates the adapter; later pages append to the same genres list it
        // was given and just notify it.
        if (firstLoad) {
            firstLoad = false;
            genreAdapter = new MovieGenreAdapter(getActivity(), genres);
            recyclerView.setAdapter(genreAdapter);
        } else {
            genreAdapter.notifyDataSetChanged();
        }

        // A new listener replaces the old one on every bind; it reads the genres list at tap time,
        // so a position always indexes the current list.
        genreAdapter.setListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                String title = genres.get(position).getTitle();

                // The keys MovieFragment reads: the category id, and false for the genre request.
                Bundle bundle = new Bundle();
                bundle.putString(Placeholders.decode(1890), genres.get(position).getId());
                bundle.putBoolean(Placeholders.decode(1891), false);
                MovieFragment movieFragment = new MovieFragment();
                movieFragment.setArguments(bundle);

                // requireActivity throws IllegalStateException when the fragment is not attached
                // to an activity.
                FragmentManager fragmentManager = requireActivity().getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                // Hiding rather than replacing keeps this fragment, its list and its page count
                // alive, so Back shows the same grid without a new request.
                fragmentTransaction.hide(GenreFragment.this);
                // The genre title is both the fragment tag and the back-stack entry name.
                fragmentTransaction.add(R.id.Container, movieFragment, title);
                fragmentTransaction.addToBackStack(title);
                // Allowing state loss lets the commit go through even after the activity has saved
                // its state; such a transaction may be missing after a restore.
                fragmentTransaction.commitAllowingStateLoss();

                ((MainActivity) requireActivity()).setToolbarTitle(title);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.row_recyclerview, container, false);
        genres = new ArrayList<>();

        notFoundLayout = rootView.findViewById(R.id.lyt_not_found);
        progressBar = rootView.findViewById(R.id.progressBar);
        recyclerView = rootView.findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        // Three columns; the span lookup below lets a footer row fill all three.
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 3);
        recyclerView.setLayoutManager(layoutManager);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            // Asked only for rows that exist, and rows exist only once bindGenres has created
            // genreAdapter and attached it.
            @Override
            public int getSpanSize(int position) {
                // The loading footer (view type 0) spans the whole row.
                return (genreAdapter.getItemViewType(position) != 0) ? 1 : 3;
            }
        });

        // Without a connection only a toast appears; no request is sent and the grid stays empty.
        if (NetworkUtil.isConnected(getActivity())) {
            loadGenres();
        } else {
            Toast.makeText(getActivity(), getString(R.string.conne_msg1), Toast.LENGTH_SHORT).show();
        }

        // The scroll listener decides when the end is near; its page argument is ignored in favour
        // of the page field.
        recyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int current_page, int totalItemsCount) {
                if (!reachedEnd) {
                    // Waits one second, then raises page and fetches it: after page 1 loads, a
                    // scroll to the end fires this, and a second later page becomes 2 and
                    // loadGenres sends it.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            page++;
                            loadGenres();
                        }
                    }, 1000L);
                } else {
                    // Past the last page, every further scroll only hides the footer again.
                    genreAdapter.hideLoading();
                }
            }
        });

        return rootView;
    }
}
