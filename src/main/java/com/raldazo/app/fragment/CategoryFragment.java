/*
 * Shows a paged grid of categories from the API, plus a type and URL per category taken from a
 * separate remote config. loadCategories posts an encoded request for the current page, appends
 * the parsed categories and calls showCategories, which creates or refreshes the adapter, triggers
 * fetchConfig and sets the click listener. fetchConfig downloads the config with Basic auth, may
 * show an exit dialog or a notice dialog, records titles and the play URL, and rebuilds channels
 * so its indexes match categories. Clicks read both lists by position to push a ChannelFragment or
 * start TvPlay5, and scrolling requests further pages until an empty page sets lastPage.
 */
package com.raldazo.app.fragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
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

import com.android.volley.Request;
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
import com.raldazo.app.adapter.ChannelAdapter;
import com.raldazo.app.albboxl00kale36.MainActivity;
import com.raldazo.app.albboxl00kale36.MyApplication;
import com.raldazo.app.albboxl00kale36.R;
import com.raldazo.app.albboxl00kale36.TvPlay5;
import com.raldazo.app.model.CategoryItem;
import com.raldazo.app.model.ChannelItem;
import com.raldazo.app.util.ApiConstants;
import com.raldazo.app.util.ApiRequest;
import com.raldazo.app.util.EndlessScrollListener;
import com.raldazo.app.util.GridLayoutManager;
import com.raldazo.app.util.NetworkUtil;
import com.raldazo.app.util.OnItemClickListener;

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
     * The tag is MainActivity's class name, so log lines from here carry that tag.
     */
    private static final String TAG = MainActivity.class.getName();

    static String getLogTag() {
        return TAG;
    }

    public RecyclerView recyclerView;
    private StringRequest stringRequest;
    private RequestQueue requestQueue;
    private ProgressBar progressBar;
    private LinearLayout notFoundLayout;

    ChannelAdapter adapter;
    /**
     * categories and channels are parallel lists: once fetchConfig has run, channels at index i
     * holds the config type and URL for categories at index i, and clicks index both by the same
     * position.
     */
    ArrayList<CategoryItem> categories;
    ArrayList<ChannelItem> channels;

    /**
     * Set from the config response; tvPlayUrl is passed to TvPlay5 and stays null until the config
     * arrives.
     */
    String mainTitle, subTitle, tvPlayUrl;

    /**
     * firstLoad decides whether the spinner shows and whether the adapter is created or only
     * refreshed; lastPage stops paging once a page comes back empty; page starts at 1 and is sent
     * with each request.
     */
    boolean firstLoad = true;
    boolean lastPage = false;
    private int page = 1;

    /**
     * Set in onAttach and used by fetchConfig and both dialogs; null before the fragment is
     * attached.
     */
    Context context = null;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.row_recyclerview, container, false);

        categories = new ArrayList<>();
        channels = new ArrayList<>();

        notFoundLayout = rootView.findViewById(R.id.lyt_not_found);
        progressBar = rootView.findViewById(R.id.progressBar);
        recyclerView = rootView.findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);

        // GridLayoutManager is responsible to measure, and position items in a grid.
        final GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), MyApplication.gridSpanCount);
        recyclerView.setLayoutManager(gridLayoutManager);
        // Items of view type 0 take two spans and all others one; with a span count of 2, for
        // example, a type-0 item fills a row while two other items share one.
        gridLayoutManager.setSpanSizeLookup(new android.support.v7.widget.GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // view type 0 spans two columns, every other type one
                switch (adapter.getItemViewType(position)) {
                    case 0:
                        return 2;
                    default:
                        return 1;
                }
            }
        });

        // Only the first page is gated on connectivity; later pages requested by the scroll
        // listener are not.
        if (NetworkUtil.isConnected(getActivity())) {
            loadCategories();
        } else {
            Toast.makeText(getActivity(), getString(R.string.conne_msg1), Toast.LENGTH_SHORT).show();
        }

        recyclerView.addOnScrollListener(new EndlessScrollListener(gridLayoutManager) {
            @Override
            public void onLoadMore(int current_page, int totalItemCount) {
                // Each load-more waits one second before incrementing page and requesting, so page
                // only advances when the delayed runnable runs; after an empty page the adapter's
                // loading row is hidden instead.
                if (!lastPage) {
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

    private void loadCategories() {

        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();

        // The body is the default ApiRequest fields plus a fixed property and the current page
        // number, serialized and encoded into one form parameter.
        JsonObject paramObject = (JsonObject) new Gson().toJsonTree(new ApiRequest());

        paramObject.addProperty(Placeholders.decode(1719), Placeholders.decode(1720));
        paramObject.addProperty(Placeholders.decode(1721), page);
        params.put(Placeholders.decode(1722), ApiRequest.encode(paramObject.toString()));

        // The Basic auth pair comes from static MainActivity fields, the same pair fetchConfig
        // puts in its Authorization header.
        client.setBasicAuth(MainActivity.signatureHashPrefix, MainActivity.signatureHashSuffix);
        client.post(ApiConstants.API_URL, params, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                super.onStart();
                // The spinner shows only on the first load; later pages leave the grid visible.
                if (firstLoad) {
                    showLoading(true);
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if (firstLoad) {
                    showLoading(false);
                }

                String response = new String(responseBody);
                try {
                    JSONObject mainJson = new JSONObject(response);
                    JSONArray jsonArray = mainJson.getJSONArray(Placeholders.decode(1691));

                    // An empty array ends paging; a non-empty one is appended, except that an
                    // element holding the marker key shows the not-found layout instead of adding
                    // a category.
                    if (jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject objJson = jsonArray.getJSONObject(i);

                            if (objJson.has(Placeholders.decode(1692))) {
                                notFoundLayout.setVisibility(View.VISIBLE);
                            } else {
                                CategoryItem category = new CategoryItem();
                                category.setId(objJson.getString(Placeholders.decode(1693)));
                                category.setTitle(objJson.getString(Placeholders.decode(1694)));
                                category.setImage(objJson.getString(Placeholders.decode(1695)));

                                categories.add(category);
                            }
                        }
                    } else {
                        lastPage = true;
                        // adapter is still null if no page has yet produced a category.
                        if (adapter != null)
                            adapter.hideLoading();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs after every success, including the empty last page and parse errors, so
                // fetchConfig is requested again each time.
                showCategories();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Shows the not-found layout even when earlier pages are already on screen.
                showLoading(false);
                notFoundLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Hiding the spinner shows the grid but leaves notFoundLayout as it is; the callers set it.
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

    private void showCategories() {
        // With no categories no adapter is built and no config is requested, so adapter stays
        // null.
        if (categories.size() == 0) {
            notFoundLayout.setVisibility(View.VISIBLE);
        } else {
            notFoundLayout.setVisibility(View.GONE);
            // Only the first non-empty page builds the adapter; later pages just notify it.
            if (firstLoad) {
                firstLoad = false;
                adapter = new ChannelAdapter(getActivity(), categories);
                recyclerView.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }

            fetchConfig();

            // A new listener replaces the previous one on each call.
            adapter.setListener(new OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    // Clicks before fetchConfig has filled channels, or past its end, are ignored,
                    // since both lists are read by the same position.
                    if (position >= channels.size()) return;
                    String tv_name = categories.get(position).getTitle();
                    String category_id = categories.get(position).getId();
                    FragmentManager fm;
                    Fragment fragment;
                    Bundle args = new Bundle();
                    args.putString(Placeholders.decode(1760), category_id);
                    // The last two positions are handled apart. The last opens a ChannelFragment
                    // whose argument depends on its config type; the second to last starts TvPlay5
                    // with tvPlayUrl only when its type does not match, and returns in both cases
                    // without a transaction. Every other position opens a ChannelFragment with one
                    // of two argument values chosen by its type. With 5 categories, for example,
                    // position 4 is last, 3 is second to last, and 0 to 2 take the general branch.
                    // Every branch replaces MainActivity.adTimer with a new Timer.
                    if (position == (categories.size() - 1)) {
                        MainActivity.adTimer = new Timer();
                        if (channels.get(position).getType().equals(Placeholders.decode(1679))) {
                            channels.get(position).getUrl();
                            fm = getFragmentManager();
                            assert fm != null;
                            fragment = new ChannelFragment();
                            args.putString(Placeholders.decode(1761), Placeholders.decode(1681));
                            fragment.setArguments(args);
                        } else {
                            fm = getFragmentManager();
                            assert fm != null;
                            fragment = new ChannelFragment();
                            args.putString(Placeholders.decode(1761), Placeholders.decode(1683));
                            fragment.setArguments(args);
                        }
                    } else if (position == (categories.size() - 2)) {
                        MainActivity.adTimer = new Timer();
                        if (channels.get(position).getType().equals(Placeholders.decode(1684))) {
                            channels.get(position).getUrl();
                        } else {
                            Intent intent = new Intent(context, TvPlay5.class);
                            intent.putExtra(Placeholders.decode(1758), tvPlayUrl);
                            startActivity(intent);
                        }
                        return;
                    } else {
                        MainActivity.adTimer = new Timer();
                        if (channels.get(position).getType().equals(Placeholders.decode(1686))) {
                            channels.get(position).getUrl();
                            fm = getFragmentManager();
                            assert fm != null;
                            fragment = new ChannelFragment();
                            args.putString(Placeholders.decode(1761), Placeholders.decode(1688));
                            fragment.setArguments(args);
                        } else {
                            fm = getFragmentManager();
                            assert fm != null;
                            fragment = new ChannelFragment();
                            args.putString(Placeholders.decode(1761), Placeholders.decode(1690));
                            fragment.setArguments(args);
                        }
                    }
                    // The new fragment is added over this one, which is hidden rather than
                    // removed, and the transaction goes on the back stack under the category
                    // title, so Back shows the grid again with its pages still loaded.
                    final FragmentTransaction ft = fm.beginTransaction();
                    ft.hide(CategoryFragment.this);
                    ft.add(R.id.Container, fragment, tv_name);
                    ft.addToBackStack(tv_name);
                    ft.commit();

                    ((MainActivity) requireActivity()).setToolbarTitle(tv_name);
                }
            });
        }
    }

    private void fetchConfig() {

        // A new Volley queue is created on every call.
        requestQueue = Volley.newRequestQueue(context);

        stringRequest = new StringRequest(Request.Method.GET, CategoryFragment.this.url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String noticeType = jsonObject.getString(Placeholders.decode(1696));
                    String noticeText = jsonObject.getString(Placeholders.decode(1697));
                    String noticeLink = jsonObject.getString(Placeholders.decode(1698));

                    mainTitle = jsonObject.getString(Placeholders.decode(1699));
                    subTitle = jsonObject.getString(Placeholders.decode(1700));
                    tvPlayUrl = jsonObject.getString(Placeholders.decode(1701));

                    // The config gives a count N and keys made of a fixed prefix plus 1 to N, each
                    // naming a package; with N = 3 the loop reads three keys. Each package with a
                    // launch intent shows an exit dialog with its label, or a fixed name if the
                    // lookup fails. A missing key throws JSONException and skips the rest of the
                    // handler, including channels.
                    final int MAX_NUM_APP_TO_BE_CHECKED = Integer.valueOf(jsonObject.getString(Placeholders.decode(1702)));

                    for (int i = 1; i <= MAX_NUM_APP_TO_BE_CHECKED; i++) {
                        String name = Placeholders.decode(1703);
                        String packageName = jsonObject.getString(Placeholders.decode(1704) + i);

                        Intent launchIntent = CategoryFragment.this.context.getPackageManager().getLaunchIntentForPackage(packageName);
                        if (launchIntent != null) {
                            final PackageManager pm = CategoryFragment.this.context.getApplicationContext().getPackageManager();
                            ApplicationInfo app = null;
                            try {
                                app = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
                                name = (String) pm.getApplicationLabel(app);
                            } catch (PackageManager.NameNotFoundException e) {
                                e.printStackTrace();
                            }
                            showExitDialog(Placeholders.decode(1705), Placeholders.decode(1706) + name + Placeholders.decode(1707));
                        }
                    }

                    // The notice dialog appears only when the notice type equals a fixed value.
                    if (noticeType.equals(Placeholders.decode(1708))) {
                        showMessageDialog(noticeText, noticeLink);
                    }

                    // Once the static adsEnabled flag has been switched on, this block is skipped
                    // on later calls.
                    if (!MainActivity.adsEnabled) {
                        Log.e(Placeholders.decode(1709), Placeholders.decode(1710));
                        if (mainTitle.equals(Placeholders.decode(1711))) {
                            MainActivity.adsEnabled = true;
                            MainActivity activity = (MainActivity) context;
                            String text = subTitle;
                            Timer timer = MainActivity.adTimer;
                        }
                    }

                    // Type and URL keys are a prefix plus the category id. A missing key throws
                    // and stops the loop, leaving channels partly filled. Each call refills the list
                    // with one entry for every category held at that time.
                    channels.clear();
                    for (int j = 0; j < categories.size(); j++) {
                        String type = jsonObject.getString(Placeholders.decode(1712) + categories.get(j).getId());
                        String url = jsonObject.getString(Placeholders.decode(1713) + categories.get(j).getId());
                        channels.add(new ChannelItem(type, url));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Errors are only logged; channels keeps its previous contents, or stays empty so
                // that clicks are ignored.
                android.util.Log.i(getLogTag(), Placeholders.decode(1714) + error.toString());
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                // Builds a Basic Authorization header: the two MainActivity values are formatted
                // into a credential string, Base64-encoded without line breaks, and placed into a
                // formatted header value.
                Map<String, String> params = new HashMap<>();
                String creds = String.format(Placeholders.decode(1717), MainActivity.signatureHashPrefix, MainActivity.signatureHashSuffix);
                String auth = String.format(Placeholders.decode(1716), Base64.encodeToString(creds.getBytes(), Base64.NO_WRAP));
                params.put(Placeholders.decode(1715), auth);
                return params;
            }
        };

        requestQueue.add(stringRequest);
    }

    /**
     * A field initializer, so the config URL is set before fetchConfig can run.
     */
    private String url = Placeholders.decode(1718);

    /**
     * Uses the Material alert theme on API 21 and later and the default otherwise; the dialog
     * cannot be cancelled, and its only button calls System.exit(1), ending the process. Several
     * matching packages stack several dialogs.
     */
    private void showExitDialog(String title, String message) {
        AlertDialog.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(context, android.R.style.Theme_Material_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(context);
        }
        builder.setTitle(title)
                .setMessage(message)
                .setPositiveButton(Placeholders.decode(1723), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        System.exit(1);
                    }
                })
                .setCancelable(false);

        builder.create().show();
    }

    private void showMessageDialog(String message, final String noticeLink) {
        AlertDialog.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(context, android.R.style.Theme_Material_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(context);
        }
        builder.setMessage(message)
                .setPositiveButton(Placeholders.decode(1724), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // do nothing
                    }
                })
                .setCancelable(false);

        final AlertDialog alertDialog = builder.create();
        alertDialog.show();

        // getButton only returns the button after show(), so the override has to come after it;
        // the replacement opens the link and skips the default dismissal, so the dialog stays on
        // screen.
        final Button mOk = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        mOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openUrl(noticeLink);
            }
        });
    }

    private void openUrl(String noticeLink) {
        Uri url = Uri.parse(noticeLink);
        Intent intent = new Intent(Placeholders.decode(1725), url);
        // If no activity can handle the intent, the exception is swallowed and nothing happens.
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException ex) {

        }
    }
}
