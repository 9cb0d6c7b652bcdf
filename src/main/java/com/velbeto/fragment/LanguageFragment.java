/*
 * Shows a paged three-column grid of languages. onCreateView resets the paging state and requests
 * page 1, and an endless scroll listener asks for the next page after a one-second delay until a
 * reply arrives with an empty array. Each reply appends Banner items to languages. showLanguages
 * creates MovieLangAdapter on the first non-empty result and only notifies it afterwards. The
 * scroll listener and response handler share firstLoad, endReached and page, and firstLoad alone
 * decides whether the full-screen progress bar is used. Tapping a language pushes a MovieFragment
 * over this one.
 */
package com.velbeto.fragment;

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

import com.velbeto.adapter.MovieLangAdapter;
import com.velbeto.details.MainActivity2;
import com.velbeto.model.Banner;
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

public class LanguageFragment extends Fragment {

    public RecyclerView recyclerView;
    private ProgressBar progressBar;
    ArrayList<Banner> languages;
    MovieLangAdapter languageAdapter;
    private LinearLayout notFoundLayout;
    /**
     * Stays true until showLanguages first creates the adapter, and controls both the progress bar
     * and whether the adapter is created or only notified.
     */
    boolean firstLoad = true;
    /**
     * Set once a reply returns an empty array. After that, load-more requests stop and only hide
     * the loading row.
     */
    boolean endReached = false;
    /**
     * One-based page sent with each request. It is incremented just before a load-more request and
     * decremented when a later page fails.
     */
    private int page = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.row_recyclerview, container, false);
        languages = new ArrayList<>();
        // The paging state is reset along with the list, because a retained fragment instance can
        // have its view recreated while keeping its old field values.
        firstLoad = true;
        endReached = false;
        page = 1;
        notFoundLayout = view.findViewById(R.id.lyt_not_found);
        progressBar = view.findViewById(R.id.progressBar);
        recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);

        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 3);
        recyclerView.setLayoutManager(layoutManager);

        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // View type 0 spans all three columns as a full-width row, and every other type
                // takes one cell, so three such items share a row. The lookup reads
                // languageAdapter, which is attached in the same step as the grid's adapter, so it
                // is not consulted before then.
                switch (languageAdapter.getItemViewType(position)) {
                    case 0:
                        return 3;
                    default:
                        return 1;
                }
            }
        });

        if (NetworkUtil.isConnected(getActivity())) {
            loadLanguages();
        } else {
            Toast.makeText(getActivity(), getString(R.string.conne_msg1), Toast.LENGTH_SHORT).show();
        }

        //RecyclerView onScrollListener
        EndlessScrollListener scrollListener = new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int totalItemsCount, int current_page) {
                // The listener's own arguments are ignored, and the page number comes only from
                // the page field.
                if (!endReached) {
                    // The next page is requested one second later. page is raised only when the
                    // runnable runs, for example from 1 to 2 just before loadLanguages sends 2.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            page++;
                            loadLanguages();
                        }
                    }, 1000);
                } else {
                    languageAdapter.hideLoading();
                }
            }
        };
        recyclerView.addOnScrollListener(scrollListener);

        return view;
    }

    private void loadLanguages() {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        Gson gson = new Gson();
        JsonObject object = (JsonObject) gson.toJsonTree(new JsonBuilder());
        object.addProperty(Placeholders.decode(191), Placeholders.decode(192));
        // The page is added as a number alongside the other request property.
        object.addProperty(Placeholders.decode(193), page);
        params.put(Placeholders.decode(194), JsonBuilder.encode(object.toString()));

        client.post(ApiConfig.API_URL, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                // Only the first request hides the grid behind the progress bar, so later pages
                // load while the grid stays visible.
                if (firstLoad) setLoading(true);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                if (firstLoad) setLoading(false);
                String responseStr = new String(response);
                // The count before parsing lets the catch branch tell whether this reply added any
                // items.
                int listed = languages.size();
                try {
                    JSONObject responseObj = new JSONObject(responseStr);

                    //extracting json array from response string
                    JSONArray array = responseObj.getJSONArray(Placeholders.decode(184));
                    if (array.length() > 0) {
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.getJSONObject(i);
                            // An element carrying this key adds nothing and shows the not-found
                            // layout. If earlier pages already filled the list, showLanguages
                            // hides that layout again.
                            if (object.has(Placeholders.decode(185))) {
                                notFoundLayout.setVisibility(View.VISIBLE);
                            } else {
                                Banner banner = new Banner();
                                banner.setId(object.getString(Placeholders.decode(186)));
                                banner.setTitle(object.getString(Placeholders.decode(187)));
                                banner.setColor(object.getString(Placeholders.decode(188)));
                                languages.add(banner);
                            }
                        }
                    } else {
                        // With no adapter yet, for example when page 1 itself is empty, there is
                        // no loading row to hide.
                        endReached = true;
                        if (languageAdapter != null) {
                            languageAdapter.hideLoading();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A reply that added nothing fails as a failed request does.
                    if (languages.size() == listed)
                        onFailure(statusCode, headers, response, e);
                }
                // Runs after every successful reply, including empty ones and ones that could not
                // be parsed.
                showLanguages();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // The progress bar is hidden and the grid shown unconditionally, even on later
                // pages where the progress bar was never shown.
                setLoading(false);
                // Pages already shown stay, with the page counter back on the failed page and the
                // loading row hidden. Only an empty list shows the not-found layout.
                if (languages.size() == 0) {
                    notFoundLayout.setVisibility(View.VISIBLE);
                } else {
                    page--;
                    languageAdapter.hideLoading();
                }

            }
        });
    }

    /**
     * Loading hides both the grid and the not-found layout behind the progress bar. Finishing
     * shows the grid but leaves the not-found layout for the caller to decide.
     */
    private void setLoading(boolean loading) {
        if (loading) {
            progressBar.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            notFoundLayout.setVisibility(View.GONE);
        } else {
            progressBar.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    private void showLanguages() {
        if (languages.size() == 0) {
            notFoundLayout.setVisibility(View.VISIBLE);
            return;
        } else {
            notFoundLayout.setVisibility(View.GONE);
            if (firstLoad) {
                firstLoad = false;
                // Later pages are appended to languages and announced with notifyDataSetChanged
                // instead of creating a new adapter.
                languageAdapter = new MovieLangAdapter(getActivity(), this.languages);
                recyclerView.setAdapter(languageAdapter);
            } else {
                languageAdapter.notifyDataSetChanged();
            }
        }

        // The click listener is set again on every non-empty reply, not only the first.
        languageAdapter.setListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // The position indexes languages, the list shown in the grid, and yields the title
                // for the tag, back stack and action bar, along with the id for MovieFragment.
                String title = languages.get(position).getTitle();
                String languageId = languages.get(position).getId();

                Bundle bundle = new Bundle();
                bundle.putString(Placeholders.decode(189), languageId);
                // A true flag is passed next to the language id in MovieFragment's arguments.
                bundle.putBoolean(Placeholders.decode(190), true);
                FragmentManager fm = requireActivity().getSupportFragmentManager();
                MovieFragment fragment = new MovieFragment();
                fragment.setArguments(bundle);

                assert fm != null;
                FragmentTransaction ft = fm.beginTransaction();
                ft.hide(LanguageFragment.this);
                ft.add(R.id.Container, fragment, title);
                ft.addToBackStack(title);
                // commitAllowingStateLoss lets the transaction go through even after the activity
                // has saved its state, but the transaction can then be lost if the activity is
                // restored.
                ft.commitAllowingStateLoss();

                //Change Action Bar Title
                MainActivity2 activity = (MainActivity2) requireActivity();
                activity.setActionBarTitle(title);

            }

        });
    }

}
