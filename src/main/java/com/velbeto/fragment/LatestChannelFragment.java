/*
 * Shows channels in a two-column grid, fetched from the API one page at a time, and opens a
 * details screen for a tapped channel. onCreateView resets the shared state, asks for the first
 * page and attaches a scroll listener that asks for each later page. loadChannels posts the
 * request, and its handler appends the parsed items to the channels list before calling
 * showChannels, which builds the adapter once and afterwards only notifies it. The handlers and
 * the scroll listener share the same fields: firstLoad limits the full-screen progress bar to the
 * first request, reachedEnd stops paging, and page is the page sent next.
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

import com.velbeto.adapter.TvItemAdapter;
import com.velbeto.details.TvDetailsActivity;
import com.velbeto.model.Product;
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

public class LatestChannelFragment extends Fragment {

    /**
     * Null until showChannels first sees a non-empty list; onSuccess checks for null before hiding
     * the loading row.
     */
    TvItemAdapter adapter;
    public RecyclerView recyclerView;
    /**
     * Holds every channel received so far, in page order; showChannels passes this list to the
     * adapter, and later pages are appended here before notifyDataSetChanged.
     */
    ArrayList<Product> channels;
    private LinearLayout notFoundLayout;
    private ProgressBar progressBar;
    /**
     * True until showChannels creates the adapter; while it is true, onStart and onSuccess switch
     * the full-screen progress bar on and off.
     */
    boolean firstLoad = true;
    boolean reachedEnd = false;
    /**
     * One-based page number sent with each request; the scroll listener raises it by one before
     * every further request.
     */
    private int page = 1;

    private void loadChannels() {
        AsyncHttpClient httpClient = new AsyncHttpClient();
        RequestParams requestParams = new RequestParams();
        Gson gson = new Gson();
        // Starts from the fields of a new JsonBuilder as a JSON tree, then adds this request's own
        // key/value pair and the page number.
        JsonObject jsonObject = (JsonObject) gson.toJsonTree(new JsonBuilder());

        jsonObject.addProperty(decode(201), decode(202));
        jsonObject.addProperty(decode(203), page);

        // The whole JSON text is passed through JsonBuilder.encode and sent as a single form
        // parameter of the POST.
        requestParams.put(decode(204), JsonBuilder.encode(jsonObject.toString()));

        httpClient.post(ApiConfig.API_URL, requestParams, new AsyncHttpResponseHandler() {
            // Only the first request hides the grid behind the progress bar; later pages load
            // while the grid stays on screen.
            @Override
            public void onStart() {
                super.onStart();
                if (firstLoad)
                    showLoading(true);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if (firstLoad)
                    showLoading(false);
                String result = new String(responseBody);

                // Counted before parsing, so the catch block can tell whether this reply added any
                // channel.
                int listed = channels.size();
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    JSONArray jsonArray = jsonObject.getJSONArray(decode(195));

                    if (jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = jsonArray.getJSONObject(i);
                            // An element carrying this key is not added as a channel and only
                            // makes the not-found layout visible; showChannels hides it again if
                            // the list already holds channels.
                            if (object.has(decode(196))) {
                                notFoundLayout.setVisibility(View.VISIBLE);
                            } else {
                                // getString throws if any of the three fields is absent, so one
                                // incomplete element ends the loop and the rest of that page is
                                // skipped.
                                Product channel = new Product();
                                channel.setId(object.getString(decode(197)));
                                channel.setTitle(object.getString(decode(198)));
                                channel.setImage(object.getString(decode(199)));
                                channels.add(channel);
                            }
                        }
                    } else {
                        // An empty array marks the last page; from then on the scroll listener
                        // only hides the loading row.
                        reachedEnd = true;
                        if (adapter != null)
                            adapter.hideLoading();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A reply that added nothing fails as a failed request does.
                    if (channels.size() == listed)
                        onFailure(statusCode, headers, responseBody, e);
                }
                // Also runs after a parse error, so channels added before the error still reach
                // the grid.
                showChannels();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                showLoading(false);
                // Pages already shown stay, with the page counter back on the failed page and the
                // loading row hidden. Only an empty list shows the not-found layout.
                if (channels.size() == 0) {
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

    private void showChannels() {
        if (channels.size() == 0) {
            notFoundLayout.setVisibility(View.VISIBLE);
        } else {
            notFoundLayout.setVisibility(View.GONE);
            if (firstLoad) {
                firstLoad = false;
                adapter = new TvItemAdapter(getActivity(), channels);
                recyclerView.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }
            // Replaced on every call; the listener reads the list when tapped, so the position
            // maps to the current channel, whose id goes to TvDetailsActivity as an intent extra.
            adapter.setClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    String id = channels.get(position).getId();
                    Intent intent = new Intent(getActivity(), TvDetailsActivity.class);
                    intent.putExtra(decode(200), id);
                    startActivity(intent);

                }
            });

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.row_recyclerview, container, false);
        // Reset here because the view can be rebuilt on the same fragment instance, which would
        // otherwise keep the old list, page number and firstLoad flag.
        channels = new ArrayList<>();
        firstLoad = true;
        reachedEnd = false;
        page = 1;
        notFoundLayout = (LinearLayout) rootView.findViewById(R.id.lyt_not_found);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);

        recyclerView.setHasFixedSize(true);
        final GridLayoutManager manager = new GridLayoutManager(getContext(), 2);
        recyclerView.setLayoutManager(manager);
        // View type 0 spans both columns and fills a whole row; every other type takes one column,
        // so two of them share a row.
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (adapter.getItemViewType(position) != 0) {
                    return 1;
                }
                return 2;
            }
        });

        // Without a connection a toast is shown and no request is made, though the scroll listener
        // below is still attached.
        if (NetworkUtil.isConnected(getActivity()))
            loadChannels();
        else
            Toast.makeText(getActivity(), getString(R.string.conne_msg1), Toast.LENGTH_SHORT).show();

        recyclerView.addOnScrollListener(new EndlessScrollListener(manager) {
            @Override
            public void onLoadMore(int currentPage, int totalItemsCount) {
                if (!reachedEnd) {
                    // The next page is requested one second later on this thread's looper, and
                    // page is raised only when that delayed task runs.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            page = page + 1;
                            loadChannels();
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
