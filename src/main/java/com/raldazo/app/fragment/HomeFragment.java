/*
 * Builds the home screen from two sources. One network request fills a slider and rows of
 * categories, latest movies, latest series and latest channels. A recent-items row comes from the
 * local database. onCreateView sets up views and empty lists, then calls loadHomeData if a
 * connection exists. Its response handler appends to the five lists and only then calls
 * bindAdapters, which attaches adapters and tap handlers. onResume rebuilds the recent row on
 * every resume. Category taps and the category "view all" link go through openFragment. Item taps
 * start a details activity with the item id.
 */
package com.raldazo.app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cz.msebera.android.httpclient.Header;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.bosphere.fadingedgelayout.FadingEdgeLayout;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.raldazo.app.adapter.ChannelAdapter2;
import com.raldazo.app.adapter.HomeTvAdapter;
import com.raldazo.app.adapter.MovieAdapter2;
import com.raldazo.app.adapter.SeriesCardAdapter;
import com.raldazo.app.adapter.SliderAdapter;
import com.raldazo.app.adapter.TvSeriesAdapter2;
import com.raldazo.app.albboxl00kale36.MainActivity;
import com.raldazo.app.albboxl00kale36.MovieDetailsActivity;
import com.raldazo.app.albboxl00kale36.R;
import com.raldazo.app.albboxl00kale36.SeriesDetailsActivity;
import com.raldazo.app.albboxl00kale36.TVDetailsActivity;
import com.raldazo.app.model.CategoryItem;
import com.raldazo.app.model.Movie;
import com.raldazo.app.model.RecentItem;
import com.raldazo.app.model.Series;
import com.raldazo.app.model.Slider;
import com.raldazo.app.model.TvShow;
import com.raldazo.app.storage.FavouriteDatabase;
import com.raldazo.app.util.AdHelper;
import com.raldazo.app.util.ApiConstants;
import com.raldazo.app.util.ApiRequest;
import com.raldazo.app.util.NetworkUtil;
import com.raldazo.app.util.OnItemClickListener;
import com.raldazo.app.util.ThemeHelper;

import io.a.placeholders.Placeholders;

import java.util.ArrayList;

import me.relex.circleindicator.CircleIndicator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends Fragment {

    /**
     * View references are looked up once in onCreateView and stay valid for that view's lifetime;
     * the network callbacks touch several of them, so they must be assigned before loadHomeData
     * runs.
     */
    RecyclerView categoryRecycler;
    RecyclerView recentRecycler, movieRecycler, seriesRecycler, tvShowRecycler;
    ProgressBar progressBar;
    LinearLayout notFoundLayout;
    NestedScrollView scrollView;
    ViewPager sliderPager;
    CircleIndicator sliderIndicator;
    RelativeLayout sliderLayout;
    LinearLayout homeTvCategoryLayout;
    LinearLayout homeTvSeriesLayout;
    LinearLayout homeLatestChannelLayout;
    TextView categoryViewAll;
    TextView latestMovieViewAll;
    TextView tvSeriesViewAll;
    TextView latestChannelViewAll;

    SliderAdapter sliderAdapter;
    HomeTvAdapter categoryAdapter;
    TvSeriesAdapter2 recentAdapter;
    MovieAdapter2 movieAdapter;
    SeriesCardAdapter seriesAdapter;
    ChannelAdapter2 tvShowAdapter;

    /**
     * The five server-backed lists are appended to by the loadHomeData response handler, while
     * recentList is replaced wholesale from the database on each resume.
     */
    ArrayList<RecentItem> recentList;
    ArrayList<CategoryItem> categoryList;
    ArrayList<Movie> movieList;
    ArrayList<Series> seriesList;
    ArrayList<TvShow> tvShowList;
    ArrayList<Slider> sliderList;

    /**
     * Created in onCreateView, which runs before onResume, so loadRecentItems always finds it set.
     */
    FavouriteDatabase favouriteDatabase;

    /**
     * Hides this fragment instead of removing it, so its views and loaded lists survive. The new
     * fragment is added to R.id.Container under the same tag that names the back-stack entry, so
     * pressing back pops it and shows home again. The tag is also the toolbar title, which is why
     * callers pass a display title.
     */
    private void openFragment(Fragment fragment, String tag) {
        FragmentManager fragmentManager = getFragmentManager();

        assert fragmentManager != null;
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();


        fragmentTransaction.hide(this);
        fragmentTransaction.add(R.id.Container, fragment, tag);
        fragmentTransaction.addToBackStack(tag);
        fragmentTransaction.commit();

        MainActivity mainActivity = (MainActivity) requireActivity();
        mainActivity.setToolbarTitle(tag);
    }

    /**
     * Must run after the response handler has filled the lists, since each section is built or
     * hidden from its list's emptiness at this moment. Only the slider, category and channel
     * sections are hidden when empty; the movie and series rows simply get no adapter.
     */
    private void bindAdapters() {
        if (!sliderList.isEmpty()) {
            sliderAdapter = new SliderAdapter(requireActivity(), sliderList);
            sliderPager.setAdapter(sliderAdapter);
            // The indicator is tied to the pager after the adapter is set, so it can count the
            // slider pages.
            sliderIndicator.setViewPager(sliderPager);
        } else {
            sliderLayout.setVisibility(View.GONE);
        }

        if (!categoryList.isEmpty()) {
            categoryAdapter = new HomeTvAdapter(getActivity(), categoryList);
            categoryRecycler.setAdapter(categoryAdapter);

            // Click handlers read the list by the tapped position when the tap happens, so the
            // adapter positions must match the list order.
            categoryAdapter.setListener(new OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    String title = categoryList.get(position).getTitle();
                    String categoryID = categoryList.get(position).getId();

                    Bundle bundle = new Bundle();
                    // The category id is the only argument ChannelFragment receives; the category
                    // title becomes its back-stack tag and toolbar title.
                    bundle.putString(Placeholders.decode(1760), categoryID);

                    ChannelFragment channelFragment = new ChannelFragment();
                    channelFragment.setArguments(bundle);

                    openFragment(channelFragment, title);
                }
            });
        } else {
            homeTvCategoryLayout.setVisibility(View.GONE);
        }

        if (!movieList.isEmpty()) {
            movieAdapter = new MovieAdapter2(getActivity(), movieList);
            movieRecycler.setAdapter(movieAdapter);

            movieAdapter.setClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    String movieID = movieList.get(position).getId();
                    Intent intent = new Intent(getActivity(), MovieDetailsActivity.class);
                    // The movie, series and channel handlers all pass the id under the same extra
                    // key; only the target activity differs.
                    intent.putExtra(Placeholders.decode(1159), movieID);
                    startActivity(intent);
                }
            });
        }

        if (!seriesList.isEmpty()) {
            seriesAdapter = new SeriesCardAdapter(getActivity(), seriesList);
            seriesRecycler.setAdapter(seriesAdapter);

            seriesAdapter.setClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    String seriesID = seriesList.get(position).getId();
                    Intent intent = new Intent(getActivity(), SeriesDetailsActivity.class);
                    intent.putExtra(Placeholders.decode(1159), seriesID);
                    startActivity(intent);
                }
            });
        }

        if (!tvShowList.isEmpty()) {
            tvShowAdapter = new ChannelAdapter2(getActivity(), tvShowList);
            tvShowRecycler.setAdapter(tvShowAdapter);

            tvShowAdapter.setClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    String tvID = tvShowList.get(position).getId();
                    Intent intent = new Intent(getActivity(), TVDetailsActivity.class);
                    intent.putExtra(Placeholders.decode(1159), tvID);
                    startActivity(intent);
                }
            });
        } else {
            homeLatestChannelLayout.setVisibility(View.GONE);
        }

        // This listener is set even when the category list is empty, and it opens the full
        // CategoryFragment titled with the home_category string.
        categoryViewAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String title = getString(R.string.home_category);
                openFragment(new CategoryFragment(), title);
            }
        });
    }

    /**
     * Sends one POST whose body is a single form field. The field holds the Gson serialization of
     * a fresh ApiRequest plus one added property, passed through ApiRequest.encode. The handler
     * callbacks drive the progress bar, content and not-found views.
     */
    private void loadHomeData() {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();

        Gson gson = new Gson();
        ApiRequest apiRequest = new ApiRequest();
        // toJsonTree gives a mutable JsonObject, so an extra property can be added before it is
        // turned back into a string.
        JsonObject jsonObject = (JsonObject) gson.toJsonTree(apiRequest);
        jsonObject.addProperty(Placeholders.decode(1841), Placeholders.decode(1842));
        params.put(Placeholders.decode(1843), ApiRequest.encode(jsonObject.toString()));

        client.post(ApiConstants.API_URL, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                // Content stays hidden while loading; onSuccess and onFailure each make the
                // progress bar disappear again.
                progressBar.setVisibility(View.VISIBLE);
                scrollView.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(int code, Header[] headers, byte[] result) {
                progressBar.setVisibility(View.GONE);
                scrollView.setVisibility(View.VISIBLE);
                // The reply bytes become a String using the platform default charset before JSON
                // parsing.
                String response = new String(result);

                try {
                    JSONObject mainJson = new JSONObject(response);
                    // All five arrays sit inside one nested object and are read in a fixed order.
                    // A missing array or field throws JSONException and skips every later section
                    // and bindAdapters. Items already appended by then stay in their lists but are
                    // never shown.
                    JSONObject jsonObject = mainJson.getJSONObject(Placeholders.decode(1809));

                    JSONArray sliderArray = jsonObject.getJSONArray(Placeholders.decode(1810));

                    for (int i = 0; i < sliderArray.length(); i++) {
                        JSONObject object = sliderArray.getJSONObject(i);

                        Slider sliderItem = new Slider();
                        sliderItem.setId(object.getString(Placeholders.decode(1811)));
                        sliderItem.setTitle(object.getString(Placeholders.decode(1812)));
                        sliderItem.setImage(object.getString(Placeholders.decode(1813)));
                        sliderItem.setType(object.getString(Placeholders.decode(1814)));
                        sliderItem.setSubTitle(object.getString(Placeholders.decode(1815)));

                        // Each slider entry needs all five string fields; getString throws if any
                        // is absent.
                        sliderList.add(sliderItem);
                    }

                    JSONArray categoryArray = jsonObject.getJSONArray(Placeholders.decode(1816));

                    for (int j = 0; j < categoryArray.length(); j++) {
                        JSONObject object = categoryArray.getJSONObject(j);

                        CategoryItem category = new CategoryItem();
                        category.setId(object.getString(Placeholders.decode(1817)));
                        category.setTitle(object.getString(Placeholders.decode(1818)));
                        category.setImage(object.getString(Placeholders.decode(1819)));

                        categoryList.add(category);
                    }

                    JSONArray latestMovieArray = jsonObject.getJSONArray(Placeholders.decode(1820));

                    for (int k = 0; k < latestMovieArray.length(); k++) {
                        JSONObject object = latestMovieArray.getJSONObject(k);

                        Movie movieItem = new Movie();
                        movieItem.setId(object.getString(Placeholders.decode(1821)));
                        movieItem.setTitle(object.getString(Placeholders.decode(1822)));
                        movieItem.setImage(object.getString(Placeholders.decode(1823)));
                        movieItem.setLanguage(object.getString(Placeholders.decode(1824)));
                        movieItem.setLanguageColor(object.getString(Placeholders.decode(1825)));
                        // Language and its colour are kept as strings here; only movies carry
                        // these two extra fields.
                        movieList.add(movieItem);
                    }

                    JSONArray latestTVSeriesArray = jsonObject.getJSONArray(Placeholders.decode(1826));

                    for (int j = 0; j < latestTVSeriesArray.length(); j++) {
                        JSONObject object = latestTVSeriesArray.getJSONObject(j);

                        Series seriesItem = new Series();
                        seriesItem.setId(object.getString(Placeholders.decode(1827)));
                        seriesItem.setTitle(object.getString(Placeholders.decode(1828)));
                        seriesItem.setImage(object.getString(Placeholders.decode(1829)));
                        seriesList.add(seriesItem);
                    }

                    JSONArray latestChannelArray = jsonObject.getJSONArray(Placeholders.decode(1830));

                    for (int i = 0; i < latestChannelArray.length(); i++) {
                        JSONObject object = latestChannelArray.getJSONObject(i);

                        TvShow tvShowItem = new TvShow();
                        tvShowItem.setId(object.getString(Placeholders.decode(1831)));
                        tvShowItem.setImage(object.getString(Placeholders.decode(1832)));
                        tvShowItem.setTitle(object.getString(Placeholders.decode(1833)));

                        tvShowList.add(tvShowItem);
                    }

                    // Reached only when every array parsed, so adapters never see a partly parsed
                    // reply.
                    bindAdapters();
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A malformed reply shows the not-found layout instead of the content, the
                    // same outcome as a network failure.
                    scrollView.setVisibility(View.GONE);
                    notFoundLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(int code, Header[] headers, byte[] result, Throwable error) {
                progressBar.setVisibility(View.GONE);
                scrollView.setVisibility(View.GONE);
                notFoundLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Runs from onResume, so returning from a details screen picks up items recorded there. Each
     * call builds a new adapter over the new list. When the database returns nothing, the row
     * keeps whatever adapter it had before.
     */
    private void loadRecentItems() {
        recentList = favouriteDatabase.getRecentItems(true);

        if (!recentList.isEmpty()) {
            recentAdapter = new TvSeriesAdapter2(getActivity(), recentList);
            recentRecycler.setAdapter(recentAdapter);

            recentAdapter.setClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    // Reads the current recentList field at tap time; it is the same list the
                    // adapter was built with on the latest resume.
                    RecentItem rItem = recentList.get(position);
                    String itemID = rItem.getId();
                    String type = rItem.getType();
                    // The item type selects which details screen opens
                    Class<?> cls;
                    if (type.equals(Placeholders.decode(1838))) {
                        cls = MovieDetailsActivity.class;
                    } else if (type.equals(Placeholders.decode(1839))) {
                        cls = SeriesDetailsActivity.class;
                    } else {
                        // Any type matching neither of the first two values, not only a channel
                        // type, opens the TV details screen.
                        cls = TVDetailsActivity.class;
                    }

                    Intent intent = new Intent(getActivity(), cls);
                    intent.putExtra(Placeholders.decode(1159), itemID);
                    startActivity(intent);
                }
            });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);

        FadingEdgeLayout feRecent = view.findViewById(R.id.feRecent);
        FadingEdgeLayout feCategory = view.findViewById(R.id.feCategory);
        FadingEdgeLayout feMovie = view.findViewById(R.id.feMovie);
        FadingEdgeLayout feSeries = view.findViewById(R.id.feSeries);
        FadingEdgeLayout feChannel = view.findViewById(R.id.feChannel);

        // Each of the five fading-edge containers around the horizontal rows is styled from the
        // activity theme.
        ThemeHelper.applyFadingEdge(requireActivity(), feRecent);
        ThemeHelper.applyFadingEdge(requireActivity(), feCategory);
        ThemeHelper.applyFadingEdge(requireActivity(), feMovie);
        ThemeHelper.applyFadingEdge(requireActivity(), feSeries);
        ThemeHelper.applyFadingEdge(requireActivity(), feChannel);

        favouriteDatabase = new FavouriteDatabase(getActivity());
        LinearLayout adView = view.findViewById(R.id.adView);
        AdHelper.showBanner(getActivity(), adView);

        // Fresh lists per created view, so a recreated view never appends a second reply onto
        // items from an earlier load.
        recentList = new ArrayList<>();
        movieList = new ArrayList<>();
        categoryList = new ArrayList<>();
        seriesList = new ArrayList<>();
        tvShowList = new ArrayList<>();
        sliderList = new ArrayList<>();

        progressBar = view.findViewById(R.id.progressBar1);
        notFoundLayout = view.findViewById(R.id.lyt_not_found);
        scrollView = view.findViewById(R.id.nestedScrollView);
        sliderPager = view.findViewById(R.id.viewPager);
        sliderIndicator = view.findViewById(R.id.indicator_unselected_background);
        categoryViewAll = view.findViewById(R.id.textCategoryViewAll);
        latestMovieViewAll = view.findViewById(R.id.textLatestMovieViewAll);
        tvSeriesViewAll = view.findViewById(R.id.textTVSeriesViewAll);
        latestChannelViewAll = view.findViewById(R.id.textLatestChannelViewAll);
        sliderLayout = view.findViewById(R.id.lytSlider);
        homeTvCategoryLayout = view.findViewById(R.id.lytHomeTVCategory);
        homeTvSeriesLayout = view.findViewById(R.id.lytHomeTVSeries);
        homeLatestChannelLayout = view.findViewById(R.id.lytHomeLatestChannel);
        recentRecycler = view.findViewById(R.id.rv_recent);
        movieRecycler = view.findViewById(R.id.rv_latest_movie);
        seriesRecycler = view.findViewById(R.id.rv_tv_series);
        tvShowRecycler = view.findViewById(R.id.rv_latest_channel);


        categoryRecycler = view.findViewById(R.id.rv_category);
        categoryRecycler.setHasFixedSize(true);
        // Horizontal rows inside the vertical NestedScrollView; nested scrolling is turned off so
        // the outer view handles vertical drags alone.
        categoryRecycler.setLayoutManager(
                new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false));
        categoryRecycler.setFocusable(false);
        categoryRecycler.setNestedScrollingEnabled(false);
        // The recent, movie, series and channel rows are set up the same way.
        for (RecyclerView row : new RecyclerView[]{recentRecycler, movieRecycler, seriesRecycler, tvShowRecycler}) {
            row.setHasFixedSize(true);
            row.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false));
            row.setFocusable(false);
            row.setNestedScrollingEnabled(false);
        }

        // Without a connection no request is made and only a toast appears; the sections stay
        // unpopulated until the view is created again.
        if (NetworkUtil.isConnected(getActivity())) {
            loadHomeData();
        } else {
            Toast.makeText(getActivity(), getString(R.string.conne_msg1), Toast.LENGTH_SHORT).show();
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Also runs on the first show, right after onCreateView, so the recent row is filled
        // without waiting for the network.
        loadRecentItems();
    }
}
