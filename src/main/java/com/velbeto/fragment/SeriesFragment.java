/*
 * Shows a three-column grid of series fetched page by page from the API, with no category and no
 * visibility check: the first page is requested as soon as the view is created. loadPage posts an
 * encoded page request, and its handler appends parsed items to the shared items list and calls
 * updateList. updateList creates the adapter on the first non-empty page and notifies it after
 * that. The endless scroll listener raises the page and loads again until an empty page sets
 * reachedEnd. A failed page steps the counter back so the next scroll asks for it again.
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

import com.velbeto.adapter.TvSeriesLoadingAdapter;
import com.velbeto.details.SeriesDetailsActivity2;
import com.velbeto.model.Channel;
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

public class SeriesFragment extends Fragment {
    public RecyclerView recyclerView;
    ArrayList<Channel> items;
    /**
     * True until the first non-empty page has created the adapter; while true, requests show the
     * full-screen progress bar.
     */
    boolean firstLoad = true;
    /**
     * Once true, scroll events only hide the loading row and no further page is requested.
     */
    boolean reachedEnd = false;
    TvSeriesLoadingAdapter adapter;
    private LinearLayout notFoundLayout;
    private ProgressBar progressBar;
    /**
     * One-based number of the page last requested.
     */
    private int page = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.row_recyclerview, container, false);

        // Fields outlive the view, so each new view starts again from page 1 with an empty list.
        items = new ArrayList<>();
        firstLoad = true;
        reachedEnd = false;
        page = 1;

        notFoundLayout = (LinearLayout) v.findViewById(R.id.lyt_not_found);
        progressBar = (ProgressBar) v.findViewById(R.id.progressBar);

        recyclerView = (RecyclerView) v.findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);

        final GridLayoutManager manager = new GridLayoutManager(getContext(), 3);
        recyclerView.setLayoutManager(manager);
        // A position whose view type is 0 fills all three spans; every other type takes one,
        // giving three items per row.
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // item type 0 spans the whole row
                if (adapter.getItemViewType(position) != 0) {
                    return 1;
                }
                return 3;
            }
        });

        // The first page is requested right away; when offline only a toast is shown and no
        // request is made here.
        if (NetworkUtil.isConnected(getActivity())) {

            loadPage();
        } else {
            Toast.makeText(getActivity(), getString(R.string.conne_msg1), Toast.LENGTH_SHORT).show();
        }

        recyclerView.addOnScrollListener(new EndlessScrollListener(manager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                if (!reachedEnd) {
                    // Further pages wait one second on a main-thread Handler before loading.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The listener's page argument shadows the field, so the fragment's
                            // counter is reached through SeriesFragment.this; it goes up by
                            // exactly one per call.
                            SeriesFragment.this.page++;
                            loadPage();
                        }
                    }, 1000);
                } else {
                    // Reached on every scroll event after an empty page arrived.
                    adapter.hideLoading();
                }
            }
        });

        return v;
    }

    private void loadPage() {
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        RequestParams params = new RequestParams();

        // The body is a JsonBuilder serialized by Gson plus a fixed value and the page number;
        // unlike the search screen, no category is sent.
        JsonObject object = (JsonObject) new Gson().toJsonTree(new JsonBuilder());
        object.addProperty(Placeholders.decode(318), Placeholders.decode(319));

        object.addProperty(Placeholders.decode(320), page);

        // The JSON text is encoded by JsonBuilder.encode and posted as one form parameter to
        // ApiConfig.API_URL.
        params.put(Placeholders.decode(321), JsonBuilder.encode(object.toString()));

        asyncHttpClient.post(ApiConfig.API_URL, params, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                super.onStart();

                // Later pages keep the list on screen; only the first swaps it for the progress
                // bar.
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
                // Item count before parsing, compared after a parse error to decide whether the
                // reply counts as a failure. Example: 0 before and still 0 after means failure and
                // the not-found layout.
                int listed = items.size();
                try {
                    JSONObject jsonObject = new JSONObject(response);

                    JSONArray jsonArray = jsonObject.getJSONArray(Placeholders.decode(312));
                    // An empty array means there are no more pages.
                    if (jsonArray.length() > 0) {

                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = jsonArray.getJSONObject(i);
                            // An element with the marker key shows the not-found layout instead of
                            // becoming an item. A missing id, title or image throws and ends the
                            // loop with the earlier items kept.
                            if (object.has(Placeholders.decode(313))) {
                                notFoundLayout.setVisibility(View.VISIBLE);


                            } else {
                                Channel series = new Channel();
                                series.setId(object.getString(Placeholders.decode(314)));
                                series.setTitle(object.getString(Placeholders.decode(315)));
                                series.setImage(object.getString(Placeholders.decode(316)));
                                items.add(series);
                            }
                        }
                    } else {
                        reachedEnd = true;
                        if (adapter != null) {
                            adapter.hideLoading();
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    // A reply that added nothing fails as a failed request does.
                    if (items.size() == listed)
                        onFailure(statusCode, headers, responseBody, e);
                }

                // Also runs after a parse error, so items read before the error are displayed.
                updateList();

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

                // Restores the list if this was the first page, which had hidden it.
                setLoading(false);

                // Pages already shown stay, with the page counter back on the failed page and the
                // loading row hidden. Only an empty list shows the not-found layout.
                if (items.size() == 0) {
                    notFoundLayout.setVisibility(View.VISIBLE);
                } else {
                    // Example: if page 4 fails, the counter drops to 3 and the next onLoadMore
                    // requests page 4 again.
                    page--;
                    adapter.hideLoading();
                }

            }
        });

    }

    /**
     * Hiding the spinner leaves the not-found layout as it is; updateList and onFailure decide it.
     */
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


    /**
     * Creates and attaches the adapter on the first non-empty update, clearing firstLoad; later
     * updates reuse it and only call notifyDataSetChanged.
     */
    private void updateList() {

        if (items.size() == 0) {
            notFoundLayout.setVisibility(View.VISIBLE);

        } else {
            notFoundLayout.setVisibility(View.GONE);
            if (firstLoad) {
                firstLoad = false;
                adapter = new TvSeriesLoadingAdapter(getActivity(), items);
                recyclerView.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }

            // Replaced on each update; a click takes the id at that position in items and opens
            // SeriesDetailsActivity2 with it.
            adapter.setListener(new OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    String seriesId = items.get(position).getId();
                    Intent intent = new Intent(getActivity(), SeriesDetailsActivity2.class);
                    intent.putExtra(Placeholders.decode(317), seriesId);
                    startActivity(intent);
                }
            });

        }
    }
}
