/*
 * Shows a two-column grid of channels that grows one page at a time. loadChannels posts a single
 * form field holding the encoded request JSON with the current page number. It parses the reply's
 * array into TvShow objects appended to channels, and updateList then either creates the adapter
 * over that same list or tells it the list changed. A scroll listener raises page and calls
 * loadChannels again after a one-second delay, until a reply with an empty array sets isLastPage.
 * Only the first request swaps the whole view for the progress bar; later pages rely on the
 * adapter's own loading indicator, which hideLoading removes.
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
import com.raldazo.app.adapter.TvShowAdapter;
import com.raldazo.app.albboxl00kale36.R;
import com.raldazo.app.albboxl00kale36.TVDetailsActivity;
import com.raldazo.app.model.TvShow;
import com.raldazo.app.util.ApiConstants;
import com.raldazo.app.util.ApiRequest;
import com.raldazo.app.util.EndlessScrollListener;
import com.raldazo.app.util.NetworkUtil;
import com.raldazo.app.util.OnItemClickListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LatestChannelFragment extends Fragment {

    public RecyclerView recyclerView;
    /**
     * Once the adapter exists it holds this list, so appends here are what later pages show; the
     * list is replaced only in onCreateView.
     */
    ArrayList<TvShow> channels;
    TvShowAdapter adapter;
    private ProgressBar progressBar;
    private LinearLayout notFoundLayout;

    /**
     * Stays true until a reply leaves at least one channel listed, so after an empty first reply
     * the next request shows the full-screen progress again.
     */
    boolean isFirstLoad = true;
    /**
     * Set when a page comes back with an empty array; from then on scrolling only hides the
     * adapter's loading indicator.
     */
    boolean isLastPage = false;
    /**
     * One-based page number sent with every request; the delayed scroll task raises it and
     * onFailure lowers it when a later page fails.
     */
    private int page = 1;
    private void loadChannels() {

        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();

        Gson gson = new Gson();

        ApiRequest apiRequest = new ApiRequest();

        // Gson turns the ApiRequest's fields into a JSON object, so the action value and page can
        // be added beside them before the whole text is encoded into one form parameter.
        JsonObject jsonObject = (JsonObject) gson.toJsonTree(apiRequest);
        jsonObject.addProperty(Placeholders.decode(1864), Placeholders.decode(1865));
        jsonObject.addProperty(Placeholders.decode(1866), page);

        params.put(Placeholders.decode(1867), ApiRequest.encode(jsonObject.toString()));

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

                // Counted before parsing, so the catch block can tell whether this reply added
                // anything.
                int listed = channels.size();
                try {
                    rootObject = new JSONObject(response);
                    JSONArray channelArray = rootObject.getJSONArray(Placeholders.decode(1858));

                    if (channelArray.length() > 0) {
                        for (int i = 0; i < channelArray.length(); i++) {

                            JSONObject channelJson = channelArray.getJSONObject(i);

                            // An entry with this key marks no results and shows the not-found
                            // layout, but updateList hides it again whenever the list already
                            // holds any channel.
                            if (channelJson.has(Placeholders.decode(1859))) {

                                notFoundLayout.setVisibility(View.VISIBLE);

                            } else {

                                TvShow tvShow = new TvShow();

                                // getString throws JSONException when a field is missing, which
                                // ends the loop while keeping the channels added before that
                                // entry. Example: with five entries and the fourth missing its
                                // title, three are added, listed differs from the new size, so
                                // onFailure is skipped and updateList shows the three.
                                tvShow.setId(channelJson.getString(Placeholders.decode(1860)));
                                tvShow.setTitle(channelJson.getString(Placeholders.decode(1861)));
                                tvShow.setImage(channelJson.getString(Placeholders.decode(1862)));

                                channels.add(tvShow);

                            }

                        }

                    }else {
                        // On the first page the adapter is still null, so only the flag is set,
                        // and updateList then shows the not-found layout for the empty list.
                        isLastPage = true;
                        if(adapter != null){
                            adapter.hideLoading();
                        }

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    // A reply that added nothing fails as a failed request does.
                    if (channels.size() == listed)
                        onFailure(statusCode, headers, responseBody, e);
                }

                // Runs after a parsed reply and after a failed parse alike.
                updateList();

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable throwable) {
                setLoading(false);
                // Pages already shown stay, with the page counter back on the failed page and the
                // loading row hidden. Only an empty list shows the not-found layout.
                if (channels.size() == 0) {
                    notFoundLayout.setVisibility(View.VISIBLE);
                } else {
                    // Example: page 3 fails while items are listed; page drops to 2, and the next
                    // scroll raises it to 3 and asks for that page again.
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

        // With no channels the adapter is neither created nor notified.
        if (channels.size() == 0) {

            notFoundLayout.setVisibility(View.VISIBLE);

        } else {

            notFoundLayout.setVisibility(View.GONE);

            if (isFirstLoad) {

                isFirstLoad = false;
                // The adapter holds this same list instance, so items appended by later pages
                // appear after notifyDataSetChanged.
                adapter = new TvShowAdapter(getActivity(), channels);
                recyclerView.setAdapter(adapter);

            }else{
                adapter.notifyDataSetChanged();
            }

            // The listener is set again on every update; position indexes straight into channels,
            // the list handed to the adapter.
            adapter.setListener(new OnItemClickListener() {
                @Override
                public void onItemClick(int position) {

                    String id = channels.get(position).getId();

                    Intent intent = new Intent(getActivity(), TVDetailsActivity.class);
                    // The channel id reaches the details screen as a string extra.
                    intent.putExtra(Placeholders.decode(1159), id);
                    startActivity(intent);

                }
            });
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.row_recyclerview, container, false);

        // The fragment object can outlive its view, so each new view starts over with an empty
        // list at page 1 and with both flags reset.
        channels = new ArrayList<>();
        isFirstLoad = true;
        isLastPage = false;
        page = 1;
        notFoundLayout = rootView.findViewById(R.id.lyt_not_found);
        progressBar = rootView.findViewById(R.id.progressBar);
        recyclerView = rootView.findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);

        // Two spans per row; items whose view type is not 0 take one span each, so they sit two
        // across.
        final GridLayoutManager manager = new GridLayoutManager(getContext(), 2);
        recyclerView.setLayoutManager(manager);
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {

                // view type 0 takes the full row width
                if (adapter.getItemViewType(position) != 0) {
                    return 1;
                }
                return 2;

            }
        });

        // Offline, only a toast is shown and no first request goes out.
        if (NetworkUtil.isConnected(getActivity())) {
            loadChannels();
        } else {
            Toast.makeText(getActivity(), getString(R.string.conne_msg1), Toast.LENGTH_SHORT).show();
        }

        recyclerView.addOnScrollListener(new EndlessScrollListener(manager) {
            @Override
            public void onScrolled(int dx, int dy) {

                if (!isLastPage) {

                    // Each call schedules its own load one second later; page is raised only when
                    // that task runs, just before loadChannels reads it.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            page++;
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
