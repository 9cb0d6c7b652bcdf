/*
 * Lists categories in a grid, loading them in pages, and after each page fetches a remote config
 * that decides what tapping each tile does. onCreateView sets up the grid and requests page 1.
 * Each successful page is appended to categories, and then showCategories creates or refreshes the
 * adapter, runs fetchConfig and attaches the click listener. fetchConfig reads dialog, title and
 * URL values over Volley with a credentials header, may show an exit or link dialog, and rebuilds
 * channelItems with one type and URL per category. Scrolling near the end increments page and
 * loads again until an empty page sets allLoaded.
 */
package com.velbeto.fragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import cz.msebera.android.httpclient.Header;

import com.velbeto.adapter.TvChannelAdapter;
import com.velbeto.details.MainActivity2;
import com.velbeto.details.MainApplication;
import com.velbeto.details.WebBrowserActivity;
import com.velbeto.model.ChannelItem;
import com.velbeto.model.Post;
import com.velbeto.util.ApiConfig;
import com.velbeto.util.EndlessScrollListener;
import com.velbeto.util.GridLayoutManager;
import com.velbeto.util.JsonBuilder;
import com.velbeto.util.NetworkUtil;
import com.velbeto.util.OnItemClickListener;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.raldazo.app.albboxl00kale36.R;

import io.a.placeholders.Placeholders;
import io.vov.vitamio.utils.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryFragment extends Fragment {

    /**
     * The tag is MainActivity2's class name, not this class's, so log lines from here carry that
     * tag.
     */
    private static final String TAG = MainActivity2.class.getName();

    private ProgressBar progressBar;
    private LinearLayout notFoundLayout;
    TvChannelAdapter adapter;

    public RecyclerView recyclerView;
    ArrayList<Post> categories;
    ArrayList<ChannelItem> channelItems;
    /**
     * Filled from the config response. adminUrl is what the second-to-last tile opens. mainTitle
     * and mainUrl decide whether a countdown ad starts when the config loads.
     */
    String mainTitle,
            mainUrl,
            adminUrl;
    //pagination
    boolean firstLoad = true;
    /**
     * allLoaded becomes true once a page returns an empty array, and after that onLoadMore stops
     * requesting. firstLoad stays true until showCategories first has items, and it controls both
     * the full-screen loading state and whether a new adapter is built.
     */
    boolean allLoaded = false;
    /**
     * One-based page number sent with each category request. Only onLoadMore increments it, just
     * before the next load.
     */
    private int page = 1;
    //volley
    private RequestQueue requestQueue;
    private StringRequest configRequest;
    /**
     * Set in onAttach. The dialogs, the Volley queue and the package checks all use it, so they
     * need the fragment to be attached first.
     */
    Context context = null;
    private String configUrl = Placeholders.decode(55);


    /**
     * Static accessor for the tag, called from inside the anonymous Volley error listener.
     */
    static String getLogTag() {
        return TAG;
    }


    //open url
    private void openUrl(String url) {
        // Opens the link with an implicit intent. If no installed activity can handle it, the
        // exception is swallowed and nothing happens.
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Placeholders.decode(62), uri);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {

        }
    }

    /**
     * Builds a non-cancelable dialog whose only button ends the whole process with System.exit(1).
     * Back presses and outside taps cannot dismiss it. On Lollipop and later it uses the Material
     * alert theme.
     */
    private void showExitDialog(String task, String msg) {
        AlertDialog.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(context, android.R.style.Theme_Material_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(context);
        }
        builder.setTitle(task)
                .setMessage(msg)
                .setPositiveButton(Placeholders.decode(60), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        System.exit(1);

                    }
                })

                .setCancelable(false);
        builder.create().show();
    }


    /**
     * Switches between the progress bar and the list. notFoundLayout is hidden only when loading
     * starts, so ending a load leaves it as it was.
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

    /**
     * Sends the method name and the current page inside the encoded JSON parameter, with
     * basic-auth credentials taken from MainActivity2's static fields. The handler appends to
     * categories instead of replacing them, so pages build up in the order their replies arrive.
     */
    private void loadCategories() {

        AsyncHttpClient client = new AsyncHttpClient();

        RequestParams params = new RequestParams();
        JsonObject object = (JsonObject) new Gson().toJsonTree(new JsonBuilder());
        String methodName = Placeholders.decode(56);
        String method = Placeholders.decode(57);
        object.addProperty(methodName, method);
        String pageName = Placeholders.decode(58);
        object.addProperty(pageName, Integer.valueOf(page));
        params.put(Placeholders.decode(59), JsonBuilder.encode(object.toString()));
        client.setBasicAuth(MainActivity2.certHashPrefix, MainActivity2.certHashSuffix);

        client.post(ApiConfig.API_URL, params, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                super.onStart();
                // Only the first load hides the list. Later pages load behind the grid the user is
                // already scrolling.
                if (firstLoad)
                    setLoading(true);

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                if (firstLoad)
                    setLoading(false);

                String response = new String(responseBody);
                try {
                    JSONObject jObj = new JSONObject(response);
                    JSONArray jArray = jObj.getJSONArray(Placeholders.decode(28));
                    // An element that has the marker key shows the not-found layout instead of
                    // adding an item. Any other element needs all three keys, or parsing throws
                    // and the rest of the page is dropped. An empty array marks the end: allLoaded
                    // is set and the adapter's loading row is hidden.
                    if (jArray.length() > 0) {
                        for (int i = 0; i < jArray.length(); i++) {
                            JSONObject object = jArray.getJSONObject(i);

                            if (object.has(Placeholders.decode(29))) {

                                notFoundLayout.setVisibility(View.VISIBLE);

                            } else {
                                Post cat = new Post();
                                cat.setId(object.getString(Placeholders.decode(30)));
                                cat.setTitle(object.getString(Placeholders.decode(31)));
                                cat.setImage(object.getString(Placeholders.decode(32)));

                                categories.add(cat);
                            }
                        }
                    } else {
                        allLoaded = true;
                        if (adapter != null)
                            adapter.hideLoading();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Runs even after a parse error, so the grid shows whatever was added before the
                // error.
                showCategories();

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

                // Runs on any page, so a failed later page still shows notFoundLayout on top of
                // items that were already loaded.
                setLoading(false);
                notFoundLayout.setVisibility(View.VISIBLE);

            }
        });


    }

    /**
     * The positive button is first given an empty listener. After show() the button's own click
     * listener is replaced, so a tap opens the link but skips the dialog's built-in dismiss. The
     * dialog therefore stays on screen, and because it is non-cancelable, back cannot close it
     * either.
     */
    private void showLinkDialog(String msg, final String link) {
        AlertDialog.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(context, android.R.style.Theme_Material_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(context);
        }
        builder
                .setMessage(msg)
                .setPositiveButton(Placeholders.decode(61), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .setCancelable(false);

        final AlertDialog dialog = builder.create();
        dialog.show();
        Button btnPositive = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        btnPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openUrl(link);
            }
        });
    }


    //load config
    private void fetchConfig() {

        // Method 0 is a GET in Volley. fetchConfig runs after every loaded page, and each call
        // creates a new request queue and request.
        requestQueue = Volley.newRequestQueue(context);
        configRequest = new StringRequest(0, configUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    //convert to a JSON object
                    JSONObject jObj = new JSONObject(response);
                    String status = jObj.getString(Placeholders.decode(33));
                    String dialogMsg = jObj.getString(Placeholders.decode(34));
                    String dialogLink = jObj.getString(Placeholders.decode(35));
                    mainTitle = jObj.getString(Placeholders.decode(36));
                    mainUrl = jObj.getString(Placeholders.decode(37));
                    adminUrl = jObj.getString(Placeholders.decode(38));
                    // Package keys are a fixed prefix with 1 to count appended; for a count of 2
                    // it reads the prefix plus "1" and the prefix plus "2". Each listed package
                    // that has a launch intent gets an exit dialog naming its label, or the
                    // default name if the lookup fails. Several matches stack several dialogs.
                    int packageCount = Integer.valueOf(jObj.getString(Placeholders.decode(39)));
                    for (int i = 1; i <= packageCount; i++) {
                        String nullName = Placeholders.decode(40);
                        String pack = jObj.getString(Placeholders.decode(41) + i);
                        if (context.getPackageManager().getLaunchIntentForPackage(pack) != null) {

                            PackageManager pm = context.getApplicationContext().getPackageManager();
                            try {
                                nullName = (String) pm.getApplicationLabel(pm.getApplicationInfo(pack, PackageManager.GET_META_DATA));
                            } catch (PackageManager.NameNotFoundException e) {
                                e.printStackTrace();
                            }
                            showExitDialog(Placeholders.decode(42), Placeholders.decode(43) + nullName + Placeholders.decode(44));

                        }
                    }
                    // The comparison uses equals, so it is exact and case-sensitive. The link
                    // dialog appears on every config load whose status matches, which means once
                    // per loaded page.
                    if (status.equals(Placeholders.decode(45))) {
                        showLinkDialog(dialogMsg, dialogLink);
                    }


                    // adsEnabled is static on MainActivity2, so while it stays true, later config
                    // loads skip this block. The cast requires the host activity to be a
                    // MainActivity2.
                    if (!MainActivity2.adsEnabled) {
                        Log.e(Placeholders.decode(46), Placeholders.decode(47));
                        if (mainTitle.equals(Placeholders.decode(48))) {
                            MainActivity2.adsEnabled = true;
                            (((MainActivity2) context)).showCountdownAd(mainUrl, MainActivity2.adTimer);


                        }
                    }

                    // Keys are a prefix plus each category id. A missing key throws and stops
                    // the remaining categories. Each call refills the list with one item per current
                    // category.
                    channelItems.clear();
                    for (int i = 0; i < categories.size(); i++) {
                        String type = jObj.getString(Placeholders.decode(49) + categories.get(i).getId());
                        String url = jObj.getString(Placeholders.decode(50) + categories.get(i).getId());
                        channelItems.add(new ChannelItem(type, url));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                android.util.Log.i(CategoryFragment.getLogTag(), Placeholders.decode(51) + error.toString());
            }

        }) {
            @Override
            public Map<String, String> getHeaders() {
                // Builds one header from the same two credentials the category request uses. They
                // are formatted into a single string, Base64-encoded without line breaks, then
                // placed into a second format string as the header value.
                Map<String, String> params = new HashMap<>();
                String username_password = String.format(Placeholders.decode(54), MainActivity2.certHashPrefix, MainActivity2.certHashSuffix);
                String encoodedcredentials = Base64.encodeToString(username_password.getBytes(), Base64.NO_WRAP);
                params.put(Placeholders.decode(52), String.format(Placeholders.decode(53), encoodedcredentials));
                return params;
            }
        };


        requestQueue.add(configRequest);

    }

    private void showCategories() {

        // With no categories only the not-found layout is shown; neither the config request nor
        // the click listener is set up.
        if (categories.size() == 0) {
            notFoundLayout.setVisibility(View.VISIBLE);
        } else {
            notFoundLayout.setVisibility(View.GONE);

            // The first non-empty result builds the adapter over the shared categories list. Later
            // pages only notify it, because the list it holds already contains the appended items.
            if (firstLoad) {
                firstLoad = false;
                adapter = new TvChannelAdapter(getActivity(), categories);
                recyclerView.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }
            fetchConfig();
            // Reattached on every call. Clicks index channelItems by position, so a click does
            // nothing until the config has filled it at least that far.
            adapter.setClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    // Guards the lookups below: channelItems only fills once the config reply has
                    // arrived and parsed that far.
                    if (position >= channelItems.size()) return;

                    String category = categories.get(position).getTitle();

                    String categoryId = categories.get(position).getId();
                    Bundle bundle = new Bundle();
                    bundle.putString(Placeholders.decode(19), categoryId);

                    // The last-position test runs first, so with one category, position 0 takes
                    // this branch. With 5 categories, position 4 takes this branch, 3 takes the
                    // second-to-last branch, and 0 to 2 take the default branch.
                    if (position == categories.size() - 1) {

                        // Each tap stores a new Timer in MainActivity2's static adTimer before
                        // choosing between the ad and the normal action.
                        MainActivity2.adTimer = new Timer();
                        if (channelItems.get(position).getType().equals(Placeholders.decode(20))) {
                            (((MainActivity2) getActivity())).showCountdownAd(channelItems.get(position).getUrl(), MainActivity2.adTimer);
                        } else {
                            FragmentManager fm = getFragmentManager();
                            Fragment fragment = new ChannelFragment();

                            bundle.putString(Placeholders.decode(21), Placeholders.decode(22));
                            fragment.setArguments(bundle);
                            assert fm != null;
                            FragmentTransaction fragmentTransaction = fm.beginTransaction();
                            // Hides this fragment instead of replacing it and adds the transaction
                            // to the back stack under the category title, so back shows this grid
                            // again with its loaded pages.
                            fragmentTransaction.hide(CategoryFragment.this);
                            fragmentTransaction.add(R.id.Container, fragment, category);
                            fragmentTransaction.addToBackStack(category);
                            fragmentTransaction.commit();
                            ((MainActivity2) requireActivity()).setActionBarTitle(category);

                        }
                    } else if (position == categories.size() - 2) {
                        MainActivity2.adTimer = new Timer();
                        if (channelItems.get(position).getType().equals(Placeholders.decode(23))) {
                            (((MainActivity2) getActivity())).showCountdownAdAndOpen(channelItems.get(position).getUrl(), MainActivity2.adTimer, adminUrl);

                        } else {
                            // A type that isn't the ad value opens adminUrl directly in
                            // WebBrowserActivity. The ad path passes adminUrl along with the ad
                            // URL.
                            Intent intent = new Intent(context, WebBrowserActivity.class);
                            intent.putExtra(Placeholders.decode(24), adminUrl);

                            startActivity(intent);

                        }

                    } else {

                        MainActivity2.adTimer = new Timer();
                        if (channelItems.get(position).getType().equals(Placeholders.decode(25))) {
                            (((MainActivity2) getActivity())).showCountdownAd(channelItems.get(position).getUrl(), MainActivity2.adTimer);

                        } else {
                            FragmentManager fm = getFragmentManager();
                            Fragment fragment = new ChannelFragment();
                            bundle.putString(Placeholders.decode(26), Placeholders.decode(27));
                            fragment.setArguments(bundle);
                            assert fm != null;
                            FragmentTransaction fragmentTransaction = fm.beginTransaction();
                            fragmentTransaction.hide(CategoryFragment.this);
                            fragmentTransaction.add(R.id.Container, fragment, category);
                            fragmentTransaction.addToBackStack(category);
                            fragmentTransaction.commit();
                            ((MainActivity2) requireActivity()).setActionBarTitle(category);

                        }
                    }

                }
            });


        }
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Stores the activity for the dialogs, Volley and package lookups, which run from
        // callbacks outside onCreateView.
        context = activity;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.row_recyclerview, container, false);

        // New lists are created each time the view is created. loadCategories appends to
        // categories, and fetchConfig clears and refills channelItems.
        categories = new ArrayList<>();
        channelItems = new ArrayList<>();

        //init
        notFoundLayout = (LinearLayout) rootView.findViewById(R.id.lyt_not_found);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);


        final GridLayoutManager layoutManager = new GridLayoutManager(getContext(), MainApplication.gridSpanCount);
        recyclerView.setLayoutManager(layoutManager);


        // Items of view type 0 take two spans and all others take one. adapter stays null until
        // the first page arrives, and RecyclerView skips layout while it has no adapter, so this
        // lookup is not asked before then.
        layoutManager.setSpanSizeLookup(new android.support.v7.widget.GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                switch (adapter.getItemViewType(position)) {
                    case 0:
                        return 2;
                    default:
                        return 1;
                }
            }

        });


        if (NetworkUtil.isConnected(getActivity()))
            loadCategories();
        else
            Toast.makeText(getActivity(), getString(R.string.conne_msg1), Toast.LENGTH_SHORT).show();

        // onLoadMore waits one second before incrementing page and loading the next batch. Once
        // allLoaded is true it only hides the adapter's loading row.
        recyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int current_page, int page_size) {
                if (!allLoaded) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            page++;
                            loadCategories();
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
