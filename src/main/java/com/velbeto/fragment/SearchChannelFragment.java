/*
 * Shows channel search results in a two-column grid, one server page at a time. loadChannels posts
 * the query and the current page, appends the parsed items to channels, then calls updateList.
 * updateList creates the adapter on the first page that has items and only notifies it after that.
 * The request callbacks, both lifecycle entry points and the scroll listener share the flags
 * visibleToUser, loaded, firstPage and noMoreData, plus page. Scrolling raises page and fetches
 * again until an empty reply sets noMoreData.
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

import com.velbeto.adapter.TvItemAdapter;
import com.velbeto.model.Product;
import com.raldazo.app.albboxl00kale36.TVDetailsActivity;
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
 * Pages channel search results for the query argument. The first page is fetched once, by
 * whichever of onCreateView and setUserVisibleHint first sees the fragment both visible and
 * created, and again for each view the fragment builds later.
 */
public class SearchChannelFragment extends Fragment {
    private static final String TAG = Placeholders.decode(279);

    String query;
    ArrayList<Product> channels;
    public RecyclerView recyclerView;
    TvItemAdapter adapter;
    /**
     * Stored by setUserVisibleHint, which can run before onCreateView. onCreateView reads it to
     * decide whether to load straight away.
     */
    boolean visibleToUser = false;
    /**
     * Set once a first load has been attempted for the current view, even when the device was
     * offline and nothing was sent. This keeps the two entry points from both loading.
     */
    boolean loaded = false;
    /**
     * Stays true until updateList first has items. While true, the request callbacks switch the
     * full-screen progress bar, and updateList creates the adapter instead of notifying it.
     */
    boolean firstPage = true;
    /**
     * Set by the first reply whose result array is empty. After that, a scroll to the end only
     * hides the adapter's loading indicator.
     */
    boolean noMoreData = false;
    private ProgressBar progressBar;
    private LinearLayout emptyLayout;

    /**
     * Page number sent with each request, starting at 1.
     */
    private int page = 1;

    public SearchChannelFragment() {
        // Required empty public constructor
    }

    /**
     * The query is kept in the arguments bundle, and onCreateView reads it back from there.
     */
    public static SearchChannelFragment newInstance(String query) {
        SearchChannelFragment fragment = new SearchChannelFragment();
        Bundle bundle = new Bundle();
        bundle.putString(Placeholders.decode(273), query);
        fragment.setArguments(bundle);
        return fragment;
    }

    private void loadChannels() {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        Gson gson = new Gson();
        JsonObject json = (JsonObject) gson.toJsonTree(new JsonBuilder());
        json.addProperty(Placeholders.decode(274), Placeholders.decode(275));
        json.addProperty(Placeholders.decode(276), query);
        // Takes the value of page at the moment of sending, for example 2 after one
        // scroll-triggered load on a fresh view.
        json.addProperty(Placeholders.decode(277), page);

        String data = json.toString();
        params.put(Placeholders.decode(278), JsonBuilder.encode(data));

        client.post(ApiConfig.API_URL, params, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                super.onStart();
                // Only a first-page request hides the grid behind the progress bar. Later pages
                // keep the grid on screen.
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
                // The size before parsing, so the catch below can tell whether this reply added
                // any items.
                int listed = channels.size();
                try {
                    JSONObject object = new JSONObject(response);
                    JSONArray array = object.getJSONArray(Placeholders.decode(265));
                    if (array.length() > 0) {
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject item = array.getJSONObject(i);
                            // An item with this key is not a result. It shows the empty layout and
                            // is skipped, though updateList hides that layout again if the list
                            // ends up non-empty.
                            if (item.has(Placeholders.decode(266))) {
                                emptyLayout.setVisibility(View.VISIBLE);
                                continue;
                            }
                            // Items carrying this other key are skipped without any change on
                            // screen.
                            if (item.has(Placeholders.decode(267))) {
                                continue;
                            }

                            Product channel = new Product();
                            channel.setId(item.getString(Placeholders.decode(268)));
                            channel.setTitle(item.getString(Placeholders.decode(269)));
                            channel.setImage(item.getString(Placeholders.decode(270)));
                            channels.add(channel);
                        }
                    } else {
                        // An empty array ends paging for this view. updateList still runs below,
                        // so an empty first page shows the empty layout.
                        noMoreData = true;
                        // adapter is still null when the very first reply is empty, because
                        // updateList has not created it yet.
                        if (adapter != null) {
                            adapter.hideLoading();
                        }
                    }

                } catch (JSONException e) {
                    // If parsing stops partway through, the items already added stay in the list
                    // and updateList below shows them.
                    e.printStackTrace();
                    // A reply that added nothing fails as a failed request does.
                    if (channels.size() == listed)
                        onFailure(statusCode, headers, body, e);
                }
                // Runs after the catch as well, including after the catch has called onFailure.
                updateList();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable error) {
                // Called by the HTTP client on a failed request, and also from onSuccess when a
                // reply could not be parsed and added nothing.
                showLoading(false);
                // Pages already shown stay, with the page counter back on the failed page and the
                // loading row hidden. Only an empty list shows the empty layout.
                if (channels.size() == 0) {
                    emptyLayout.setVisibility(View.VISIBLE);
                } else {
                    // Example: a scroll raised page from 1 to 2 and the page-2 request failed, so
                    // page goes back to 1. The next scroll load then asks for page 2 again.
                    page--;
                    adapter.hideLoading();
                }
            }
        });
    }

    /**
     * true hides the grid and empty layout behind the progress bar. false shows the grid but
     * leaves the empty layout for updateList to set.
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
        // With nothing to show, the adapter is neither created nor notified. firstPage stays true,
        // so the next reply still uses the full-screen progress bar.
        if (channels.size() == 0) {
            emptyLayout.setVisibility(View.VISIBLE);
            return;
        }

        emptyLayout.setVisibility(View.GONE);

        if (firstPage) {
            // The adapter is created once per view from channels. Later replies append to that
            // same list and only notify the adapter.
            firstPage = false;
            adapter = new TvItemAdapter(getActivity(), channels);
            recyclerView.setAdapter(adapter);
        }else {
            adapter.notifyDataSetChanged();
        }

        // The listener is set again after every update. It reads channels when the tap happens, so
        // position indexes the current contents.
        adapter.setClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                String channelId = channels.get(position).getId();
                Intent intent = new Intent(getActivity(), TVDetailsActivity.class);
                intent.putExtra(Placeholders.decode(1159), channelId);
                startActivity(intent);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.row_recyclerview, container, false);

        if (getArguments() != null) {
            query = getArguments().getString(Placeholders.decode(273));
        }

        // Every new view starts over. Resetting loaded here is what lets a rebuilt view fetch page
        // 1 again.
        channels = new ArrayList<>();
        loaded = false;
        firstPage = true;
        noMoreData = false;
        page = 1;

        emptyLayout = view.findViewById(R.id.lyt_not_found);
        progressBar = view.findViewById(R.id.progressBar);
        recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        int col = 2;
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), col);
        recyclerView.setLayoutManager(gridLayoutManager);

        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Items of view type 0 span both columns. Any other view type fills a single cell.
                if (adapter.getItemViewType(position) != 0) {
                    return 1;
                }
                return 2;
            }
        });

        // Handles the case where the visibility hint arrived before the view existed.
        if (visibleToUser && !loaded) {
            if (NetworkUtil.isConnected(getActivity())) {
                loadChannels();
            } else {
                Toast.makeText(getActivity(), getString(R.string.conne_msg1), Toast.LENGTH_SHORT).show();
            }
            // Set even when offline, so the toast shows once and this view makes no automatic
            // retry.
            loaded = true;
        }

        recyclerView.addOnScrollListener(new EndlessScrollListener(gridLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                if (!noMoreData) {
                    // Waits one second before fetching. The fragment's own page field is raised
                    // inside the delayed task, and the listener's page argument is ignored.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            SearchChannelFragment.this.page += 1;
                            loadChannels();
                        }
                    }, 1000);
                } else {
                    // Paging has ended, so the loading indicator is hidden instead of requesting
                    // again.
                    adapter.hideLoading();
                }
            }
        });
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        this.visibleToUser = isVisibleToUser;
        // Loads only for an attached fragment that has not loaded yet. Before that point,
        // onCreateView uses the stored visibleToUser instead.
        if (this.visibleToUser && this.isAdded() && !loaded) {
            if (NetworkUtil.isConnected(getActivity())) {
                loadChannels();
            } else {
                Toast.makeText(getActivity(), getString(R.string.conne_msg1), Toast.LENGTH_SHORT).show();
            }
            loaded = true;
        }
        super.setUserVisibleHint(isVisibleToUser);
    }
}
