/*
 * Shows a three-column grid of series loaded from the API one page at a time, with no query and no
 * visibility check. onCreateView resets the paging state and sends the first request at once when
 * the device is connected. loadPage posts the encoded page request, and its callback appends the
 * parsed items to seriesList and calls updateList. updateList creates the adapter on the first
 * non-empty result and refreshes it afterwards. Scrolling near the end raises page and loads
 * again, until an empty page sets reachedEnd.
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

/**
 * A simple {@link Fragment} subclass.
 */
public class SeriesFragment extends Fragment {

    public RecyclerView recyclerView;
    /**
     * Every loaded item, in order. The adapter is built on this list, and later pages are appended
     * to it before notifyDataSetChanged.
     */
    ArrayList<Series> seriesList;
    TvSeriesLoadingAdapter adapter;
    private ProgressBar progressBar;
    private LinearLayout notFoundLayout;
    /**
     * True until the first non-empty result creates the adapter. While it is true, a starting
     * request shows the progress bar in place of the grid.
     */
    boolean firstLoad = true;
    /**
     * Set by a page with an empty array; it stops later scroll loads.
     */
    boolean reachedEnd = false;
    /**
     * Raised before each scroll load and lowered on failure, so a retry asks for the same page.
     */
    private int page = 1;

    public SeriesFragment() {
    }

    /**
     * Builds the body from a Gson tree of a new ApiRequest plus a fixed property and the page
     * number, encodes it with ApiRequest.encode, and posts it as one form parameter to
     * ApiConstants.API_URL.
     */
    private void loadPage() {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        JsonObject input = (JsonObject) new Gson().toJsonTree(new ApiRequest());
        input.addProperty(Placeholders.decode(1981), Placeholders.decode(1982));
        input.addProperty(Placeholders.decode(1983), page);
        params.put(Placeholders.decode(1984), ApiRequest.encode(input.toString()));
        client.post(ApiConstants.API_URL, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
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
                // Lets the catch block tell whether parsing appended anything before it failed.
                int listed = seriesList.size();
                try {
                    JSONObject rootObject = new JSONObject(response);
                    String listKey = Placeholders.decode(1975);
                    JSONArray seriesArray = rootObject.getJSONArray(listKey);

                    if (seriesArray.length() > 0) {
                        for (int i = 0; i < seriesArray.length(); i++) {
                            JSONObject seriesJson = seriesArray.getJSONObject(i);
                            // An element with the marker key shows the not-found layout. Every
                            // other element must have all three string fields, or getString throws
                            // and parsing stops with the items added so far.
                            if (seriesJson.has(Placeholders.decode(1976))) {
                                notFoundLayout.setVisibility(View.VISIBLE);
                            } else {
                                Series series = new Series();
                                series.setId(seriesJson.getString(Placeholders.decode(1977)));
                                series.setTitle(seriesJson.getString(Placeholders.decode(1978)));
                                series.setImage(seriesJson.getString(Placeholders.decode(1979)));
                                seriesList.add(series);
                            }
                        }
                    } else {
                        // An empty array ends paging. The adapter is still null if the very first
                        // page is empty.
                        reachedEnd = true;
                        if (adapter != null) adapter.hideLoading();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A reply that added nothing fails as a failed request does.
                    if (seriesList.size() == listed)
                        onFailure(statusCode, headers, responseBody, e);
                }
                // Also runs after a caught exception, so any items parsed before it are shown.
                updateList();

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                setLoading(false);
                // Pages already shown stay, with the page counter back on the failed page and the
                // loading row hidden. Only an empty list shows the not-found layout.
                if (seriesList.size() == 0) {
                    notFoundLayout.setVisibility(View.VISIBLE);
                } else {
                    // Moves back to the page that failed, so the next scroll requests it again.
                    page--;
                    adapter.hideLoading();
                }
            }
        });

    }

    /**
     * Passing false shows the grid but leaves notFoundLayout as it is, so updateList alone decides
     * whether it appears.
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
     * The first call with items sets firstLoad to false and attaches the adapter; later calls
     * notify it. With no items it shows only the not-found layout.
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
                    // Reads the id from seriesList at the clicked position and passes it as an
                    // extra to SeriesDetailsActivity.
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
        // A fresh view always starts with an empty list on page 1, so a recreated view loads
        // everything again.
        seriesList = new ArrayList<>();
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
        // View type 0 spans all three columns; any other type takes one cell.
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
        // When offline, only a toast is shown and no request is made until the view is created
        // again.
        if (NetworkUtil.isConnected(getActivity())) {
            loadPage();
        } else {
            Toast.makeText(getActivity(), getString(R.string.conne_msg1), Toast
                    .LENGTH_SHORT).show();
        }
        // The listener's page argument is unused, because the fragment keeps its own counter. Each
        // load is delayed by 1000 ms before page is raised and the request sent.
        recyclerView.addOnScrollListener(new EndlessScrollListener(manager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                if (!reachedEnd) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            SeriesFragment.this.page++;
                            loadPage();
                        }
                    }, 1000);
                } else adapter.hideLoading();
            }
        });
        return view;
    }
}
