/*
 * Shows a three-column grid of series search results for the category passed in the fragment
 * arguments, fetched page by page from the API. The first page is requested from onCreateView or
 * setUserVisibleHint, guarded by the loaded flag. Later pages come from the endless scroll
 * listener. loadPage posts an encoded JSON request, and its response handler appends parsed items
 * to the shared items list and then calls updateList. updateList creates the adapter on the first
 * non-empty result and only notifies it after that. reachedEnd stops paging once a page comes back
 * with an empty array.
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

public class SearchSeriesFragment extends Fragment {

    private static final String TAG = Placeholders.decode(311);
    public RecyclerView recyclerView;
    ArrayList<Channel> items;

    String category;
    /**
     * visibleToUser and loaded let the first load start from either onCreateView or
     * setUserVisibleHint, whichever runs second, once per view. firstLoad controls the full-screen
     * spinner and the creation of the adapter.
     */
    boolean visibleToUser = false;
    boolean loaded = false;
    boolean firstLoad = true;
    /**
     * Set when a page arrives with an empty array; after that, scroll events only hide the
     * adapter's loading row instead of requesting more.
     */
    boolean reachedEnd = false;
    TvSeriesLoadingAdapter adapter;
    private LinearLayout notFoundLayout;
    private ProgressBar progressBar;
    /**
     * One-based page number sent with each request; raised before each further load and lowered
     * again when that load fails.
     */
    private int page = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.row_recyclerview, container, false);

        if (getArguments() != null) {
            // Without arguments, category keeps its current value (null on a new instance) and
            // goes into the request as it is.
            category = getArguments().getString(Placeholders.decode(305));
        }

        // The fragment instance can outlive its view, so the list, flags and page counter are
        // reset for each new view; otherwise an old list and page count would carry into the new
        // RecyclerView.
        items = new ArrayList<>();
        loaded = false;
        firstLoad = true;
        reachedEnd = false;
        page = 1;

        notFoundLayout = (LinearLayout) v.findViewById(R.id.lyt_not_found);
        progressBar = (ProgressBar) v.findViewById(R.id.progressBar);

        recyclerView = (RecyclerView) v.findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);

        final GridLayoutManager manager = new GridLayoutManager(getContext(), 3);
        recyclerView.setLayoutManager(manager);
        // Every view type other than 0 takes one of the three spans, so ordinary items sit three
        // to a row.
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


        // Covers the case where the visibility hint arrived before the view existed; when the hint
        // comes later, setUserVisibleHint starts the load instead.
        if (visibleToUser && !loaded) {

            if (NetworkUtil.isConnected(getActivity())) {

                loadPage();
            } else {
                Toast.makeText(getActivity(), getString(R.string.conne_msg1), Toast.LENGTH_SHORT).show();
            }

            // Set even when offline, so for this view neither path requests the first page again;
            // only a new onCreateView clears it.
            loaded = true;
        }

        recyclerView.addOnScrollListener(new EndlessScrollListener(manager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                if (!reachedEnd) {
                    // Each further page is requested one second later through a Handler on the
                    // main thread.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The listener's own page argument shadows the field, so the
                            // fragment's counter is reached through SearchSeriesFragment.this and
                            // moves one page per call.
                            SearchSeriesFragment.this.page++;
                            loadPage();
                        }
                    }, 1000);
                } else {
                    adapter.hideLoading();
                }
            }
        });

        return v;
    }

    private void loadPage() {
        // Each page request uses its own client instance.
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        RequestParams params = new RequestParams();

        // The request body starts as a new JsonBuilder serialized by Gson, then gets a fixed
        // value, the category and the current page number as added properties.
        JsonObject object = (JsonObject) new Gson().toJsonTree(new JsonBuilder());
        object.addProperty(Placeholders.decode(306), Placeholders.decode(307));
        object.addProperty(Placeholders.decode(308), category);
        object.addProperty(Placeholders.decode(309), page);

        // The whole JSON text goes through JsonBuilder.encode and is sent as a single form
        // parameter in a POST to ApiConfig.API_URL.
        params.put(Placeholders.decode(310), JsonBuilder.encode(object.toString()));

        asyncHttpClient.post(ApiConfig.API_URL, params, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                super.onStart();

                // Only the first page swaps the list for the full-screen progress bar; later pages
                // keep the list visible while loading.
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
                // Counts items before parsing, so a reply that throws partway still counts as
                // success if it added anything. Example: with 12 items listed and 5 parsed before
                // the error, the size is 17, onFailure is skipped and updateList shows all 17.
                int listed = items.size();
                try {
                    JSONObject jsonObject = new JSONObject(response);

                    JSONArray jsonArray = jsonObject.getJSONArray(Placeholders.decode(297));
                    if (jsonArray.length() > 0) {

                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = jsonArray.getJSONObject(i);
                            // An element with the first marker key only shows the not-found
                            // layout, one with the second marker key is skipped, and any other
                            // becomes a Channel. getString throws on a missing id, title or image
                            // and ends the loop.
                            if (object.has(Placeholders.decode(298))) {
                                notFoundLayout.setVisibility(View.VISIBLE);


                            } else if (object.has(Placeholders.decode(299))) {

                            } else {
                                Channel series = new Channel();
                                series.setId(object.getString(Placeholders.decode(300)));
                                series.setTitle(object.getString(Placeholders.decode(301)));
                                series.setImage(object.getString(Placeholders.decode(302)));
                                items.add(series);
                            }
                        }
                    } else {
                        // An empty array marks the last page; the adapter may still be null here
                        // if nothing was ever listed.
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

                // Runs after a parse error too, so items parsed before the error are still shown.
                updateList();

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

                // Also brings the list back when the failing request was the first page.
                setLoading(false);

                // Pages already shown stay, with the page counter back on the failed page and the
                // loading row hidden. Only an empty list shows the not-found layout.
                if (items.size() == 0) {
                    notFoundLayout.setVisibility(View.VISIBLE);
                } else {
                    // Example: a failed page 3 leaves the counter at 2, so the next onLoadMore
                    // raises it back to 3 and asks for the same page.
                    page--;
                    adapter.hideLoading();
                }

            }
        });

    }

    /**
     * true hides both the list and the not-found layout behind the progress bar; false shows the
     * list but leaves the not-found layout for updateList or onFailure to set.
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
     * An empty list shows only the not-found layout and leaves the adapter untouched; after the
     * first non-empty result the same adapter is kept and only told that the data changed.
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

            // Set again on every update; it reads the id from items at the clicked position and
            // opens SeriesDetailsActivity2 with it as an extra.
            adapter.setListener(new OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    String seriesId = items.get(position).getId();
                    Intent intent = new Intent(getActivity(), SeriesDetailsActivity2.class);
                    intent.putExtra(Placeholders.decode(303), seriesId);
                    startActivity(intent);
                }
            });

        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Stored before anything else so that onCreateView can act on it if the view is built
        // later.
        this.visibleToUser = isVisibleToUser;

        if (isVisibleToUser) {

            // Before the fragment is added, only the flag is kept and onCreateView starts the load
            // once visibleToUser is true.
            if (isAdded() && !loaded) {

                if (NetworkUtil.isConnected(getActivity())) {

                    loadPage();
                } else {
                    Toast.makeText(getActivity(), getString(R.string.conne_msg1), Toast.LENGTH_SHORT).show();
                }

                loaded = true;

            }
        }


        super.setUserVisibleHint(isVisibleToUser);


    }

}
