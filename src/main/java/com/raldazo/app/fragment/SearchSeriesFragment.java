/*
 * Shows a three-column grid of series that match a search query, fetched from the API one page at
 * a time. newInstance puts the query in the arguments, and onCreateView reads it back, resets the
 * paging state and starts the first request if the fragment is already visible; otherwise
 * setUserVisibleHint starts it later. loadPage posts an encoded request for the current page. Its
 * callback appends the parsed items to seriesList and calls updateList, which creates the adapter
 * on the first non-empty result and refreshes it after that. Scrolling near the end raises page
 * and calls loadPage again, until an empty page sets reachedEnd.
 */
package com.raldazo.app.fragment;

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
import com.raldazo.app.adapter.TvSeriesLoadingAdapter;
import com.raldazo.app.albboxl00kale36.R;
import com.raldazo.app.albboxl00kale36.SeriesDetailsActivity;
import com.raldazo.app.model.Series;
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

public class SearchSeriesFragment extends Fragment {

    private static final String TAG = Placeholders.decode(1974);
    public RecyclerView recyclerView;
    /**
     * Holds every item loaded so far. The adapter is built on this list, and later pages are
     * appended to it before notifyDataSetChanged is called.
     */
    ArrayList<Series> seriesList;
    TvSeriesLoadingAdapter adapter;
    String query;
    private ProgressBar progressBar;
    private LinearLayout notFoundLayout;
    /**
     * userVisible and requested together make the first fetch run once for each view, whether the
     * visibility hint arrives before or after the view is created.
     */
    boolean userVisible = false;
    boolean requested = false;
    /**
     * Stays true until updateList first has items and creates the adapter. While it is true, a
     * starting request swaps the grid for the progress bar.
     */
    boolean firstLoad = true;
    /**
     * Set when a page returns an empty array. After that, scrolling only hides the adapter's
     * loading row and sends no more requests.
     */
    boolean reachedEnd = false;
    /**
     * Page number sent with each request, starting at 1. It is raised before each scroll load and
     * lowered again on failure, so the next scroll asks for the same page.
     */
    private int page = 1;

    public SearchSeriesFragment() {
    }

    public static SearchSeriesFragment newInstance(String query) {
        SearchSeriesFragment fragment = new SearchSeriesFragment();
        Bundle bundle = new Bundle();
        // This key must match the one onCreateView reads, or the query arrives as null.
        bundle.putString(Placeholders.decode(1968), query);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Turns a new ApiRequest into a Gson tree and adds three properties, one of them the query and
     * one the current page. ApiRequest.encode encodes the result, which is sent as a single form
     * parameter in a POST to ApiConstants.API_URL. The handler runs later and reads page,
     * firstLoad and seriesList as they are at that time.
     */
    private void loadPage() {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        JsonObject input = (JsonObject) new Gson().toJsonTree(new ApiRequest());
        input.addProperty(Placeholders.decode(1969), Placeholders.decode(1970));
        input.addProperty(Placeholders.decode(1971), query);
        input.addProperty(Placeholders.decode(1972), page);
        params.put(Placeholders.decode(1973), ApiRequest.encode(input.toString()));
        client.post(ApiConstants.API_URL, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                // Later pages keep the grid on screen and rely on the adapter's loading row.
                if (firstLoad) {
                    setLoading(true);
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if (firstLoad) {
                    setLoading(false);
                }
                String response = new String(responseBody);
                // The list size before parsing lets the catch block tell whether any item was
                // appended before an exception.
                int listed = seriesList.size();
                try {
                    JSONObject rootObject = new JSONObject(response);
                    String listKey = Placeholders.decode(1960);
                    // getJSONArray throws JSONException when the key is missing or its value is
                    // not an array, which sends control to the catch block.
                    JSONArray seriesArray = rootObject.getJSONArray(listKey);

                    if (seriesArray.length() > 0) {
                        for (int i = 0; i < seriesArray.length(); i++) {
                            JSONObject seriesJson = seriesArray.getJSONObject(i);
                            // An element with the first marker key shows the not-found layout, and
                            // an element with the second key is skipped. Any other element must
                            // have all three string fields. Example: with two elements where the
                            // second lacks a field, one item is appended, the exception leaves
                            // size 1 against listed 0, onFailure is not called, and updateList
                            // shows that one item.
                            if (seriesJson.has(Placeholders.decode(1961))) {
                                notFoundLayout.setVisibility(View.VISIBLE);
                            } else if (!seriesJson.has(Placeholders.decode(1962))) {
                                Series series = new Series();
                                series.setId(seriesJson.getString(Placeholders.decode(1963)));
                                series.setTitle(seriesJson.getString(Placeholders.decode(1964)));
                                series.setImage(seriesJson.getString(Placeholders.decode(1965)));
                                seriesList.add(series);
                            }
                        }
                    } else {
                        // On the very first page the adapter does not exist yet, hence the null
                        // check.
                        reachedEnd = true;
                        if (adapter != null) adapter.hideLoading();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A reply that added nothing fails as a failed request does.
                    if (seriesList.size() == listed)
                        onFailure(statusCode, headers, responseBody, e);
                }
                // Runs after a caught exception as well. With an empty list it only shows the
                // not-found layout.
                updateList();

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // Unlike onStart, this runs whatever firstLoad is, so the progress bar is always
                // cleared.
                setLoading(false);
                // Pages already shown stay, with the page counter back on the failed page and the
                // loading row hidden. Only an empty list shows the not-found layout.
                if (seriesList.size() == 0) {
                    notFoundLayout.setVisibility(View.VISIBLE);
                } else {
                    page--;
                    adapter.hideLoading();
                }
            }
        });

    }

    /**
     * Passing true leaves only the progress bar visible. Passing false shows the grid but leaves
     * notFoundLayout alone, so updateList decides whether it appears.
     */
    private void setLoading(boolean show) {
        if (show) {
            progressBar.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            notFoundLayout.setVisibility(View.GONE);
        } else {
            progressBar.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The first call that has items sets firstLoad to false and attaches a new adapter; later
     * calls only notify it. The click listener is set again on every call.
     */
    private void updateList() {
        if (seriesList.size() == 0) {
            notFoundLayout.setVisibility(View.VISIBLE);
        } else {
            notFoundLayout.setVisibility(View.GONE);
            if (firstLoad) {
                firstLoad = false;
                adapter = new TvSeriesLoadingAdapter(getActivity(), seriesList);
                recyclerView.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }
            adapter.setClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    // The position indexes seriesList directly, and the id of the item there is
                    // passed to SeriesDetailsActivity as an extra.
                    String selectedItemId = seriesList.get(position).getId();
                    Intent detailIntent = new Intent(getActivity(), SeriesDetailsActivity.class);
                    detailIntent.putExtra(Placeholders.decode(1159), selectedItemId);
                    startActivity(detailIntent);
                }
            });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.row_recyclerview, container, false);

        if (getArguments() != null) {
            query = getArguments().getString(Placeholders.decode(1968));
        }
        // Every new view starts from an empty list on page 1, so a recreated view fetches again
        // from the start.
        seriesList = new ArrayList<>();
        // Clearing requested lets the fetch below, or a later visibility hint, run once for this
        // new view.
        requested = false;
        firstLoad = true;
        reachedEnd = false;
        page = 1;
        notFoundLayout = view.findViewById(R.id.lyt_not_found);
        progressBar = view.findViewById(R.id.progressBar);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        final int columns = 3;
        GridLayoutManager manager = new GridLayoutManager(getContext(), columns);
        recyclerView.setLayoutManager(manager);
        // Rows whose view type is 0 fill all three columns; every other row takes one cell.
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                switch (adapter.getItemViewType(position)) {
                    case 0:
                        return columns;
                    default:
                        return 1;
                }
            }
        });
        // requested is set even when the device is offline, so no further hint retries the fetch
        // for this view.
        if (userVisible && !requested) {
            if (NetworkUtil.isConnected(getActivity())) {
                loadPage();
            } else {
                Toast.makeText(getActivity(), getString(R.string.conne_msg1), Toast
                        .LENGTH_SHORT).show();
            }
            requested = true;
        }

        // The listener's own page argument is ignored and the fragment's counter is used instead.
        // Each load waits 1000 ms before it raises page and posts the request.
        recyclerView.addOnScrollListener(new EndlessScrollListener(manager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                if (!reachedEnd) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            SearchSeriesFragment.this.page++;
                            loadPage();
                        }
                    }, 1000);
                } else adapter.hideLoading();
            }
        });
        return view;
    }

    /**
     * Before the fragment is added there is no view, so only userVisible is recorded and
     * onCreateView makes the first request.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        userVisible = isVisibleToUser;
        if (isVisibleToUser && isAdded() && !requested) {
            if (NetworkUtil.isConnected(getActivity())) {
                loadPage();
            } else {
                Toast.makeText(getActivity(), getString(R.string.conne_msg1), Toast
                        .LENGTH_SHORT).show();
            }
            requested = true;
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

}
