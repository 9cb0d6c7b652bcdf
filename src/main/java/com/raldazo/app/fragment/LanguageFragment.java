/*
 * Shows languages in a three-column grid, loaded from the API one page at a time. onCreateView
 * resets the paging state and requests page 1. The scroll listener asks for the next page after a
 * one-second delay until a page comes back empty. Each reply appends to the shared languages list;
 * bindLanguages creates the adapter on the first non-empty bind and only notifies it afterwards.
 * firstLoad, reachedEnd and page are shared by the response handler, scroll listener and bind
 * step. Tapping a language opens MovieFragment for that language.
 */
package com.raldazo.app.fragment;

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

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.raldazo.app.adapter.LanguageAdapter;
import com.raldazo.app.albboxl00kale36.MainActivity;
import com.raldazo.app.albboxl00kale36.R;
import com.raldazo.app.model.Language;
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

public class LanguageFragment extends Fragment {

    public RecyclerView recyclerView;
    LanguageAdapter languageAdapter;
    ArrayList<Language> languages;

    /**
     * Stays true until bindLanguages first sees a non-empty list; it decides both whether the
     * full-screen spinner shows and whether the adapter is created or just notified.
     */
    boolean firstLoad = true;
    /**
     * Set once a page returns an empty array; after that the scroll listener only hides the
     * adapter's loading row and requests nothing.
     */
    boolean reachedEnd = false;
    /**
     * 1-based page sent with each request. It is incremented just before each later request and
     * decremented on failure, so the next scroll asks for the failed page again.
     */
    private int page = 1;

    private ProgressBar progressBar;
    private LinearLayout notFoundLayout;

    private void loadLanguages() {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();

        Gson gson = new Gson();
        ApiRequest apiRequest = new ApiRequest();
        JsonObject jsonObject = (JsonObject) gson.toJsonTree(apiRequest);

        jsonObject.addProperty(Placeholders.decode(1854), Placeholders.decode(1855));
        // The current page number travels inside the encoded JSON, alongside the ApiRequest fields
        // and the added property.
        jsonObject.addProperty(Placeholders.decode(1856), page);
        params.put(Placeholders.decode(1857), ApiRequest.encode(jsonObject.toString()));

        client.post(ApiConstants.API_URL, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                // Later pages keep the grid visible; their progress is the adapter's loading row,
                // not this spinner.
                if (firstLoad) showLoading(true);
            }

            @Override
            public void onSuccess(int code, Header[] headers, byte[] result) {
                if (firstLoad) showLoading(false);
                String response = new String(result);

                // Size before this reply, compared after a parse error to tell whether the reply
                // added anything.
                int listed = languages.size();
                try {
                    JSONObject mainJson = new JSONObject(response);
                    JSONArray jsonArray = mainJson.getJSONArray(Placeholders.decode(1847));

                    if (jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject languageJson = jsonArray.getJSONObject(i);

                            // An entry carrying this key is not a language: it shows the not-found
                            // layout and is not added to the list.
                            if (languageJson.has(Placeholders.decode(1848))) {
                                notFoundLayout.setVisibility(View.VISIBLE);
                            } else {
                                Language language = new Language();

                                language.setId(languageJson.getString(Placeholders.decode(1849)));
                                language.setTitle(languageJson.getString(Placeholders.decode(1850)));
                                language.setColor(languageJson.getString(Placeholders.decode(1851)));
                                languages.add(language);
                            }
                        }

                    } else {
                        // An empty array marks the last page. For example, if page 3 returns [],
                        // page 4 is never requested.
                        reachedEnd = true;
                        if (languageAdapter != null)
                            languageAdapter.hideLoading();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A reply that added nothing fails as a failed request does.
                    if (languages.size() == listed)
                        onFailure(code, headers, result, e);
                }

                // Runs after the failure path too; with an empty list it just shows the not-found
                // layout again.
                bindLanguages();
            }

            @Override
            public void onFailure(int code, Header[] headers, byte[] result, Throwable error) {
                // Also makes the grid visible again, so already loaded pages remain on screen.
                showLoading(false);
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
     * Showing hides both the grid and the not-found layout so only the spinner is visible; hiding
     * leaves the not-found layout as it was.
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
     * The click listener is reassigned on every bind, so it always reads the current languages
     * list by position.
     */
    private void bindLanguages() {
        if (languages.size() == 0) {
            notFoundLayout.setVisibility(View.VISIBLE);
        } else {
            notFoundLayout.setVisibility(View.GONE);
            if (firstLoad) {
                firstLoad = false;
                languageAdapter = new LanguageAdapter(getActivity(), languages);
                recyclerView.setAdapter(languageAdapter);
            } else {
                languageAdapter.notifyDataSetChanged();
            }

            languageAdapter.setClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    String title = languages.get(position).getTitle();
                    String languageID = languages.get(position).getId();

                    FragmentManager fragmentManager = requireActivity().getSupportFragmentManager();

                    Bundle bundle = new Bundle();
                    // MovieFragment receives the language id and a true flag under its argument
                    // keys; the language title becomes the back-stack tag and toolbar title.
                    bundle.putString(Placeholders.decode(1890), languageID);
                    bundle.putBoolean(Placeholders.decode(1891), true);

                    MovieFragment movieFragment = new MovieFragment();
                    movieFragment.setArguments(bundle);

                    assert fragmentManager != null;

                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.hide(LanguageFragment.this);
                    fragmentTransaction.add(R.id.Container, movieFragment, title);
                    fragmentTransaction.addToBackStack(title);
                    // commitAllowingStateLoss lets the transaction proceed even after the activity
                    // has saved its state, in which case the transaction may be lost if the
                    // activity is later restored.
                    fragmentTransaction.commitAllowingStateLoss();

                    MainActivity mainActivity = (MainActivity) requireActivity();
                    mainActivity.setToolbarTitle(title);
                }
            });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.row_recyclerview, container, false);
        languages = new ArrayList<>();
        // A fragment kept on the back stack can get a new view, so paging restarts from page 1
        // with an empty list instead of continuing from old counters.
        firstLoad = true;
        reachedEnd = false;
        page = 1;

        notFoundLayout = rootView.findViewById(R.id.lyt_not_found);
        progressBar = rootView.findViewById(R.id.progressBar);
        recyclerView = rootView.findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        // Three columns; the span lookup below lets some rows fill the full width.
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 3);
        recyclerView.setLayoutManager(layoutManager);
        // languageAdapter is read during layout, which the grid only performs once bindLanguages
        // has attached it.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // View type 0 spans the whole row
                return (languageAdapter.getItemViewType(position) != 0) ? 1 : 3;
            }
        });

        if (NetworkUtil.isConnected(getActivity())) {
            loadLanguages();
        } else {
            Toast.makeText(getActivity(), getString(R.string.conne_msg1), Toast.LENGTH_SHORT).show();
        }

        recyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int current_page, int totalItemsCount) {
                // The listener's own current_page is ignored; the fragment's page counter is the
                // only page number sent.
                if (!reachedEnd) {
                    Handler handler = new Handler();
                    // After the one-second delay page is advanced first, so loadLanguages sends
                    // the new value, for example 2 after the first page.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            page++;
                            loadLanguages();
                        }
                    }, 1000L);
                } else {
                    // Once the end is reached, any loading row the adapter added on scroll is
                    // removed again.
                    languageAdapter.hideLoading();
                }
            }
        });

        return rootView;
    }
}
