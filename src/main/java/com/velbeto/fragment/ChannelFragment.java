/*
 * Lists the channels for one list id in a grid, loading them a page at a time from the API and
 * opening a tapped channel according to the link type. onCreateView reads the list id and link
 * type from the arguments, resets paging state, sets up the grid and calls loadChannels. The
 * endless scroll listener raises page and calls loadChannels again after a one-second delay, until
 * an empty page sets isLastPage. Each page's entries are appended to channelList, which the
 * adapter shares, and showChannels either builds the adapter on the first load or notifies it. A
 * tap posts a second request through loadChannelDetails, fills the shared channelDetails and
 * starts a player or browser activity.
 */
package com.velbeto.fragment;

import android.content.Intent;
import android.content.pm.PackageManager;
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

import com.velbeto.adapter.TvItemAdapter;
import com.velbeto.details.MainApplication;
import com.velbeto.details.VideoPlayerActivity2;
import com.velbeto.details.WebBrowserActivity;
import com.velbeto.model.Comment;
import com.velbeto.model.Product;
import com.velbeto.util.ApiConfig;
import com.velbeto.util.EndlessScrollListener;
import com.velbeto.util.GridLayoutManager;
import com.velbeto.util.JsonBuilder;
import com.velbeto.util.NetworkUtil;
import com.velbeto.util.OnItemClickListener;
import com.velbeto.util.SignatureTask;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.raldazo.app.albboxl00kale36.R;
import io.a.placeholders.Placeholders;

import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChannelFragment extends Fragment {

    /**
     * Holds the channels from every page loaded so far; the adapter is built over this same list,
     * so later appends appear after notifyDataSetChanged.
     */
    ArrayList<Product> channelList;
    public RecyclerView recyclerView;
    /**
     * Stays null until the first non-empty page reaches showChannels.
     */
    TvItemAdapter adapter;
    /**
     * Sent with every page request; stays null when the fragment has no arguments.
     */
    String listId;
    /**
     * Chooses which activity a tapped channel opens; stays null when the fragment has no
     * arguments.
     */
    String linkType;
    /**
     * One Product reused for every tapped channel: created in onCreateView and overwritten field
     * by field in loadChannelDetails.
     */
    Product channelDetails;
    private ProgressBar progressBar;
    private LinearLayout notFoundLayout;
    /**
     * True until showChannels builds the adapter; while it is true, the start and end of a request
     * toggle the full-screen progress bar.
     */
    boolean isFirstLoad = true;
    /**
     * Set once a page comes back with an empty result array; after that, onLoadMore sends no more
     * requests.
     */
    boolean isLastPage = false;
    /**
     * Page number sent with each request, starting at 1 and raised before each later load.
     */
    private int page = 1;

    /**
     * Builds the request from a JsonBuilder turned into a Gson tree, adds three properties (the
     * third is the current page, e.g. 3 for the third page), encodes the JSON text into one form
     * parameter and posts it to ApiConfig.API_URL.
     */
    private void loadChannels() {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        Gson gson = new Gson();
        JsonObject json = (JsonObject) gson.toJsonTree(new JsonBuilder());
        json.addProperty(Placeholders.decode(99), Placeholders.decode(100));
        json.addProperty(Placeholders.decode(101), listId);
        json.addProperty(Placeholders.decode(102), page);
        params.put(Placeholders.decode(103), JsonBuilder.encode(json.toString()));
        // The callbacks run after the request completes and touch this fragment's views, so they
        // rely on the view still existing at that point.
        client.post(ApiConfig.API_URL, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                // Only the first page hides the grid behind the progress bar; later pages load
                // while the grid stays visible.
                if (isFirstLoad) {
                    showLoading(true);
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                if (isFirstLoad) {
                    showLoading(false);
                }
                String response = new String(bytes);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // A missing result key throws JSONException, which is caught below and leaves
                    // channelList unchanged.
                    JSONArray res = jsonObject.getJSONArray(Placeholders.decode(63));
                    if (res.length() > 0) {
                        for (int j = 0; j < res.length(); j++) {
                            JSONObject jo = res.getJSONObject(j);
                            // An entry carrying this key is a not-found marker: it shows the empty
                            // layout instead of adding a channel, while other entries in the same
                            // array are still added.
                            if (jo.has(Placeholders.decode(64))) {
                                notFoundLayout.setVisibility(View.VISIBLE);

                            } else {
                                Product channel = new Product();

                                channel.setId(jo.getString(Placeholders.decode(65)));
                                channel.setTitle(jo.getString(Placeholders.decode(66)));
                                channel.setImage(jo.getString(Placeholders.decode(67)));

                                channelList.add(channel);
                            }
                        }
                    } else {
                        // An empty array ends paging; hideLoading is called only when an adapter
                        // exists, that is, after an earlier non-empty page.
                        isLastPage = true;
                        if (adapter != null) {
                            adapter.hideLoading();
                        }

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Also runs after a parse error, so the grid is refreshed with whatever entries
                // were added before the exception.
                showChannels();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                // Hides the loader whatever isFirstLoad is, and shows the not-found layout even
                // when earlier pages are already displayed.
                showLoading(false);
                notFoundLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Hiding the loader leaves the not-found layout in whatever state it already had.
     */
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

    /**
     * Example: the first page brings 10 channels, so isFirstLoad turns false and the adapter is
     * created; a second page adds 10 more, the list size is 20 and the adapter is only notified.
     */
    private void showChannels() {
        if (channelList.size() == 0) {
            notFoundLayout.setVisibility(View.VISIBLE);

        } else {
            notFoundLayout.setVisibility(View.GONE);
            if (isFirstLoad) {
                isFirstLoad = false;
                adapter = new TvItemAdapter(getActivity(), channelList);
                recyclerView.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }
            // Set again after every page; each call replaces the previous listener with one that
            // behaves the same.
            adapter.setClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    String id = channelList.get(position).getId();
                    // A channel whose id equals this value is not opened.
                    if (!id.equals(Placeholders.decode(68))) {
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
     * Built the same way as the page request but with different properties; the result fills
     * channelDetails, and linkType then decides what is launched.
     */
    private void loadChannelDetails(String id) {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        Gson gson = new Gson();
        JsonObject json = (JsonObject) gson.toJsonTree(new JsonBuilder());
        json.addProperty(Placeholders.decode(104), Placeholders.decode(105));
        json.addProperty(Placeholders.decode(106), id);
        params.put(Placeholders.decode(107), JsonBuilder.encode(json.toString()));
        client.post(ApiConfig.API_URL, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                // Drops the response if the fragment was detached after the tap, because
                // getActivity and startActivity below need an attached fragment.
                if (!isAdded()) return;
                String response = new String(bytes);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // A missing result key throws JSONException, which is caught at the end, so
                    // nothing is launched.
                    JSONArray res = jsonObject.getJSONArray(Placeholders.decode(69));
                    if (res.length() > 0) {
                        boolean found = false;
                        for (int i = 0; i < res.length(); i++) {
                            JSONObject jsonObject2 = res.getJSONObject(i);

                            if (jsonObject2.has(Placeholders.decode(70))) {
                                notFoundLayout.setVisibility(View.VISIBLE);
                            } else {
                                found = true;
                                // channelDetails is reused across taps. If every entry carries the
                                // not-found key, nothing here is overwritten and nothing is
                                // launched below.
                                channelDetails.setId(jsonObject2.getString(Placeholders.decode(71)));
                                channelDetails.setTitle(jsonObject2.getString(Placeholders.decode(72)));
                                channelDetails.setDescription(jsonObject2.getString(Placeholders.decode(73)));
                                channelDetails.setCategoryName(jsonObject2.getString(Placeholders.decode(74)));
                                channelDetails.setCategoryId(jsonObject2.getString(Placeholders.decode(75)));
                                channelDetails.setRate(jsonObject2.getString(Placeholders.decode(76)));
                                channelDetails.setImage(jsonObject2.getString(Placeholders.decode(77)));
                                try {
                                    // The stream URL is the entry's own value with the SignatureTask
                                    // result appended. get() blocks this callback until the task
                                    // finishes; if it throws, the URL keeps its previous value.
                                    String streamUrl = jsonObject2.getString(Placeholders.decode(78)) + new SignatureTask().execute(new String[]{Placeholders.decode(79)}).get();
                                    channelDetails.setUrl(streamUrl);
                                } catch (ExecutionException e) {
                                    e.printStackTrace();
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }

                                // These reads come after the URL; a missing key throws and ends
                                // the whole parse, because the catch sits outside the loop, so no
                                // launch follows.
                                channelDetails.setType(jsonObject2.getString(Placeholders.decode(80)));
                                channelDetails.setViews(jsonObject2.getString(Placeholders.decode(81)));
                                channelDetails.setThumbnail(jsonObject2.getString(Placeholders.decode(82)));

                                // Both nested arrays must be present, because getJSONArray throws
                                // when a key is missing and that aborts the parse before any
                                // launch.
                                JSONArray jsonArrayCat = jsonObject2.getJSONArray(Placeholders.decode(83));
                                if (jsonArrayCat.length() != 0) {
                                    for (int j = 0; j < jsonArrayCat.length(); j++) {
                                        JSONObject jsonObjectCat = jsonArrayCat.getJSONObject(j);
                                        Product category = new Product();
                                        category.setId(jsonObjectCat.getString(Placeholders.decode(84)));
                                        category.setTitle(jsonObjectCat.getString(Placeholders.decode(85)));
                                        category.setImage(jsonObjectCat.getString(Placeholders.decode(86)));
                                    }
                                }

                                JSONArray jsonArrayComment = jsonObject2.getJSONArray(Placeholders.decode(87));
                                if (jsonArrayComment.length() != 0) {
                                    for (int j = 0; j < jsonArrayComment.length(); j++) {
                                        JSONObject jsonObjectComment = jsonArrayComment.getJSONObject(j);
                                        Comment comment = new Comment();
                                        comment.setUserName(jsonObjectComment.getString(Placeholders.decode(88)));
                                        comment.setText(jsonObjectComment.getString(Placeholders.decode(89)));
                                        comment.setDate(jsonObjectComment.getString(Placeholders.decode(90)));
                                    }
                                }

                            }
                        }
                        // The launch runs once after the loop, using the values of the last entry
                        // parsed, and only when an entry was parsed.
                        if (!found) return;
                        Intent intent;
                        // linkType comes from the fragment arguments; a value matching neither
                        // branch launches nothing.
                        if (linkType.equals(Placeholders.decode(91))) {
                            intent = new Intent(getActivity(), VideoPlayerActivity2.class);
                            // Passes the URL built above, including the SignatureTask suffix.
                            intent.putExtra(Placeholders.decode(92), channelDetails.getUrl());

                            startActivity(intent);
                        } else if (linkType.equals(Placeholders.decode(93))) {
                            PackageManager manager = getActivity().getPackageManager();
                            // Checks whether a particular package has a launch intent: if it has
                            // none a toast appears, otherwise the URL opens in WebBrowserActivity.
                            Intent launchIntent = manager.getLaunchIntentForPackage(Placeholders.decode(94));
                            if (launchIntent == null) {
                                Toast.makeText(getActivity(), Placeholders.decode(96), Toast.LENGTH_SHORT).show();
                            } else {
                                intent = new Intent(getActivity(), WebBrowserActivity.class);
                                intent.putExtra(Placeholders.decode(95), channelDetails.getUrl());
                                startActivity(intent);
                            }

                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {

            }
        });
    }

    /**
     * Shows a short toast against the current activity.
     */
    public void showToast(String msg) {
        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.row_recyclerview, container, false);

        // Without arguments, listId and linkType keep their previous values, which are null on a
        // new instance.
        if (getArguments() != null) {
            listId = getArguments().getString(Placeholders.decode(97));
            linkType = getArguments().getString(Placeholders.decode(98));
        }

        // Resets the list and paging state because the fragment instance can outlive its view; a
        // recreated view starts again from page 1 with a new list.
        channelList = new ArrayList<>();
        isFirstLoad = true;
        isLastPage = false;
        page = 1;
        notFoundLayout = (LinearLayout) rootView.findViewById(R.id.lyt_not_found);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        final GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), MainApplication.gridSpanCount);
        recyclerView.setLayoutManager(gridLayoutManager);
        channelDetails = new Product();
        gridLayoutManager.setSpanSizeLookup(new android.support.v7.widget.GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // view type 0 takes the full row of two columns
                if (adapter.getItemViewType(position) != 0) {
                    // Every view type other than 0 takes one column.
                    return 1;
                }
                return 2;
            }
        });

        // Without a connection only a toast appears; the scroll listener below is still attached.
        if (NetworkUtil.isConnected(getActivity())) {
            loadChannels();
        } else {
            Toast.makeText(getActivity(), getString(R.string.conne_msg1), Toast.LENGTH_SHORT).show();
        }

        // The page argument passed to onLoadMore shadows the field and is not used; the fragment's
        // own page field is what the request sends.
        recyclerView.addOnScrollListener(new EndlessScrollListener(gridLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemCount) {
                if (!isLastPage) {
                    // Waits one second before the next request; the Handler is bound to the looper
                    // of the thread that builds it.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Raised before loading so the request carries the next page: after
                            // page 1 is shown, the first scroll to the end sends 2.
                            ChannelFragment.this.page++;
                            loadChannels();
                        }
                    }, 1000);
                } else {
                    // After the last page, only the adapter's loading row is hidden.
                    adapter.hideLoading();
                }
            }
        });

        return rootView;
    }
}
