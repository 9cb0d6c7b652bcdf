/*
 * Shows a paged grid of channels for one category, fetched from the API, and opens a tapped
 * channel in one of two player screens. onCreateView reads the category and screen type from the
 * arguments, resets the paging state and makes the first loadChannels call. After that, the
 * endless scroll listener raises page and calls loadChannels again until a reply comes back empty.
 * Every reply appends to the shared channels list, and updateList builds the adapter on the first
 * non-empty result and only notifies it after that. A tap calls loadChannelDetails, which fills
 * selectedChannel, builds its stream URL and starts the activity that screenType selects.
 */
package com.raldazo.app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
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
import com.raldazo.app.albboxl00kale36.MyApplication;
import com.raldazo.app.albboxl00kale36.R;
import com.raldazo.app.albboxl00kale36.ScreenActivity;
import com.raldazo.app.albboxl00kale36.TvPlay5;
import com.raldazo.app.model.Comment;
import com.raldazo.app.model.TvShow;
import com.raldazo.app.util.ApiConstants;
import com.raldazo.app.util.ApiRequest;
import com.raldazo.app.util.EndlessScrollListener;
import com.raldazo.app.util.GridLayoutManager;
import com.raldazo.app.util.NetworkUtil;
import com.raldazo.app.util.OnItemClickListener;
import com.raldazo.app.util.UrlFetchTask;

import io.a.placeholders.Placeholders;

import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChannelFragment extends Fragment {

    public RecyclerView recyclerView;
    private ProgressBar progressBar;
    private LinearLayout notFoundLayout;
    TvShowAdapter adapter;
    /**
     * Category sent with every list request; it is set only from the arguments, so it stays null
     * when none are given.
     */
    String category;
    /**
     * Selects which activity loadChannelDetails starts; it is compared against two fixed values,
     * and any other value opens nothing.
     */
    String screenType;

    /**
     * Grows across pages: each successful reply appends its items, and the adapter holds this same
     * list, so notifyDataSetChanged is enough to show them.
     */
    ArrayList<TvShow> channels;
    /**
     * A single object shared by every tap; loadChannelDetails overwrites its fields before
     * starting a player.
     */
    TvShow selectedChannel;
    /**
     * Stays true until updateList builds the adapter; while it is true, the start and success of a
     * request also toggle the full-screen progress bar.
     */
    boolean firstLoad = true;
    /**
     * Set once a page comes back with an empty array, which stops the scroll listener from
     * requesting more.
     */
    boolean noMoreData = false;

    /**
     * Page number sent with each list request; it starts at 1 and only the scroll callback raises
     * it.
     */
    private int page = 1;

    /**
     * Posts one list request for the current category and page, appends the parsed channels, then
     * refreshes the views.
     */
    private void loadChannels() {

        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();

        // ApiRequest's fields, serialized to a JSON tree, form the base; the action, category and
        // page are added as properties, and the whole string goes out encoded in a single form
        // parameter.
        JsonObject jsonObject = (JsonObject) new Gson().toJsonTree(new ApiRequest());
        jsonObject.addProperty(Placeholders.decode(1762), Placeholders.decode(1763));
        jsonObject.addProperty(Placeholders.decode(1764), category);
        jsonObject.addProperty(Placeholders.decode(1765), page);

        params.put(Placeholders.decode(1766), ApiRequest.encode(jsonObject.toString()));

        client.post(ApiConstants.API_URL, params, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                super.onStart();

                // Only the first load hides the grid behind the progress bar; later pages load
                // while the grid stays visible.
                if (firstLoad) {
                    showLoading(true);
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                if (firstLoad) {
                    showLoading(false);
                }

                // The body is decoded with the platform default charset.
                String response = new String(responseBody);
                try {
                    JSONObject mainJson = new JSONObject(response);
                    JSONArray jsonArray = mainJson.getJSONArray(Placeholders.decode(1726));
                    // An empty array ends paging: noMoreData stops further onLoadMore requests,
                    // and the adapter's loading row is hidden if an adapter exists.
                    if (jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject objJson = jsonArray.getJSONObject(i);
                            // An item carrying this key is a not-found marker and shows the empty
                            // layout instead of adding a channel. For example, a first page
                            // holding only a marker leaves channels empty, so updateList keeps the
                            // layout shown; on a later page, updateList hides it again because
                            // earlier channels remain.
                            if (objJson.has(Placeholders.decode(1727))) {
                                notFoundLayout.setVisibility(View.VISIBLE);
                            } else {
                                TvShow channel = new TvShow();
                                channel.setId(objJson.getString(Placeholders.decode(1728)));
                                channel.setTitle(objJson.getString(Placeholders.decode(1729)));
                                channel.setImage(objJson.getString(Placeholders.decode(1730)));

                                channels.add(channel);
                            }
                        }
                    } else {
                        noMoreData = true;
                        if (adapter != null) {
                            adapter.hideLoading();
                        }
                    }

                } catch (JSONException e) {
                    // A malformed reply keeps the items parsed before the error, and updateList
                    // still runs.
                    e.printStackTrace();
                }

                // Runs after every successful reply, including one that failed to parse, so the
                // empty layout always matches the list size.
                updateList();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

                // A failure always hides the progress bar and shows the empty layout, even when
                // the grid already holds earlier pages.
                showLoading(false);
                notFoundLayout.setVisibility(View.VISIBLE);

            }
        });
    }

    /**
     * Showing the progress bar also hides the grid and the empty layout; hiding it leaves the
     * empty layout for updateList to set.
     */
    private void showLoading(boolean show) {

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
     * Matches the views to channels: the empty layout shows when the list has no items; otherwise
     * the adapter is created once and only notified after that.
     */
    private void updateList() {

        if (channels.size() == 0) {
            notFoundLayout.setVisibility(View.VISIBLE);
        } else {

            notFoundLayout.setVisibility(View.GONE);

            // firstLoad turns false only here, so a first reply with no channels keeps it true,
            // and the next reply again shows progress and builds the adapter.
            if (firstLoad) {
                firstLoad = false;
                adapter = new TvShowAdapter(getActivity(), channels);
                recyclerView.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }

            // The listener is set again on every refresh; it reads channels by position, so
            // appended items open correctly.
            adapter.setListener(new OnItemClickListener() {
                @Override
                public void onItemClick(int position) {

                    String id = channels.get(position).getId();
                    // An item whose id equals this fixed value is not opened.
                    if (!id.equals(Placeholders.decode(1731))) {
                        // Connectivity is checked at tap time, not when the list was loaded.
                        if (NetworkUtil.isConnected(getActivity())) {
                            loadChannelDetails(id);

                        } else {
                            showToast(getString(R.string.conne_msg1));
                        }
                    }
                }
            });
        }
    }

    /**
     * Fetches one channel's full record, copies it into selectedChannel, then opens the player
     * that screenType selects.
     */
    private void loadChannelDetails(final String id) {

        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();

        JsonObject jsonObject = (JsonObject) new Gson().toJsonTree(new ApiRequest());
        jsonObject.addProperty(Placeholders.decode(1767), Placeholders.decode(1768));
        jsonObject.addProperty(Placeholders.decode(1769), id);

        params.put(Placeholders.decode(1770), ApiRequest.encode(jsonObject.toString()));

        client.post(ApiConstants.API_URL, params, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                super.onStart();

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // The reply can arrive after the fragment has left its activity; getActivity and
                // startActivity below need it to be attached.
                if (!isAdded()) return;

                String response = new String(responseBody);

                try {
                    JSONObject mainJson = new JSONObject(response);

                    JSONArray jsonArray = mainJson.getJSONArray(Placeholders.decode(1732));
                    if (jsonArray.length() > 0) {
                        // found records that at least one real item was read; when there are
                        // several, the last one's fields remain in selectedChannel.
                        boolean found = false;
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject objJson = jsonArray.getJSONObject(i);

                            if (objJson.has(Placeholders.decode(1733))) {
                                notFoundLayout.setVisibility(View.VISIBLE);
                            } else {
                                found = true;

                                selectedChannel.setId(objJson.getString(Placeholders.decode(1734)));
                                selectedChannel.setTitle(objJson.getString(Placeholders.decode(1735)));
                                selectedChannel.setDescription(objJson.getString(Placeholders.decode(1736)));
                                selectedChannel.setCategoryName(objJson.getString(Placeholders.decode(1737)));
                                selectedChannel.setCategoryId(objJson.getString(Placeholders.decode(1738)));
                                selectedChannel.setRate(objJson.getString(Placeholders.decode(1739)));
                                selectedChannel.setImage(objJson.getString(Placeholders.decode(1740)));

                                // The stream URL is this base URL joined directly to the text that
                                // UrlFetchTask returns, with no separator added.
                                String masterPlaylistUrl = objJson.getString(Placeholders.decode(1741));
                                UrlFetchTask urlFetchTask = new UrlFetchTask();
                                try {
                                    // get() waits for the task's result; if the task fails or is
                                    // interrupted, the URL keeps its value from an earlier tap, or
                                    // stays unset on the first.
                                    String query = urlFetchTask.execute(Placeholders.decode(1742)).get();
                                    String streamUrl = masterPlaylistUrl + query;

                                    selectedChannel.setUrl(streamUrl);

                                } catch (ExecutionException e) {
                                    e.printStackTrace();

                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }

                                selectedChannel.setType(objJson.getString(Placeholders.decode(1743)));
                                selectedChannel.setViews(objJson.getString(Placeholders.decode(1744)));
                                selectedChannel.setThumbnail(objJson.getString(Placeholders.decode(1745)));

                                // The cast and comment arrays are read with getJSONArray, so a
                                // reply that lacks either one throws JSONException and no activity
                                // starts.
                                JSONArray jsonArrayCast = objJson.getJSONArray(Placeholders.decode(1746));
                                if (jsonArrayCast.length() != 0) {
                                    for (int j = 0; j < jsonArrayCast.length(); j++) {
                                        JSONObject jsonObjectCast = jsonArrayCast.getJSONObject(j);

                                        TvShow castMember = new TvShow();
                                        castMember.setId(jsonObjectCast.getString(Placeholders.decode(1747)));
                                        castMember.setTitle(jsonObjectCast.getString(Placeholders.decode(1748)));
                                        castMember.setImage(jsonObjectCast.getString(Placeholders.decode(1749)));

                                    }
                                }

                                JSONArray jsonArrayComment = objJson.getJSONArray(Placeholders.decode(1750));
                                if (jsonArrayComment.length() != 0) {
                                    for (int j = 0; j < jsonArrayComment.length(); j++) {
                                        JSONObject jsonObjectComment = jsonArrayComment.getJSONObject(j);

                                        Comment comment = new Comment();
                                        comment.setUserName(jsonObjectComment.getString(Placeholders.decode(1751)));
                                        comment.setText(jsonObjectComment.getString(Placeholders.decode(1752)));
                                        comment.setDate(jsonObjectComment.getString(Placeholders.decode(1753)));

                                    }
                                }
                            }
                        }

                        // A reply of only not-found markers opens nothing.
                        if (!found) return;
                        Intent intent = null;

                        // The first screen type opens ScreenActivity directly with the stream URL.
                        if (screenType.equals(Placeholders.decode(1754))) {
                            intent = new Intent(getActivity(), ScreenActivity.class);
                            intent.putExtra(Placeholders.decode(1755), selectedChannel.getUrl());
                            startActivity(intent);

                        } else if (screenType.equals(Placeholders.decode(1756))) {

                            // The second screen type needs a given package to be installed,
                            // checked by whether the package manager returns a launch intent for
                            // it; without it, only a toast is shown.
                            boolean isAppInstalled = getActivity().getPackageManager()
                                    .getLaunchIntentForPackage(Placeholders.decode(1757)) != null;
                            if (isAppInstalled) {
                                intent = new Intent(getActivity(), TvPlay5.class);
                                intent.putExtra(Placeholders.decode(1758), selectedChannel.getUrl());
                                startActivity(intent);

                            } else {

                                Toast.makeText(getActivity(), Placeholders.decode(1759), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

            }
        });
    }

    public void showToast(String message) {
        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Resetting the list and paging state here means a view that is created again starts over from
     * page 1 with an empty list.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.row_recyclerview, container, false);

        if (getArguments() != null) {
            this.category = getArguments().getString(Placeholders.decode(1760));
            this.screenType = getArguments().getString(Placeholders.decode(1761));
        }

        channels = new ArrayList<>();
        firstLoad = true;
        noMoreData = false;
        page = 1;

        notFoundLayout = view.findViewById(R.id.lyt_not_found);
        progressBar = view.findViewById(R.id.progressBar);
        recyclerView = view.findViewById(R.id.recyclerView);

        // The column count comes from MyApplication.gridSpanCount.
        final GridLayoutManager layoutManager = new GridLayoutManager(getContext(), MyApplication.gridSpanCount);
        recyclerView.setLayoutManager(layoutManager);

        selectedChannel = new TvShow();

        layoutManager.setSpanSizeLookup(new android.support.v7.widget.GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // items of view type 0 take two spans, all others one
                if (adapter.getItemViewType(position) != 0) {
                    return 1;
                }
                return 2;
            }
        });

        // Without a connection, the first page is never requested, and the grid and empty layout
        // stay as inflated.
        if (NetworkUtil.isConnected(getActivity())) {
            loadChannels();

        } else {
            Toast.makeText(getActivity(), getString(R.string.conne_msg1), Toast.LENGTH_SHORT).show();
        }

        // The request sends the fragment's own page counter, not the page argument of onLoadMore.
        recyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {

                if (!noMoreData) {
                    // Waits one second, then raises page inside the runnable so the request
                    // carries the new number; for example, the first scroll to the end after page
                    // 1 requests page 2.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ++ChannelFragment.this.page;
                            loadChannels();
                        }
                    }, 1000);

                } else {
                    // When there is no more data, scrolling to the end only hides the adapter's
                    // loading row.
                    adapter.hideLoading();
                }
            }
        });

        return view;
    }

}
